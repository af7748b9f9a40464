package com.quavilor;

import com.awakenedmod.awakened.core.AwakenedThreat;
import com.awakenedmod.awakened.core.Foes;
import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.stamina.StaminaSystem;
import com.quavilor.trial.AscensionTrials;
import com.quavilor.trial.TrialBoard;
import com.quavilor.trial.TrialCredit;
import com.quavilor.trial.TrialLootStore;
import com.quavilor.trial.TrialPool;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gameplay hooks. Everything runs inside {@link #safely}, so a failing hook logs once rather than crashing
 * the server every tick.
 */
public final class ProgressionEvents {

    /**
     * Set once and never reset, so only the first failure since the server started is ever logged;
     * all later ones are swallowed silently.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("quavilor");
    private static boolean loggedError;

    /**
     * A fixed id, so re-applying replaces the existing modifier instead of stacking a second one.
     */
    private static final ResourceLocation MAX_HEALTH_MODIFIER =
        ResourceLocation.fromNamespaceAndPath("quavilor", "kill_progress_max_health");
    /** The legacy id of this modifier, removed whenever max health is applied. */
    private static final ResourceLocation LEGACY_MAX_HEALTH_MODIFIER =
        ResourceLocation.fromNamespaceAndPath("mercystrike", "kill_progress_max_health");

    /** The last contribution applied per player, to spot changes. */
    private static final Map<UUID, long[]> LAST_APPLIED = new ConcurrentHashMap<>();

    private ProgressionEvents() {}

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Clears leftover training state before migration and the first health application.
            StatTraining.forget(player.getUUID());
            safely(() -> {
                // Migration runs first so the health modifier is computed from converted progress.
                Progression.migrate(player);
                applyMaxHealth(player);
            });
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            StatTraining.forget(player.getUUID());
            safely(() -> applyMaxHealth(player));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout drops every per-player entry keyed by this UUID, so nothing lingers after the
        // player leaves.
        UUID id = event.getEntity().getUUID();
        LAST_APPLIED.remove(id);
        CombatTracker.forget(id);
        LAST_DEBUG.remove(id);
        AscensionUnlock.forget(id);
        StatTraining.forget(id);
        AscensionTrials.forget(id);
        TrialCredit.forget(id);
        Progression.forgetClass(id);
        BossFury.forget(id);
        Burdens.forget(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server-side real players; client ticks are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        safely(() -> {
            // Every tick: stamina ownership, stat training and burdens.
            StaminaTraining.track(player);
            StatTraining.tick(player);
            Burdens.tick(player);
            // The checks below run once per second (every 20 ticks of this entity's own counter).
            if (player.tickCount % 20 != 0) return;

            Progression.migrate(player);
            resyncIfChanged(player);
            StatTraining.second(player);
            StaminaTraining.second(player);
            TrialBoard.tidy(player);
            AscensionTrials.enforceTiers(player);
            // Exactly one of the two trial stores is maintained per second, never both.
            if (TrialPool.on()) {
                TrialPool.keep(player);
                TrialPool.tidyClaims(player);
            } else {
                TrialLootStore.keep(player);
            }
            LevelTie.sync(player);
            Burdens.second(player);
            TrialBoard.topUpOnce(player);
            AscensionUnlock.check(player);
            StatUnlocks.check(player);
            CharmScaling.maxHealthCheck(player);
            BossRules.tickNear(player);
            BossRules.lairCheck(player);

            // An amount of 0 means a settle never shows the debug readout, only the level
            // messages.
            afterProgress(player, Progression.settle(player), "Waiting point", 0);
        });
    }

    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        safely(() -> {
            LivingEntity victim = event.getEntity();
            // Null for damage with no entity behind it, such as falling or drowning.
            Entity source = event.getSource().getEntity();

            // Dealing damage puts the player in a fight. Owned attackers count too: if a tamed
            // creature deals the blow, its owner is the one in combat.
            if (source instanceof ServerPlayer attacker) {
                CombatTracker.markCombat(attacker);
            } else if (source instanceof OwnableEntity owned && owned.getOwner() instanceof ServerPlayer owner) {
                CombatTracker.markCombat(owner);
            }

            if (!(victim instanceof Player) && isBoss(victim)) {
                // The post-reduction damage, so armor and resistances already count.
                BossRules.recordHit(victim, event.getSource(), event.getNewDamage());
            }
            if (!(victim instanceof Player)) {
                TrialCredit.damaged(victim, event.getSource(), event.getNewDamage());
            }

            // Fake players and self-inflicted damage never count as being attacked.
            if (victim instanceof ServerPlayer player && !(player instanceof FakePlayer)
                && source != null && source != player) {
                // Being hit by something else puts the victim in a fight too.
                CombatTracker.markCombat(player);
                if (source instanceof LivingEntity attacker) TrialCredit.hitBy(attacker, player);
                // Harm weighs what got through, not what the attack struck for.
                if (!farmed(source)) StatTraining.hurt(player, source, event.getNewDamage());
            }
        });
    }

    /**
     * Lowest priority, so other handlers run first; canceled deaths are not delivered here by
     * default, so only deaths that stand are credited.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // Three separate guards, so a failure in kill credit does not skip trial credit or boss
        // cleanup.
        safely(() -> creditKill(event));
        safely(() -> TrialCredit.died(event.getEntity(), event.getSource(),
            !(event.getEntity() instanceof Player) && isBoss(event.getEntity()),
            BossRules.scaled(event.getEntity())));
        safely(() -> {
            // Boss cleanup only for non-player bosses, matching the boss check used for trial
            // credit above.
            if (!(event.getEntity() instanceof Player) && isBoss(event.getEntity())) BossRules.onDeath(event.getEntity());
        });
    }

    /** Marks anything born from a spawner, so {@code spawner_mobs_count} can tell farmed foes from real ones. */
    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        safely(() -> {
            var reason = event.getSpawnType();
            // Trial spawners count as spawners too.
            if (reason == MobSpawnType.SPAWNER || reason == MobSpawnType.TRIAL_SPAWNER) {
                event.getEntity().setData(AscensionAttachments.SPAWNER_MOB, true);
            }
        });
    }

    /** Credits every active fighter of a boss, or the killer alone if nobody else is recorded. */
    private static void creditBoss(LivingEntity boss, ServerPlayer killer) {
        var credit = BossRules.credit(boss);
        var group = BossRules.activeFighters(boss);
        if (group.isEmpty()) {
            // With no recorded fighters and no qualifying killer, nobody is credited.
            if (killer == null) return;
            group = List.of(killer);
        }
        for (ServerPlayer player : group) {
            AscensionTrials.bossDefeated(player);
            BossRules.recordDefeat(player, boss);
            // Each fighter gets the same boss credit, and an amount of 1 for the readout.
            afterProgress(player, Progression.recordBossKill(player, credit), "Boss defeated", 1);
        }
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Separate guards, so a boss-rule failure still lets enemy scaling refresh.
        safely(() -> BossRules.onJoin(event.getEntity()));
        if (event.getEntity() instanceof LivingEntity living) {
            safely(() -> EnemyScaling.refresh(living));
        }
    }

    /**
     * Bosses: anything in the {@code c:bosses} entity tag, anything carrying Awakened's boss marker, plus
     * whatever the config lists by hand or boss rules scale.
     */
    static boolean isBoss(LivingEntity entity) {
        // The cheap tag and marker checks run first; the config list and boss rules are only
        // consulted if both fail.
        if (entity.getType().is(Tags.EntityTypes.BOSSES)
            || (entity instanceof AwakenedThreat threat && threat.isBoss())) return true;
        var key = EntityType.getKey(entity.getType());
        return key != null
            && (Config.extraBosses().contains(key.toString())
                || BossRules.scaled(entity));
    }

    /**
     * A hostile entity in the {@code awakened} namespace. Ownable entities only count while they have no
     * owner.
     */
    static boolean awakenedEnemy(LivingEntity entity) {
        // The namespace is the text before the first colon of the id.
        return BossRules.id(entity).split(":")[0].equals("awakened") && entity instanceof Enemy
            && !(entity instanceof OwnableEntity owned && owned.getOwner() != null);
    }

    /**
     * Whether an entity is a spawner mob that must not count, per {@code spawner_mobs_count}. Every check of
     * it goes through here.
     */
    static boolean farmed(Entity entity) {
        // When spawner mobs count, the attachment is never read. Checking hasData first avoids
        // creating the attachment on entities that lack it.
        return !Config.SPAWNER_MOBS_COUNT.get()
            && entity != null && entity.hasData(AscensionAttachments.SPAWNER_MOB)
            && Boolean.TRUE.equals(entity.getData(AscensionAttachments.SPAWNER_MOB));
    }

    private static void creditKill(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();

        // A dead real player feeds the death hooks and is never treated as a kill.
        if (victim instanceof ServerPlayer dead && !(dead instanceof FakePlayer)) {
            StatTraining.died(dead);
            AscensionTrials.died(dead);
            TrialCredit.playerDied(dead);
            return;
        }
        // Players and armor stands never count as kills.
        if (victim instanceof Player || victim instanceof ArmorStand) return;

        // The killer is the direct attacker, else whoever holds kill credit, else the source's attacker.
        ServerPlayer killer = event.getSource().getEntity() instanceof ServerPlayer shooter ? shooter
            : victim.getKillCredit() instanceof ServerPlayer credited ? credited
            : BossRules.attacker(event.getSource());
        // Fake players and kills the foe rules reject leave no killer, but others may still be
        // credited below.
        if (killer instanceof FakePlayer) killer = null;
        if (killer != null && !Foes.countsAsKill(killer, victim)) killer = null;

        // Mobs born from a spawner are worth nothing, unless the config says otherwise.
        if (farmed(victim)) return;

        // Scaled bosses go through group credit before the namespace check, so they count whatever
        // their namespace.
        if (BossRules.scaled(victim)) {
            creditBoss(victim, killer);
            return;
        }

        // Only Awakened foes count (see awakenedEnemy).
        if (!awakenedEnemy(victim)) return;

        // The killer first, then everyone else credited for this foe.
        var credited = new LinkedHashSet<ServerPlayer>();
        // Insertion order keeps the killer first; the set keeps a killer who is also in the credit
        // list from counting twice.
        if (killer != null) credited.add(killer);
        for (ServerPlayer p : TrialCredit.creditedFor(victim, event.getSource())) {
            // Every co-credited player must pass the same foe rule as the killer.
            if (Foes.countsAsKill(p, victim)) credited.add(p);
        }
        for (ServerPlayer player : credited) {
            afterProgress(player, Progression.recordKill(player, false), "Awakened foe defeated", 1);
            AscensionTrials.foeDefeated(player);
        }
    }

    /**
     * The tick of each player's last debug readout, for throttling.
     */
    private static final Map<UUID, Integer> LAST_DEBUG = new ConcurrentHashMap<>();

    /**
     * Everything that happens when one action actually moved the needle: messages for a new ceiling, risen
     * stats and full bars, the level-up sound and resync, and the optional debug readout.
     */
    static void afterProgress(ServerPlayer player, Progression.Change progress, String source, double amount) {
        // Compares references: the same state object means nothing changed and nothing is
        // reported.
        if (progress.before() == progress.after()) return;
        boolean improved = false;
        int mastery = Progression.masteryLevel(player);
        var needs = Progression.needs(mastery);
        var after = progress.after();
        var tracks = after.tracks();
        long ceiling = Progression.ceiling(tracks, mastery, needs);

        if (progress.ceilingRose()) {
            improved = true;
            player.displayClientMessage(Component.literal(String.format(Locale.ROOT,
                "Ascension: Mastery %,d reached. Your stats can now train up to it.",
                mastery)).withStyle(ChatFormatting.GOLD), false);
        }
        for (BonusStat stat : BonusStat.values()) {
            // A stat that levelled gets only the level message, never also the bar-full one.
            if (progress.levelled(stat)) {
                improved = true;
                long level = Progression.level(tracks, stat, needs.base());
                player.displayClientMessage(Component.literal(String.format(Locale.ROOT,
                    "Ascension: %s rose to %,d.", stat.label(), level))
                    .withStyle(ChatFormatting.GOLD), false);
            } else if (!Progression.barFull(progress.before().tracks(), stat, needs)
                && Progression.barFull(tracks, stat, needs)) {
                player.displayClientMessage(Component.literal(stat.label()
                    + " training is full. It's kept, even if you die, and becomes a point once "
                    + "your next Mastery level" + ".").withStyle(ChatFormatting.YELLOW), false);
            }
        }

        // Sound, health and power sync happen once, however many stats rose together.
        if (improved) {
            player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6F, 1.2F);
            applyMaxHealth(player);
            PowerService.sync(player);
        }

        if (!Config.DEBUG_READOUT.get() || amount <= 0) return;
        // Readouts where nothing levelled are throttled to one per 10 ticks.
        Integer lastTick = LAST_DEBUG.get(player.getUUID());
        // Skips only when the last readout is at most 9 ticks old. Last at 100: tick 105 is
        // skipped and tick 110 is shown. A counter that went back below the stored tick (a new
        // player entity after respawn) never suppresses.
        if (!improved && lastTick != null && player.tickCount >= lastTick && player.tickCount - lastTick < 10) return;
        LAST_DEBUG.put(player.getUUID(), player.tickCount);
        KillProgress s = after.shared();
        // Shown on the action bar, not in chat.
        player.displayClientMessage(Component.literal(String.format(Locale.ROOT,
            "%s +%.1f | ceiling %d | trials %.0f/%d foes %d/%d bosses %d/%d | AP %.0f St %.0f Rg %.0f HP %.0f /%d",
            source, amount, ceiling,
            s.progress(), needs.trials(), s.mobs(), needs.mobs(), s.bosses(), needs.bosses(),
            Progression.barShown(tracks, BonusStat.ABILITY_POWER, needs),
            Progression.barShown(tracks, BonusStat.MAX_STAMINA, needs),
            Progression.barShown(tracks, BonusStat.STAMINA_REGEN, needs),
            Progression.barShown(tracks, BonusStat.MAX_HEALTH, needs),
            needs.bar())), true);
    }

    /**
     * Re-stamps the live regen value when it drifted, and re-applies max health and resyncs powers when the
     * applied stats changed since the last check.
     */
    private static void resyncIfChanged(ServerPlayer player) {
        float regen = StaminaSystem.regenPerSecond(player);
        var old = player.getData(AscensionAttachments.LIVE_REGEN);
        // A tolerance of 0.001 keeps float noise from rewriting the attachment every second.
        if (old == null || Math.abs(old - regen) > 1.0E-3F) {
            player.setData(AscensionAttachments.LIVE_REGEN, regen);
        }

        long[] all = new long[BonusStat.values().length];
        // Indexed by ordinal so the arrays compare element by element.
        for (BonusStat stat : BonusStat.values()) all[stat.ordinal()] = Progression.applied(player, stat);
        // The first call after login only records a baseline and does not resync; login already
        // applied max health.
        long[] previous = LAST_APPLIED.put(player.getUUID(), all);
        if (previous != null && !Arrays.equals(previous, all)) {
            applyMaxHealth(player);
            PowerService.sync(player);
        }
    }

    /** Applies the Max Health stat as a permanent health modifier, dropping the legacy one. */
    public static void applyMaxHealth(ServerPlayer player) {
        // A player without the attribute gets no modifier.
        AttributeInstance attribute = player.getAttribute(Attributes.MAX_HEALTH);
        if (attribute == null) return;
        // The legacy modifier is removed on every application, whatever the current points.
        attribute.removeModifier(LEGACY_MAX_HEALTH_MODIFIER);
        long points = Progression.applied(player, BonusStat.MAX_HEALTH);
        // Zero or negative points remove the modifier entirely.
        if (points > 0L) {
            attribute.addOrReplacePermanentModifier(new AttributeModifier(MAX_HEALTH_MODIFIER,
                BonusStat.MAX_HEALTH.bonus(points), AttributeModifier.Operation.ADD_VALUE));
        } else {
            attribute.removeModifier(MAX_HEALTH_MODIFIER);
        }
    }

    /** Run a hook, swallowing (and once logging) anything it throws. */
    private static void safely(Runnable action) {
        // Catches Throwable, so errors as well as exceptions never leave a hook.
        try {
            action.run();
        } catch (Throwable error) {
            if (!loggedError) {
                loggedError = true;
                LOGGER.error("Awakening Ascension hit an error (is a compatible Awakened installed?). "
                    + "Only this first one is logged:", error);
            }
        }
    }
}
