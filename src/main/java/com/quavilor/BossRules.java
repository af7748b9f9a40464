/*
 * Scales bosses, their minions and their lair respawns, picking out bosses by matching entity type
 * ids against comma-listed config lists. Player hits on a boss are summed per player as fractions
 * of its max health in a weakly keyed map. tickNear, run for a player, updates every boss within
 * 48 blocks: it merges active hitters and nearby players into the boss's BossMark, which only
 * grows, then stores a strength percent and a max-health modifier. Damage hooks read that mark:
 * outgoing multiplies a boss's damage, and hitOnPlayer turns a boss hit into a share of the
 * target's max health. Lair bosses record a home when they join, queue a respawn time when they
 * die, and come back through lairCheck or the lair sigil.
 */
package com.quavilor;

import com.awakenedmod.awakened.core.PowerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.util.FakePlayer;

public final class BossRules {
    /**
     * Fixed modifier ids, so each later addOrReplacePermanentModifier replaces the earlier scaling
     * instead of stacking on it.
     */
    private static final ResourceLocation HEALTH_MODIFIER = ResourceLocation.fromNamespaceAndPath("quavilor", "boss_scaling");
    private static final ResourceLocation MINION_MODIFIER = ResourceLocation.fromNamespaceAndPath("quavilor", "minion_scaling");
    /**
     * Half-width of the cube boxes and root of the squared-distance checks used for bosses,
     * players and minions.
     */
    private static final double NEAR = 48.0;
    /**
     * Per boss, each player UUID maps to summed hit shares of max health. Weak keys let unloaded
     * bosses drop out, onDeath removes the entry, and the outer map is synchronized because
     * WeakHashMap is not thread-safe.
     */
    private static final Map<LivingEntity, Map<UUID, Double>> SHARES = Collections.synchronizedMap(new WeakHashMap<>());

    private BossRules() {
    }

    /**
     * The registry key string, which every config list lookup here compares against.
     */
    public static String id(Entity entity) {
        ResourceLocation key = EntityType.getKey(entity.getType());
        return key == null ? "" : key.toString();
    }

    /**
     * Parsed id sets keyed by the raw config text, so an edited config value is parsed once more
     * on its next lookup.
     */
    private static final Map<String, Set<String>> PARSED = new ConcurrentHashMap<>();
    /**
     * Reach passed to LairData.nearestKnown when the sigil looks for a known lair.
     */
    static final double LAIR_REACH = 48.0;

    private static Set<String> ids(ModConfigSpec.ConfigValue<String> spec) {
        String raw = spec.get();
        return PARSED.computeIfAbsent(raw, r -> Config.idList(spec));
    }

    /**
     * The full list is checked first, so an id listed in both lists earns FULL.
     */
    public static Progression.BossCredit credit(Entity entity) {
        String id = id(entity);
        if (ids(Config.FULL_CREDIT_BOSSES).contains(id)) return Progression.BossCredit.FULL;
        if (ids(Config.HALF_CREDIT_BOSSES).contains(id)) return Progression.BossCredit.HALF;
        return Progression.BossCredit.ONE;
    }

    /**
     * Only ids in either credit list count as bosses for hit tracking, scaling, minion ownership
     * and outgoing damage.
     */
    public static boolean scaled(Entity entity) {
        String id = id(entity);
        return ids(Config.FULL_CREDIT_BOSSES).contains(id) || ids(Config.HALF_CREDIT_BOSSES).contains(id);
    }

    // The base grows linearly with mastery up to the cap, plus a kill bonus that is
    // itself capped; the total is clamped between 0.01 and the maximum multiplier.
    public static double strength(int level, int kills, double base, double perMastery, int masteryCap, double killBonus, double maxMultiplier) {
        // Double.MAX_VALUE as the kill bonus cap leaves the kill bonus uncapped.
        return strength(level, kills, base, perMastery, masteryCap, killBonus, Double.MAX_VALUE, maxMultiplier);
    }

    /**
     * Example: base 1.0, perMastery 0.1, level 7 with cap 5 gives 1.5; kills 30 with killBonus 0.2
     * gives 0.6, held to a cap of 0.5, so the total is 2.0 before the max clamp. Negative levels,
     * kills or caps count as 0.
     */
    public static double strength(int level, int kills, double base, double perMastery, int masteryCap, double killBonus, double killBonusCap, double maxMultiplier) {
        double strength = base * (1.0 + perMastery * Math.max(0, Math.min(level, masteryCap)))
                + Math.min(Math.max(0.0, killBonusCap), killBonus * Math.max(0, kills) / 10.0);
        return Math.max(0.01, Math.min(maxMultiplier, strength));
    }

    // Health factor: strength, raised further for every fighter beyond the first.
    public static double healthMultiplier(double strength, int fighters, double perFighter) {
        // Example: strength 2.0, three fighters, perFighter 0.25 gives 2.0 × 1.5 = 3.0. With zero
        // or one fighter the result is just the strength.
        return strength * (1.0 + perFighter * Math.max(0, fighters - 1));
    }

    /**
     * Config values are read on every call, so changed settings take effect at the next update or
     * hit.
     */
    static double strength(BossMark mark) {
        return strength(mark.level(), mark.kills(), Config.BOSS_BASE_MULTIPLIER.get(), Config.BOSS_SCALE_PER_MASTERY.get(), Config.BOSS_MASTERY_CAP.get(), Config.BOSS_KILL_BONUS.get(), Config.BOSS_KILL_BONUS_CAP.get(), Config.BOSS_MAX_MULTIPLIER.get());
    }

    /**
     * Zero for a player without the attachment.
     */
    public static int defeats(Player player) {
        return player.hasData(AscensionAttachments.BOSS_DEFEATS)
                ? player.getData(AscensionAttachments.BOSS_DEFEATS)
                : 0;
    }

    /**
     * Non-bosses are rejected first, so only FULL (10) or HALF (5) is ever added. Because strength
     * divides kills by 10, one full-credit defeat is worth one unit of kill bonus.
     */
    public static void recordDefeat(ServerPlayer player, LivingEntity boss) {
        if (!scaled(boss)) return;
        int credit = credit(boss) == Progression.BossCredit.HALF ? 5 : 10;
        player.setData(AscensionAttachments.BOSS_DEFEATS, defeats(player) + credit);
    }

    // The real player behind a hit. Hits by an owned pet count for its owner;
    // fake players count for nobody.
    static ServerPlayer attacker(DamageSource source) {
        Entity cause = source.getEntity();
        if (cause instanceof OwnableEntity owned && owned.getOwner() instanceof ServerPlayer owner) {
            cause = owner;
        }
        return cause instanceof ServerPlayer attacker && !(attacker instanceof FakePlayer) ? attacker : null;
    }

    // Counts on hits only, as a share of the boss's max health per player.
    public static void recordHit(LivingEntity boss, DamageSource source, float amount) {
        ServerPlayer attacker = attacker(source);
        // The negated comparison also rejects NaN amounts.
        if (attacker == null || !(amount > 0f)) return;
        // Max health is floored at 1 to avoid dividing by zero. Example: 30 damage on a 300-health
        // boss adds 0.1, and as scaling raises max health, each later hit counts for less.
        double share = amount / Math.max(1.0, boss.getMaxHealth());
        SHARES.computeIfAbsent(boss, b -> new ConcurrentHashMap<>()).merge(attacker.getUUID(), share, Double::sum);
    }

    /**
     * Returns an empty list when the boss has no recorded hits or is not on a server level.
     * Hitters must also be present in the boss's level.
     */
    public static List<ServerPlayer> activeFighters(LivingEntity boss) {
        List<ServerPlayer> fighters = new ArrayList<>();
        Map<UUID, Double> shares = SHARES.get(boss);
        if (shares == null || !(boss.level() instanceof ServerLevel level)) return fighters;
        double needed = Config.ACTIVE_FIGHTER_SHARE.get();
        for (Map.Entry<UUID, Double> entry : shares.entrySet()) {
            // The small tolerance lets a sum that falls just under the threshold through float
            // rounding still count.
            if (entry.getValue() < needed - 1.0e-9) continue;
            if (level.getPlayerByUUID(entry.getKey()) instanceof ServerPlayer player) fighters.add(player);
        }
        return fighters;
    }

    public static boolean anyHits(LivingEntity boss) {
        Map<UUID, Double> shares = SHARES.get(boss);
        return shares != null && !shares.isEmpty();
    }

    /**
     * A boss near several players is updated once for each of them. update writes nothing when its
     * values are unchanged, so repeated calls are cheap.
     */
    public static void tickNear(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        AABB area = new AABB(player.getX() - NEAR, player.getY() - NEAR, player.getZ() - NEAR, player.getX() + NEAR, player.getY() + NEAR, player.getZ() + NEAR);
        for (LivingEntity boss : level.getEntitiesOfClass(LivingEntity.class, area, entity -> entity.isAlive() && scaled(entity))) {
            update(boss, level);
            BossFury.updatePhase(boss);
        }
    }

    private static void update(LivingEntity boss, ServerLevel level) {
        BossMark mark = boss.getData(AscensionAttachments.BOSS_MARK);
        // Copied because nearby players are appended below.
        List<ServerPlayer> fighters = new ArrayList<>(activeFighters(boss));
        // Active hitters count wherever they are; any other living, non-spectator
        // real player within 48 blocks counts as well.
        for (ServerPlayer player : level.players()) {
            // The contains check keeps a hitter who is also nearby from being counted twice.
            if (player.isAlive() && !player.isSpectator() && !(player instanceof FakePlayer) && player.distanceToSqr(boss) <= NEAR * NEAR && !fighters.contains(player)) {
                fighters.add(player);
            }
        }
        // Latch upward only; the mastery level is capped.
        int masteryLevel = 0;
        // Highest boss-defeat total among the fighters, fed into the kill bonus.
        int topDefeats = 0;
        for (ServerPlayer player : fighters) {
            masteryLevel = Math.max(masteryLevel, PowerService.data(player).masteryLevel());
            topDefeats = Math.max(topDefeats, defeats(player));
        }
        // Example: mark level 3, best fighter mastery 8, cap 5 gives 5. If everyone later leaves,
        // the level stays at 5.
        int bossLevel = Math.max(mark.level(), Math.min(masteryLevel, Config.BOSS_MASTERY_CAP.get()));
        int kills = Math.max(mark.kills(), topDefeats);
        // At least 1 even with nobody around, and it never drops when fighters leave.
        int fighterCount = Math.max(mark.fighters(), Math.max(1, fighters.size()));
        // The attachment is written only when a value rose.
        if (bossLevel != mark.level() || fighterCount != mark.fighters() || kills != mark.kills()) {
            mark = mark.withScale(bossLevel, fighterCount, kills);
            boss.setData(AscensionAttachments.BOSS_MARK, mark);
        }

        // Strength is stored as a whole percentage.
        int strengthPercent = (int) Math.round(strength(mark) * 100.0);
        // The hasData check makes the first update always store a value.
        if (!boss.hasData(AscensionAttachments.BOSS_STRENGTH) || boss.getData(AscensionAttachments.BOSS_STRENGTH) != strengthPercent) {
            boss.setData(AscensionAttachments.BOSS_STRENGTH, strengthPercent);
        }

        AttributeInstance maxHealth = boss.getAttribute(Attributes.MAX_HEALTH);
        // A boss without a max health attribute keeps only its mark and strength.
        if (maxHealth == null) return;
        double multiplier = healthMultiplier(strength(mark), fighterCount, Config.BOSS_HEALTH_PER_FIGHTER.get());
        // ADD_MULTIPLIED_TOTAL multiplies the final value by 1 + amount, so a 3.0 multiplier
        // stores 2.0 and turns 100 base health into 300.
        double amount = multiplier - 1.0;
        AttributeModifier existing = maxHealth.getModifier(HEALTH_MODIFIER);
        // Skipping near-equal amounts avoids resetting health on every tick.
        if (existing != null && Math.abs(existing.amount() - amount) < 1.0e-6) return;
        // The health fraction is taken before the modifier changes max health. Example: 50/100
        // becomes 150/300, and the floor of 1 keeps the rescale from killing the boss.
        float ratio = boss.getHealth() / Math.max(1.0f, boss.getMaxHealth());
        maxHealth.addOrReplacePermanentModifier(new AttributeModifier(
                HEALTH_MODIFIER, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        boss.setHealth(Math.max(1.0f, ratio * boss.getMaxHealth()));
    }

    // Share of the target's max health a boss hit takes: interpolated between the
    // floor and cap percent by where the boss's strength sits between the base and
    // max multipliers, then scaled by how heavy the blow was.
    public static double hitPercent(double strength, double baseMultiplier, double maxMultiplier, double floorPercent, double capPercent, double heaviness) {
        // The span is floored so a max at or below the base cannot divide by zero. Example: base
        // 1, max 5, strength 3 gives depth 0.5, so floor 0.05 and cap 0.15 give 0.10; heaviness 2
        // doubles that to 0.20.
        double span = Math.max(1.0e-9, maxMultiplier - baseMultiplier);
        double depth = Math.max(0.0, Math.min(1.0, (strength - baseMultiplier) / span));
        double percent = floorPercent + (capPercent - floorPercent) * depth;
        // Heaviness is clamped to 0.5x..2.5x.
        return Math.max(0.0, percent * Math.max(0.5, Math.min(2.5, heaviness)));
    }

    // This blow's damage against the attacker's attack damage attribute; 1 when unknown.
    static double heaviness(LivingEntity attacker, float amount) {
        // Any failure while reading the attribute falls back to a heaviness of 1.
        try {
            AttributeInstance attack = attacker.getAttribute(Attributes.ATTACK_DAMAGE);
            double base = attack == null ? 0.0 : attack.getValue();
            // Example: an attack attribute of 8 and a 12-damage blow give 1.5.
            return base > 0.0 ? amount / base : 1.0;
        } catch (Throwable ignored) {
            return 1.0;
        }
    }

    // Damage of a boss hit on a player, as a share of the player's real max health.
    public static float hitOnPlayer(LivingEntity entity, ServerPlayer target, float amount, double scale) {
        // Unmarked entities use BossMark.EMPTY, so strength comes only from the config base
        // values.
        BossMark mark = entity.hasData(AscensionAttachments.BOSS_MARK)
                ? entity.getData(AscensionAttachments.BOSS_MARK) : BossMark.EMPTY;
        double percent = hitPercent(
                strength(mark),
                Config.BOSS_BASE_MULTIPLIER.get(), Config.BOSS_MAX_MULTIPLIER.get(),
                Config.BOSS_HIT_PERCENT.get(), Config.BOSS_HIT_PERCENT_MAX.get(), heaviness(entity, amount));
        // Example: percent 0.2, scale 1 and a real max health of 40 give 8 damage.
        return (float) (percent * scale * StatTraining.realMaxHealth(target));
    }

    /**
     * Only the strength multiplier applies here; the per-fighter factor affects health alone.
     */
    public static float outgoing(Entity entity, float amount) {
        if (entity instanceof LivingEntity boss && scaled(boss)) {
            return (float) (amount * strength(boss.hasData(AscensionAttachments.BOSS_MARK)
                    ? boss.getData(AscensionAttachments.BOSS_MARK) : BossMark.EMPTY));
        }
        return amount;
    }

    static boolean lair(Entity entity) {
        return ids(Config.LAIR_BOSSES).contains(id(entity));
    }

    // A minion gets the given share of the boss's multiplier above 1x.
    public static double minionMultiplier(double bossMultiplier, double bonusStrength) {
        // Example: boss 3.0 with share 0.5 gives 1 + 2 × 0.5 = 2.0. Bosses at or below 1x give
        // minions exactly 1.
        return 1.0 + Math.max(0.0, bossMultiplier - 1.0) * Math.max(0.0, bonusStrength);
    }

    /**
     * The value is stored in thousandths; an absent or non-positive value means no change (1.0).
     */
    public static double minionDamage(Entity entity) {
        if (!(entity instanceof LivingEntity living) || !living.hasData(AscensionAttachments.MINION)) return 1.0;
        int thousandths = living.getData(AscensionAttachments.MINION);
        return thousandths > 0 ? thousandths / 1000.0 : 1.0;
    }

    public static boolean minion(Entity entity) {
        return entity instanceof LivingEntity living
                && living.hasData(AscensionAttachments.MINION)
                && living.getData(AscensionAttachments.MINION) > 0;
    }

    /**
     * Players, bosses and already-marked entities are skipped, so an entity that joins again is
     * not scaled twice. The owner is the nearest living scaled entity in the 48-block cube.
     */
    static void minionJoined(LivingEntity entity, ServerLevel level) {
        if (!(entity instanceof Player) && !scaled(entity) && !entity.hasData(AscensionAttachments.MINION)) {
            if (!ids(Config.BOSS_MINIONS).contains(id(entity))) return;
            AABB near = new AABB(entity.getX() - NEAR, entity.getY() - NEAR, entity.getZ() - NEAR, entity.getX() + NEAR, entity.getY() + NEAR, entity.getZ() + NEAR);
            LivingEntity owner = null;
            double bestDist = Double.MAX_VALUE;
            for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, near, candidate -> candidate.isAlive() && scaled(candidate))) {
                double dist = candidate.distanceToSqr(entity);
                if (dist < bestDist) {
                    bestDist = dist;
                    owner = candidate;
                }
            }
            if (owner == null) return;
            BossMark mark = owner.getData(AscensionAttachments.BOSS_MARK);
            double share = Config.MINION_STRENGTH.get();
            double bossMultiplier = strength(mark);
            // The health multiplier includes the boss's fighter factor; the damage multiplier
            // below does not.
            double multiplier = minionMultiplier(healthMultiplier(bossMultiplier, mark.fighters(), Config.BOSS_HEALTH_PER_FIGHTER.get()), share);
            // Damage is recorded regardless, in thousandths; health only changes
            // when the multiplier raises it.
            double damage = minionMultiplier(bossMultiplier, share);
            // At least 1000, so minion() reports true and minion damage is never below 1x.
            entity.setData(AscensionAttachments.MINION, Math.max(1000, (int) Math.round(damage * 1000.0)));
            AttributeInstance health = entity.getAttribute(Attributes.MAX_HEALTH);
            if (health == null || multiplier <= 1.0) return;
            health.addOrReplacePermanentModifier(new AttributeModifier(
                    MINION_MODIFIER, multiplier - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            // The minion starts at full health under its new maximum.
            entity.setHealth(entity.getMaxHealth());
            return;
        }
    }

    public static void onJoin(Entity entity) {
        // The minion step runs for every living joiner before the lair step.
        if (entity instanceof LivingEntity livingEntity && entity.level() instanceof ServerLevel level) minionJoined(livingEntity, level);
        if (!(entity instanceof LivingEntity living) || !(entity.level() instanceof ServerLevel level) || !lair(entity)) return;
        BossMark mark = living.getData(AscensionAttachments.BOSS_MARK);
        // The first join sets a home where the boss stands. Entities from spawn() already carry a
        // home or the summoned flag, so a respawn keeps its original lair.
        if (!mark.hasHome() && !mark.summoned()) {
            BlockPos pos = living.blockPosition();
            mark = mark.withHome(pos.getX(), pos.getY(), pos.getZ());
            living.setData(AscensionAttachments.BOSS_MARK, mark);
        }
        if (mark.hasHome()) {
            // Known with time 0, so the sigil can locate this lair.
            LairData.get(level.getServer()).addKnown(new LairData.Entry(level.dimension().location().toString(), id(living), mark.homeX(), mark.homeY(), mark.homeZ(), 0L));
        }
    }

    // structure id -> boss id, from comma-separated "structure=boss" entries.
    static Map<String, String> lairStructures() {
        // Config order is kept, so structureBoss returns the first listed structure that matches.
        // Entries with no '=' or an empty left side are skipped, and a repeated structure id takes
        // the later boss.
        Map<String, String> map = new LinkedHashMap<>();
        for (String entry : Config.LAIR_STRUCTURES.get().split(",")) {
            int equals = entry.indexOf('=');
            if (equals <= 0) continue;
            map.put(entry.substring(0, equals).trim(), entry.substring(equals + 1).trim());
        }
        return map;
    }

    static String structureBoss(ServerLevel level, BlockPos pos) {
        for (Map.Entry<String, String> entry : lairStructures().entrySet()) {
            try {
                // An unparsable structure id throws, and that entry is then skipped.
                var key = ResourceKey.create(Registries.STRUCTURE, ResourceLocation.parse(entry.getKey()));
                if (level.structureManager().getStructureWithPieceAt(pos, holder -> holder.is(key)).isValid()) return entry.getValue();
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    // Inside a lair structure the sigil calls that structure's boss; elsewhere it
    // calls the boss of the nearest known lair in reach.
    static Component useLairSigil(ServerLevel level, ServerPlayer player, BlockPos pos) {
        String dimension = level.dimension().location().toString();
        LairData data = LairData.get(level.getServer());
        String in = structureBoss(level, pos);
        if (in == null) in = structureBoss(level, player.blockPosition());
        LairData.Entry entry = in == null
                ? data.nearestKnown(dimension, player.getX(), player.getZ(), LAIR_REACH)
                : data.nearestKnown(dimension, player.getX(), player.getZ(), LAIR_REACH, in);
        if (in == null && entry == null) return null;
        String id = in == null ? entry.id() : in;
        // Without a known entry, the boss appears at the clicked position.
        BlockPos home = entry == null ? pos : new BlockPos(entry.x(), entry.y(), entry.z());
        // A living entity of the same type within 64 blocks of the home blocks the summon.
        AABB area = new AABB(home.getX() - 64, home.getY() - 64, home.getZ() - 64, home.getX() + 64, home.getY() + 64, home.getZ() + 64);
        if (!level.getEntitiesOfClass(LivingEntity.class, area, entity -> entity.isAlive() && id.equals(id(entity))).isEmpty()) {
            return Component.literal("It's already here.").withStyle(ChatFormatting.GRAY);
        }
        // Cancels any pending respawn at this home, so lairCheck does not bring back a second
        // copy.
        data.cancelReturn(dimension, home.getX(), home.getY(), home.getZ());
        // Not summoned, so this boss gets a home and its death queues a respawn again.
        Entity boss = spawn(level, id, home, false);
        if (boss == null) return Component.literal("That boss isn't available in this game.").withStyle(ChatFormatting.GRAY);
        return Component.literal("The lair answers. " + boss.getName().getString() + " returns.").withStyle(ChatFormatting.DARK_PURPLE);
    }

    /**
     * Hit shares are dropped for every dying entity, boss or not.
     */
    public static void onDeath(LivingEntity entity) {
        SHARES.remove(entity);
        if (!(entity.level() instanceof ServerLevel level) || !lair(entity) || !entity.hasData(AscensionAttachments.BOSS_MARK)) return;
        BossMark mark = entity.getData(AscensionAttachments.BOSS_MARK);
        if (!mark.hasHome() || mark.summoned()) return;
        // Overworld game time is used so respawn times share one clock across dimensions, the same
        // clock lairCheck passes to due().
        long at = level.getServer().overworld().getGameTime() + Config.LAIR_RESPAWN_TICKS.get();
        LairData.get(level.getServer()).add(new LairData.Entry(level.dimension().location().toString(), id(entity), mark.homeX(), mark.homeY(), mark.homeZ(), at));
    }

    /**
     * Runs for one player and spawns each due lair in that player's dimension whose home is within
     * 48 blocks horizontally of the block centre and loaded.
     */
    public static void lairCheck(ServerPlayer player) {
        LairData data = LairData.get(player.getServer());
        if (data.isEmpty()) return;
        ServerLevel level = player.serverLevel();
        for (LairData.Entry entry : data.due(level.dimension().location().toString(), player.getServer().overworld().getGameTime())) {
            double dx = player.getX() - (entry.x() + 0.5);
            double dz = player.getZ() - (entry.z() + 0.5);
            BlockPos pos = new BlockPos(entry.x(), entry.y(), entry.z());
            if (dx * dx + dz * dz > NEAR * NEAR || !level.isLoaded(pos)) continue;
            // The entry is removed before spawning, so the same respawn is not triggered again on
            // a later check.
            data.remove(entry);
            spawn(level, entry.id(), pos, false);
            player.displayClientMessage(Component.literal("Something stirs in its lair again.").withStyle(ChatFormatting.DARK_PURPLE), false);
        }
    }

    static Entity spawn(ServerLevel level, String id, BlockPos pos, boolean summoned) {
        // getOptional, because the entity registry hands back its default type for unknown ids.
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(id)).orElse(null);
        Entity entity = type == null ? null : type.create(level);
        if (entity == null) return null;
        // Centred on the block, facing zero yaw and pitch.
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0f, 0f);
        if (entity instanceof LivingEntity living) {
            // A summoned mark has no home, so onDeath queues no respawn for it and onJoin gives it
            // none.
            BossMark mark = summoned ? BossMark.EMPTY.asSummoned() : BossMark.EMPTY.withHome(pos.getX(), pos.getY(), pos.getZ());
            living.setData(AscensionAttachments.BOSS_MARK, mark);
        }
        level.addFreshEntity(entity);
        return entity;
    }
}
