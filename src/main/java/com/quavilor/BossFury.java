package com.quavilor;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Boss-fight mechanics: the burst limiter, hit invulnerability, the single revive, phases,
 *  boss and minion hits on players, and the player heal-block. All hooks swallow their own faults. */
public final class BossFury {

    private BossFury() {}

    // ─── The burst limiter ───────────────────────────────────────────────────────────

    /** Per-boss damage window: the tick it opened and the share of max health taken within 20 ticks. */
    private static final Map<LivingEntity, double[]> WINDOWS = Collections.synchronizedMap(new WeakHashMap<>());
    /** Per-boss invulnerability: entity → the tick it may be struck again. */
    private static final Map<LivingEntity, Integer> HIT_IMMUNE = Collections.synchronizedMap(new WeakHashMap<>());
    /** Per-boss: the share of max health lost since its last invulnerability window (a value
     *  array, so it accumulates and resets in place). */
    private static final Map<LivingEntity, double[]> LOST = Collections.synchronizedMap(new WeakHashMap<>());

    /** Pure: caps a hit at {@code cap} × max health; once the hit goes past what remains of the
     *  {@code burstShare} of max health in the current window, only {@code keep} of the excess passes. */
    public static float limit(float damage, float maxHealth, double lostShare, double cap,
                              double burstShare, double keep) {
        // A max health below 1 counts as 1, so a zero or negative max cannot make both the cap and
        // the allowance zero.
        double max = Math.max(1, maxHealth);
        double whole = Math.min(damage, cap * max);
        double allowance = Math.max(0, (burstShare - lostShare) * max);
        // Example: max 200, cap 0.25, damage 80 gives whole 50; burst 0.2 with 0.1 already lost
        // leaves 20; keep 0.5 lets 20 + 30 × 0.5 = 35 through.
        return (float) (whole <= allowance ? whole : allowance + (whole - allowance) * keep);
    }

    /** Pure: the damage reduction a boss gets from its level, capped at {@code max}. */
    public static double innateReduction(int bossLevel, double per, double max) {
        // Negative levels count as 0 and the result stays within [0, max]; for example, per 0.02
        // at level 10 gives 0.2.
        return Math.max(0, Math.min(max, per * Math.max(0, bossLevel)));
    }

    /** Pure: whether the lost share plus this loss reaches the invulnerability threshold. */
    public static boolean steels(double lost, double got, double share) {
        // The epsilon lets sums such as 0.1 + 0.1 + 0.1 reach 0.3 despite rounding. A share of
        // zero or less never triggers.
        return share > 0 && lost + got >= share - 1e-9;
    }

    /** Pure: the phase for a boss's lost health, one phase per {@code share} of max health lost,
     *  capped at the last phase. */
    public static int phaseFor(float health, float maxHealth, double share) {
        if (share <= 0 || maxHealth <= 0) return 0;
        // Deficit is clamped to [0, 1], so overheal gives phase 0 and health at or below zero
        // gives the full deficit.
        double deficit = Math.max(0, Math.min(1, 1 - health / maxHealth));
        // Example: share 0.25 at 50 of 200 health gives deficit 0.75, so phase 3. Zero health
        // gives 4, which is capped to phase 3.
        return Math.max(0, Math.min(lastPhase(share), (int) Math.floor(deficit / share + 1e-9)));
    }

    /** The highest phase index: ceil(1/share) minus one. */
    public static int lastPhase(double share) {
        if (share <= 0) return 0;
        // The epsilon keeps an exact 1/share from rounding up a step: share 0.25 gives 4 - 1 = 3,
        // and share 0.3 gives ceil(3.33) - 1 = 3.
        return Math.max(0, (int) Math.ceil(1 / share - 1e-9) - 1);
    }

    /** Pure: the tempo multiplier for a phase, lowered by {@code per} each phase, floored at 0.1. */
    public static float tempoFor(int phase, double per) {
        // Example: phase 3 at per 0.1 gives 0.7. The 0.1 floor keeps the multiplier positive
        // however many phases there are.
        return (float) Math.max(0.1, 1 - per * Math.max(0, phase));
    }

    /** Pure: whether this blow finishes the boss. */
    public static boolean lethal(float amount, float health) {
        // A blow equal to the remaining health counts as lethal.
        return amount >= health;
    }

    /** The nearest scaled boss within 48 blocks. */
    static LivingEntity nearestBoss(LivingEntity source) {
        LivingEntity best = null;
        // Distances are compared squared, so the result lies within a 48-block sphere, not the
        // whole search box. On a tie, the later entity wins.
        double bestDist = 48 * 48;
        for (LivingEntity e : source.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(source.getX() - 48, source.getY() - 48, source.getZ() - 48,
                         source.getX() + 48, source.getY() + 48, source.getZ() + 48),
                it -> it.isAlive() && BossRules.scaled(it))) {
            double dist = e.distanceToSqr(source);
            if (dist <= bestDist) { bestDist = dist; best = e; }
        }
        return best;
    }

    /** Pure: a source that is a scaled boss itself. */
    static boolean boss(Entity source) {
        return source instanceof LivingEntity && BossRules.scaled(source);
    }

    /** Pure: a source that belongs to a boss fight — the boss or one of its minions. */
    static boolean bossSide(Entity source) {
        return boss(source) || BossRules.minion(source);
    }

    // ─── The fight ───────────────────────────────────────────────────────────────────

    private static long now(Entity entity) { return entity.level().getGameTime(); }

    /** Players in a boss fight: the game time of their last boss-fight hit, counted for 30 seconds. */
    private static final Map<UUID, Long> FIGHTING = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * 30 seconds at 20 ticks per second gives 600 ticks.
     */
    private static final long FIGHT_TICKS = 20 * 30;

    static void fighting(ServerPlayer player) { FIGHTING.put(player.getUUID(), now(player)); }

    static boolean inFight(Player player) {
        Long last = FIGHTING.get(player.getUUID());
        // This is measured in the player's own level game time, so it is only meaningful within
        // the level where the mark was set.
        return last != null && now(player) - last <= FIGHT_TICKS;
    }

    /** Pure: a damage source of the kind that does not come from a body — burning, withering,
     *  freezing, poison. */
    static boolean dot(DamageSource source, LivingEntity player) {
        // Magic counts only while poisoned, so other magic damage is not treated as damage over
        // time.
        return source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.IN_FIRE)
                || source.is(DamageTypes.WITHER) || source.is(DamageTypes.FREEZE)
                || (source.is(DamageTypes.MAGIC) && player.hasEffect(MobEffects.POISON));
    }

    // ─── The incoming-damage machine ─────────────────────────────────────────────────

    /** Runs first: scales damage over time during a fight and the outgoing damage of bosses,
     *  minions and scaled enemies. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onIncomingFirst(LivingIncomingDamageEvent event) {
        try {
            Entity source = event.getSource().getEntity();
            net.minecraft.world.entity.LivingEntity target = event.getEntity();
            // Damage over time has no source entity. It gets a flat share of max health added and
            // then skips all later scaling, including the enemy refresh.
            if (target instanceof ServerPlayer player && source == null && inFight(player)
                    && dot(event.getSource(), player)) {
                event.setAmount(event.getAmount() + (float) (Config.BOSS_DOT_HEALTH_DAMAGE.get() * player.getMaxHealth()));
                return;
            }
            // With hit percent on, this branch takes every boss or minion hit on a player. The
            // minion and boss branches below then cover only non-player targets, or all targets
            // when hit percent is off.
            if (Config.BOSS_HIT_PERCENT.get() > 0 && target instanceof ServerPlayer player
                    && source instanceof LivingEntity sourceEntity && (BossRules.minion(source) || boss(source))) {
                // Boss hits count fully; minion hits use the configured share, measured
                // against the nearest boss.
                LivingEntity boss = boss(source) ? sourceEntity : null;
                double share = boss(source) ? 1.0 : Config.BOSS_MINION_HIT_SHARE.get();
                // A minion with no boss within 48 blocks leaves the amount unchanged.
                if (boss == null) boss = nearestBoss(sourceEntity);
                event.setAmount(boss != null
                        ? BossRules.hitOnPlayer(boss, player, event.getAmount(), share)
                        : event.getAmount());
            } else if (BossRules.minion(source)) {
                float minion = (float) (event.getAmount() * BossRules.minionDamage(source));
                // Players also lose a flat share of their max health per minion hit, scaled by
                // minion strength.
                if (target instanceof Player) minion += (float) (Config.BOSS_HEALTH_DAMAGE.get()
                        * Config.MINION_STRENGTH.get() * target.getMaxHealth());
                event.setAmount(minion);
            } else if (boss(source)) {
                float hit = BossRules.outgoing(source, event.getAmount());
                // Boss hits on players add a flat share of the player's max health on top of the
                // scaled hit.
                if (target instanceof Player) hit += (float) (Config.BOSS_HEALTH_DAMAGE.get()
                        * target.getMaxHealth());
                event.setAmount(hit);
            } else if (EnemyScaling.applies(source)) {
                event.setAmount(EnemyScaling.outgoing(source, event.getAmount()));
            }
            // A struck scaled enemy refreshes its scaling.
            if (EnemyScaling.applies(target)) EnemyScaling.refresh(target);
        } catch (Throwable ignored) {}
    }

    /**
     * Runs last, so the limiter and revive check see the amount after every other listener has
     * changed it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onIncoming(LivingIncomingDamageEvent event) {
        try {
            net.minecraft.world.entity.LivingEntity target = event.getEntity();
            var source = event.getSource();
            // Boss-side hits on players: optional true damage, the heal-block, and the fight mark.
            if (target instanceof ServerPlayer player && bossSide(source.getEntity())) {
                // This returns before the boss checks, so a boss-side hit on a player never
                // reaches the limiter.
                if (Config.BOSS_TRUE_DAMAGE.get()) trueDamage(event.getContainer());
                blockHealing(player);
                fighting(player);
                return;
            }
            // Players, unscaled targets and kill commands are never limited, made invulnerable or
            // revived.
            if (target instanceof Player || !BossRules.scaled(target)
                    || source.is(DamageTypes.GENERIC_KILL)) return;
            // A player striking a boss is in a fight.
            var hitter = BossRules.attacker(source);
            if (hitter != null) fighting(hitter);
            // Invulnerable between hits on a boss.
            if (hitImmune(target)) { event.setCanceled(true); return; }

            int level = target.hasData(AscensionAttachments.BOSS_MARK)
                    ? target.getData(AscensionAttachments.BOSS_MARK).level() : 0;
            float reduced = (float) (event.getAmount()
                    * (1 - innateReduction(level, Config.BOSS_REDUCTION_PER_MASTERY.get(),
                                           Config.BOSS_REDUCTION_MAX.get())));

            double[] window = WINDOWS.get(target);
            // A window older than 20 ticks counts as empty even before onDamaged replaces it.
            double used = window != null && target.tickCount - window[0] < 20 ? window[1] : 0;
            float limited = limit(reduced, target.getMaxHealth(), used,
                    Config.BOSS_HIT_CAP.get(), Config.BOSS_BURST_SHARE.get(),
                    Config.BOSS_BURST_KEEP.get());

            // The hit that would end the fight is refused once: the boss revives instead.
            if (lethal(limited, target.getHealth()) && canRevive(target)) {
                event.setCanceled(true);
                revive(target);
                return;
            }
            event.setAmount(limited);
        } catch (Throwable ignored) {}
    }

    /** True damage: armor, enchantment and mob-effect reductions are stripped; absorption
     *  still applies. */
    static void trueDamage(net.neoforged.neoforge.common.damagesource.DamageContainer container) {
        // Each modifier sits in its own try, so one that fails does not stop the other two.
        try { container.addModifier(DamageContainer.Reduction.ARMOR, (c, a) -> 0F); } catch (Throwable ignored) {}
        try { container.addModifier(DamageContainer.Reduction.ENCHANTMENTS, (c, a) -> 0F); } catch (Throwable ignored) {}
        try { container.addModifier(DamageContainer.Reduction.MOB_EFFECTS, (c, a) -> 0F); } catch (Throwable ignored) {}
    }

    @SubscribeEvent
    public static void onDamaged(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post event) {
        try {
            net.minecraft.world.entity.LivingEntity target = event.getEntity();
            if (target instanceof Player || !BossRules.scaled(target)) return;

            // Add this hit's share of max health to the 20-tick burst window, or open a new one.
            double frac = event.getNewDamage() / Math.max(1, target.getMaxHealth());
            double[] window = WINDOWS.get(target);
            // Windows are fixed, not sliding: a new one opens only once 20 ticks have passed since
            // the last one opened.
            if (window == null || target.tickCount - window[0] >= 20) {
                WINDOWS.put(target, new double[]{target.tickCount, frac});
            } else {
                window[1] += frac;
            }
            // Lost health counts toward the next invulnerability window; kill commands do not.
            if (!event.getSource().is(DamageTypes.GENERIC_KILL)) countLoss(target, frac);
            // Re-evaluate the phase: speed bonus and announcements.
            updatePhase(target);
        } catch (Throwable ignored) {}
    }

    // ─── Invulnerability ─────────────────────────────────────────────────────────────

    /** Whether the boss is inside an invulnerability window. */
    static boolean hitImmune(net.minecraft.world.entity.LivingEntity target) {
        Integer until = HIT_IMMUNE.get(target);
        return until != null && target.tickCount < until;
    }

    private static int immunityTicks() {
        // Example: 0.5 seconds rounds to 10 ticks.
        return (int) Math.round(Config.BOSS_HIT_INVULNERABILITY_SECONDS.get() * 20);
    }

    /** Opens and displays an invulnerability window. */
    static void makeImmune(net.minecraft.world.entity.LivingEntity target) {
        int ticks = immunityTicks();
        // A zero-length window records nothing and shows no glow.
        if (ticks <= 0) return;
        HIT_IMMUNE.put(target, target.tickCount + ticks);
        glow(target, ticks);
    }

    /** Counts lost health; once the configured share is lost, resets the count and opens an
     *  invulnerability window. */
    static void countLoss(net.minecraft.world.entity.LivingEntity target, double frac) {
        if (immunityTicks() <= 0 || frac <= 0) return;
        double[] lost = LOST.computeIfAbsent(target, k -> new double[1]);
        if (steels(lost[0], frac, Config.BOSS_INVULNERABILITY_AFTER_SHARE.get())) {
            // The overshoot is discarded, not carried over. With share 0.1, 0.08 lost plus a 0.05
            // hit opens a window and restarts the count at 0.
            lost[0] = 0;
            makeImmune(target);
        } else lost[0] += frac;
    }

    /** One glowing pulse for the length of the window, so players can see it. */
    static void glow(net.minecraft.world.entity.LivingEntity target, int ticks) {
        try {
            if (Config.BOSS_INVULNERABLE_GLOWS.get()) {
                // Not ambient and not visible, so the glow shows without particles or an effect
                // icon.
                target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.GLOWING, ticks, 0, false, false));
            }
        } catch (Throwable ignored) {}
    }

    // ─── Refusing to fall ────────────────────────────────────────────────────────────

    static boolean revived(net.minecraft.world.entity.LivingEntity target) {
        // Presence is checked before reading, so a boss without the attachment counts as not
        // revived.
        return target.hasData(AscensionAttachments.BOSS_REVIVED)
                && Boolean.TRUE.equals(target.getData(AscensionAttachments.BOSS_REVIVED));
    }

    static boolean canRevive(net.minecraft.world.entity.LivingEntity target) {
        return Config.BOSS_REVIVES.get() && !revived(target);
    }

    /** The fatal blow, refused: the boss is marked revived, restored to the configured share of
     *  its health, made invulnerable, and nearby players are told. */
    static void revive(net.minecraft.world.entity.LivingEntity target) {
        target.setData(AscensionAttachments.BOSS_REVIVED, true);
        // Health is at least 1, so a revive share of zero still leaves the boss alive.
        target.setHealth((float) Math.max(1, target.getMaxHealth() * Config.BOSS_REVIVE_HEALTH.get()));
        // The burst window and the loss count start over after the revive.
        WINDOWS.remove(target);
        LOST.remove(target);
        // Revived is set first, so updatePhase jumps straight to the last phase.
        makeImmune(target);
        updatePhase(target);
        if (target.level() instanceof ServerLevel server) {
            String line = target.getName().getString() + " refuses to fall. It rises again, enraged!";
            for (ServerPlayer near : server.players()) {
                // Only players in the boss's level within 64 blocks are told.
                if (near.distanceToSqr(target) <= 64 * 64) {
                    near.displayClientMessage(Component.literal(line)
                            .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), false);
                }
            }
        }
    }

    /**
     * Weak keys let unloaded bosses drop out. An absent entry reads as phase 0.
     */
    private static final Map<LivingEntity, Integer> PHASES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final ResourceLocation PHASE_SPEED =
            ResourceLocation.fromNamespaceAndPath("quavilor", "boss_phase");

    public static int phase(LivingEntity boss) {
        Integer value = PHASES.get(boss);
        return value == null ? 0 : value;
    }

    /** The tempo multiplier of a scaled boss for its current phase; 1 for anything else. */
    public static float tempo(LivingEntity entity) {
        try {
            return BossRules.scaled(entity)
                    ? tempoFor(phase(entity), Config.BOSS_PHASE_TEMPO.get()) : 1F;
        } catch (Throwable t) { return 1F; }
    }

    /** With no-cooldowns enabled, a scaled boss's cooldowns become zero; anyone else keeps
     *  the given cooldown. */
    public static int cooldown(LivingEntity entity, int base) {
        try {
            // A non-positive base is returned as is, even for a boss.
            if (base <= 0 || !BossRules.scaled(entity) || !Config.BOSS_NO_COOLDOWNS.get()) return base;
            return 0;
        } catch (Throwable t) { return base; }
    }

    /** Sets the boss's phase from its lost health (the last phase once revived), applies the
     *  matching speed bonus, and announces rising phases to nearby players. */
    static void updatePhase(net.minecraft.world.entity.LivingEntity target) {
        if (!BossRules.scaled(target)) return;
        Objects.requireNonNull(target.level());
        double share = Config.BOSS_PHASE_SHARE.get();
        int want = revived(target) ? lastPhase(share) : phaseFor(target.getHealth(), target.getMaxHealth(), share);
        int have = phase(target);
        // An unchanged phase returns early, so the modifier is not rebuilt and nothing is
        // announced again.
        if (want == have) return;
        PHASES.put(target, want);
        var speed = target.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // The old modifier is removed first, because adding one whose id is already applied
            // fails.
            speed.removeModifier(PHASE_SPEED);
            // Example: speed 0.1 in phase 3 adds 30% of base movement speed.
            if (want > 0) speed.addTransientModifier(new AttributeModifier(
                    PHASE_SPEED, Config.BOSS_PHASE_SPEED.get() * want,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
        // Only rising phases are announced. The last phase reads as enraged, the one before as
        // frantic, and earlier ones as restless.
        if (want > have && target.level() instanceof ServerLevel server) {
            int lastPhase = lastPhase(share);
            String line = target.getName().getString() + (want >= lastPhase ? " is enraged!"
                    : want == lastPhase - 1 ? " grows frantic." : " grows restless.");
            for (ServerPlayer near : server.players()) {
                if (near.distanceToSqr(target) <= 64 * 64) {
                    near.displayClientMessage(Component.literal(line)
                            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
                }
            }
        }
    }

    // ─── The heal-block ──────────────────────────────────────────────────────────────

    private static final Map<UUID, Long> HEAL_BLOCK = new java.util.concurrent.ConcurrentHashMap<>();
    /** Per-player: when the block was last shown, so the message is not repeated on every cancelled heal. */
    private static final Map<UUID, Long> HEAL_BLOCK_TOLD = new java.util.concurrent.ConcurrentHashMap<>();

    /** Blocks the player's healing for the configured number of seconds. */
    static void blockHealing(ServerPlayer player) {
        double seconds = Config.BOSS_HEAL_BLOCK_SECONDS.get();
        if (seconds <= 0) return;
        // Each boss-side hit overwrites the deadline, so the block lasts from the latest hit. Zero
        // or fewer seconds disables it.
        HEAL_BLOCK.put(player.getUUID(), now(player) + Math.round(seconds * 20));
    }

    static boolean healBlocked(Player player) {
        Long until = HEAL_BLOCK.get(player.getUUID());
        return until != null && now(player) < until;
    }

    /** Whether the current call stack contains a class from the com.awakenedmod package;
     *  such heals are not blocked. */
    static boolean fromAwakened() {
        // This walks the whole stack, so it runs only after healBlocked has already said yes.
        return StackWalker.getInstance().walk(frames -> frames.anyMatch(frame ->
                frame.getClassName().startsWith("com.awakenedmod.")));
    }

    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        try {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            if (!healBlocked(player) || fromAwakened()) return;
            event.setCanceled(true);
            long now = now(player);
            Long told = HEAL_BLOCK_TOLD.get(player.getUUID());
            // A strict comparison, so the message repeats after more than 40 ticks.
            if (told == null || now - told > 40) { // at most once every 40 ticks
                HEAL_BLOCK_TOLD.put(player.getUUID(), now);
                player.displayClientMessage(Component.literal("Your wounds won't close!")
                        .withStyle(ChatFormatting.DARK_RED), true); // action bar
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Only the UUID-keyed maps need clearing; the entity maps hold weak keys.
     */
    public static void forget(UUID id) {
        HEAL_BLOCK.remove(id);
        FIGHTING.remove(id);
        HEAL_BLOCK_TOLD.remove(id);
    }
}
