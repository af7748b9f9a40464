package com.quavilor.trial;

import com.awakenedmod.awakened.core.AwakenedThreat;
import com.awakenedmod.awakened.core.DamageLedger;
import com.awakenedmod.awakened.core.Foes;
import com.awakenedmod.awakened.core.quest.QuestSystem;
import com.awakenedmod.awakened.core.quest.QuestTrigger;
import com.awakenedmod.awakened.core.team.EntityOwners;
import com.quavilor.BossRules;
import com.quavilor.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Records how much damage each player dealt to non-player mobs, works out who is credited for a kill,
 * and reports the resulting quest triggers and trial feats.
 */
public final class TrialCredit {

    private TrialCredit() {
    }

    /** target -> attacker uuid -> damage dealt. Weak-keyed so an unloaded mob frees its row. */
    private static final Map<LivingEntity, Map<UUID, Float>> DEALT = new WeakHashMap<>();

    /** target -> attacker uuid -> server tick of the FIRST hit. Feeds the flawless, blitz and warden rows. */
    private static final Map<LivingEntity, Map<UUID, Long>> FIRST_HIT = new WeakHashMap<>();

    /** player uuid -> tick of their last death; absent if they have not died. Feeds the flawless row. */
    private static final Map<UUID, Long> LAST_DEATH = new HashMap<>();

    /** Last server tick a hit was landed on, and on which entities. Feeds the hit-landed row. */
    private static final Map<UUID, Long> LAST_HIT_TICK = new HashMap<>();
    /**
     * Identity hashes of the targets this player hit during the tick stored in LAST_HIT_TICK.
     */
    private static final Map<UUID, Set<Integer>> HIT_THIS_TICK = new HashMap<>();

    /** Ticks within which consecutive wither kills still count as together. */
    static final long WITHER_WINDOW = 20 * 120;

    /** Warden -> the players it has hit. The untouched row is credited from this. */
    private static final Map<LivingEntity, Set<UUID>> HIT_BY = new WeakHashMap<>();

    /** player uuid -> {withers counted together, tick of the last wither kill, other withers alive then}. */
    private static final Map<UUID, long[]> WITHER_GROUP = new HashMap<>();

    /**
     * Who is credited for this kill: the attacker, if any, plus everyone whose contribution reaches
     * {@code shareOfHealth} of the target's max health (at least 1).
     */
    public static List<UUID> credited(UUID attacker, Map<UUID, Float> contributions,
                                      float maxHealth, double shareOfHealth) {
        // The insertion order keeps the attacker first, and the set drops anyone listed twice.
        LinkedHashSet<UUID> out = new LinkedHashSet<>();
        if (attacker != null) {
            out.add(attacker);
        }
        // Example: max health 200 with share 0.1 gives 20. A max health of 0 is treated as 1. A
        // negative share gives 0, crediting every contributor. The 1e-4 slack lets float sums that
        // land just short still qualify.
        float threshold = (float) (Math.max(1f, maxHealth) * Math.max(0d, shareOfHealth));
        for (Map.Entry<UUID, Float> en : contributions.entrySet()) {
            if (en.getValue() >= threshold - 1e-4f) {
                out.add(en.getKey());
            }
        }
        return new ArrayList<>(out);
    }

    /**
     * The running count of withers killed together: continues the count when the last kill had other
     * withers alive and happened within {@code window} ticks, otherwise starts again at one.
     */
    public static long withersTogether(long knownCount, long lastTick, boolean sameBurst, long now, long window) {
        // Example: count 2, last kill at 1000, same burst, window 2400. Now 2000 gives 3 and now
        // 4000 gives 1. Now before lastTick also gives 1.
        return knownCount > 0 && sameBurst && now >= lastTick && now - lastTick <= window ? knownCount + 1 : 1L;
    }

    /** True when the player has a first hit and has not died since before it. */
    public static boolean flawless(Long firstHit, Long lastDeath) {
        // The comparison is strict, so a death in the same tick as the first hit is not flawless.
        return firstHit != null && (lastDeath == null || lastDeath < firstHit);
    }

    /** Who a damage source is blamed on - the causing entity or its owner. */
    public static ServerPlayer player(DamageSource src, Level level) {
        return owner(src.getEntity(), level);
    }

    static ServerPlayer owner(Entity entity, Level level) {
        if (entity instanceof ServerPlayer p) {
            // Fake players never receive credit, directly or as owners.
            return p instanceof FakePlayer ? null : p;
        }
        if (entity == null) {
            return null;
        }
        // A summon is credited to whoever sent it: vanilla OwnableEntity first, then an owner declared
        // through EntityOwners. Guarded so a failing lookup only loses the credit.
        if (entity instanceof OwnableEntity o && o.getOwner() instanceof ServerPlayer p) {
            return p instanceof FakePlayer ? null : p;
        }
        try {
            UUID declaredBy = EntityOwners.ownerOf(entity);
            if (declaredBy != null && level.getPlayerByUUID(declaredBy) instanceof ServerPlayer p
                    && !(p instanceof FakePlayer)) {
                return p;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static void damaged(LivingEntity target, DamageSource src, float amount) {
        // Skips player targets, amounts that are zero, negative or NaN (which fail > 0), and
        // anything not in a server level.
        if (target instanceof Player || !(amount > 0) || !(target.level() instanceof ServerLevel level)) {
            return;
        }
        ServerPlayer p = player(src, level);
        if (p == null) {
            return;
        }
        // The DEALT lock also guards FIRST_HIT and HIT_BY.
        synchronized (DEALT) {
            DEALT.computeIfAbsent(target, t -> new HashMap<>()).merge(p.getUUID(), amount, Float::sum);
            // First-hit ticks are only kept for scaled bosses and wardens.
            boolean warden = "minecraft:warden".equals(typeOf(target));
            if (BossRules.scaled(target) || warden) {
                // putIfAbsent keeps the earliest tick; later hits never move it.
                FIRST_HIT.computeIfAbsent(target, t -> new HashMap<>()).putIfAbsent(p.getUUID(), level.getGameTime());
            }
        }
        // Hit-landed: counted once per player, target and tick.
        try {
            if (Foes.counts(p, target)
                    && firstHitThisTick(p, target, level.getGameTime())) {
                AscensionTrials.feat(p, AscensionTrials.FEAT_HIT_LANDED, 1);
            }
        } catch (Throwable ignored) {
        }
    }

    static String typeOf(Entity entity) {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
    }

    /** Records that a warden hit this player. */
    public static void hitBy(LivingEntity target, ServerPlayer p) {
        if (target != null && "minecraft:warden".equals(typeOf(target))) {
            synchronized (DEALT) {
                HIT_BY.computeIfAbsent(target, t -> new HashSet<>()).add(p.getUUID());
            }
        }
    }

    /** {@code true} the first time this player hits this target within a server tick. */
    private static boolean firstHitThisTick(ServerPlayer p, LivingEntity target, long tick) {
        synchronized (LAST_HIT_TICK) {
            Long last = LAST_HIT_TICK.put(p.getUUID(), tick);
            Set<Integer> seen = HIT_THIS_TICK.computeIfAbsent(p.getUUID(), k -> new HashSet<>());
            // A new tick clears the set, so each tick starts fresh.
            if (last == null || last != tick) {
                seen.clear();
            }
            // Stores the identity hash rather than the entity, so the memo holds no reference to
            // the target.
            return seen.add(System.identityHashCode(target));
        }
    }

    /** Everyone credited with this kill - anyone clearing the threshold, not only the finisher. */
    public static List<ServerPlayer> creditedFor(LivingEntity target, DamageSource src) {
        List<ServerPlayer> out = new ArrayList<>();
        if (!(target.level() instanceof ServerLevel level)) {
            return out;
        }
        ServerPlayer attacker = player(src, level);
        // When the source has no player behind it, the mob's kill credit stands in as the
        // attacker.
        if (attacker == null && target.getKillCredit() instanceof ServerPlayer p
                && !(p instanceof FakePlayer)) {
            attacker = p;
        }
        Map<UUID, Float> merged;
        synchronized (DEALT) {
            // Copied under the lock so the merge below works on a private map.
            merged = new HashMap<>(DEALT.getOrDefault(target, Map.of()));
        }
        // Awakened's own ledger is merged in, keeping the larger figure per player.
        try {
            // Taking the max instead of summing stops damage recorded in both ledgers from
            // counting twice.
            DamageLedger.contributions(target).forEach((k, v) -> merged.merge(k, v, Math::max));
        } catch (Throwable ignored) {
        }
        double share;
        try {
            share = Config.TRIAL_ASSIST_SHARE.get();
        } catch (Throwable ignored) {
            share = 0.10d;
        }
        List<UUID> credited = credited(attacker == null ? null : attacker.getUUID(), merged,
                target.getMaxHealth(), share);
        for (UUID id : credited) {
            // getPlayerByUUID on this level only finds players in the target's level, so players
            // elsewhere are left out.
            if (level.getPlayerByUUID(id) instanceof ServerPlayer p && !(p instanceof FakePlayer)) {
                out.add(p);
            }
        }
        return out;
    }

    private static Set<UUID> awakenedCredited(LivingEntity target, DamageSource src) {
        Set<UUID> out = new HashSet<>();
        try {
            // Players Awakened credits at a 0.3 share, plus the killer. Those listed are skipped
            // for DEFEAT_NAMED and DEFEAT_ENEMIES below, so those triggers are not reported twice.
            out.addAll(DamageLedger.creditedPlayers(target, 0.3f));
        } catch (Throwable ignored) {
        }
        if (src.getEntity() instanceof ServerPlayer p) {
            out.add(p.getUUID());
        } else if (target.getKillCredit() instanceof ServerPlayer p) {
            out.add(p.getUUID());
        }
        return out;
    }

    /** Reports quest triggers and trial feats for every player credited with this mob's death. */
    public static void died(LivingEntity target, DamageSource src, boolean boss, boolean timedBoss) {
        try {
            if (target instanceof Player) {
                return;
            }
            List<ServerPlayer> credited = creditedFor(target, src);
            Set<UUID> awakened = awakenedCredited(target, src);
            String typeId = String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()));
            boolean namedBoss = target instanceof AwakenedThreat t && t.isBoss();
            Map<UUID, Long> hits;
            Set<UUID> hitBy;
            synchronized (DEALT) {
                // Removed on death, so these rows are read once and then freed.
                hits = FIRST_HIT.remove(target);
                hitBy = HIT_BY.remove(target);
            }
            long now = target.level().getGameTime();
            boolean wither = "minecraft:wither".equals(typeId);
            boolean warden = "minecraft:warden".equals(typeId);
            int burst = 0;
            if (wither) {
                double box = 128.0;
                AABB around = new AABB(target.getX() - box, target.getY() - box, target.getZ() - box,
                        target.getX() + box, target.getY() + box, target.getZ() + box);
                // Counts other living withers within a 128-block box. The count only records
                // whether this kill had company.
                for (LivingEntity o : target.level().getEntitiesOfClass(LivingEntity.class, around,
                        e -> e != target && e.isAlive()
                                && "minecraft:wither".equals(String.valueOf(
                                BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()))))) {
                    if (o.isAlive()) {
                        burst++;
                    }
                }
            }
            for (ServerPlayer p : credited) {
                boolean countsKill = Foes.countsAsKill(p, target);
                if (!awakened.contains(p.getUUID()) && p.serverLevel() == target.level()) {
                    QuestSystem.report(p, QuestTrigger.DEFEAT_NAMED, typeId, 1);
                    if (countsKill) {
                        QuestSystem.report(p, QuestTrigger.DEFEAT_ENEMIES, 1);
                    }
                }
                // Bosses that are named AwakenedThreat bosses are left out of DEFEAT_BOSS.
                if (boss && !namedBoss) {
                    QuestSystem.report(p, QuestTrigger.DEFEAT_BOSS, 1);
                }
                if (countsKill) {
                    String dimId = target.level().dimension().location().toString();
                    if ("minecraft:the_nether".equals(dimId)) {
                        AscensionTrials.feat(p, AscensionTrials.FEAT_KILL_NETHER, 1);
                    } else if ("minecraft:the_end".equals(dimId)) {
                        AscensionTrials.feat(p, AscensionTrials.FEAT_KILL_END, 1);
                    }
                }
                Long first = hits == null ? null : hits.get(p.getUUID());
                if (timedBoss && flawless(first, lastDeath(p.getUUID()))) {
                    AscensionTrials.feat(p, AscensionTrials.FEAT_FLAWLESS, 1);
                }
                if (timedBoss && first != null) {
                    // Example: first hit at tick 1000 and death at 2200 gives 60 seconds; every
                    // BLITZ limit of 60 or more earns its feat.
                    double secs = (now - first) / 20.0;
                    for (int limit : AscensionTrials.BLITZ) {
                        if (secs <= limit) {
                            AscensionTrials.feat(p, AscensionTrials.FEAT_BLITZ + limit, 1);
                        }
                    }
                }
                // Requires that the player hit the warden (a first-hit tick exists) and was never
                // hit by it.
                if (warden && first != null && (hitBy == null || !hitBy.contains(p.getUUID()))) {
                    AscensionTrials.feat(p, AscensionTrials.FEAT_WARDEN_UNTOUCHED, 1);
                }
                if (countsKill) {
                    AscensionTrials.enemyDefeated(p);
                }
                // Withers count only when they come together - see withersTogether above. The group is
                // per player and kept in memory only.
                if (wither) {
                    synchronized (WITHER_GROUP) {
                        long[] g = WITHER_GROUP.getOrDefault(p.getUUID(), new long[]{0, 0L, 0});
                        // Continuing the count depends on whether other withers were alive at the
                        // previous kill. This kill's burst is stored for the next one.
                        boolean together = g[2] != 0;
                        long n = withersTogether(g[0], g[1], together, now, WITHER_WINDOW);
                        // Example: a first kill with another wither alive stores {1, now, 1}. A
                        // second kill within 2400 ticks gives n = 2 and the feat
                        // "ascension_withers_at_once_2".
                        WITHER_GROUP.put(p.getUUID(), new long[]{n, now, burst > 0 ? 1 : 0});
                        if (n >= 2) {
                            AscensionTrials.feat(p, AscensionTrials.FEAT_WITHERS + n, 1);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        } finally {
            // Runs even when reporting throws, so the damage row never outlives the mob's death.
            synchronized (DEALT) {
                DEALT.remove(target);
            }
        }
    }

    public static void playerDied(ServerPlayer p) {
        synchronized (LAST_DEATH) {
            LAST_DEATH.put(p.getUUID(), p.serverLevel().getGameTime());
        }
    }

    private static Long lastDeath(UUID who) {
        synchronized (LAST_DEATH) {
            return LAST_DEATH.get(who);
        }
    }

    /** Drops the per-tick hit memo for this player. */
    public static void forget(UUID who) {
        synchronized (LAST_HIT_TICK) {
            LAST_HIT_TICK.remove(who);
            HIT_THIS_TICK.remove(who);
        }
    }
}
