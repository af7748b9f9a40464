package com.quavilor;

import com.awakenedmod.awakened.core.quest.Quest;
import com.quavilor.trial.AscensionTrials;
import com.quavilor.trial.TrialBoard;
import com.quavilor.trial.TrialLoot;
import com.quavilor.trial.TrialLootStore;
import com.quavilor.trial.TrialPool;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Trains the bonus stats from natural play: eating, staying well fed, taking hits and Trials. */
public final class StatTraining {

    /**
     * Last sampled food level per player; a rise between two samples counts as eating.
     */
    private static final Map<UUID, Integer> LAST_FOOD = new ConcurrentHashMap<>();

    private StatTraining() {}

    /** Passive stat training only counts in non-creative, non-spectator play. */
    private static boolean counts(ServerPlayer player) {
        return !player.isCreative() && !player.isSpectator();
    }

    /** Apply {@code amount} training to {@code stat} and report it. */
    static void train(ServerPlayer player, BonusStat stat, double amount, String activity) {
        // Records the training first, then hands its result to the progress report with the same
        // amount.
        ProgressionEvents.afterProgress(
                player, Progression.recordTraining(player, stat, amount), activity, amount);
    }

    /** A mastery Trial was completed — its weight trains Endurance. Goals never count. */
    public static void trialCompleted(ServerPlayer player, Quest quest) {
        // Goal quests return before any Trial progress, reward or completion hook runs.
        if (quest.goal()) return;
        int tier = AscensionTrials.displayTier(quest);
        double weight = TrialBoard.stepWeight(tier);
        ProgressionEvents.afterProgress(
                player, Progression.recordTrials(player, weight),
                weight > 1 ? "Tier " + AscensionTrials.roman(tier) + " Trial completed (counts as "
                        + (int) weight + ")" : "Trial completed", weight);
        // The Trial pool, when on, delivers the reward; otherwise the stored Trial Loot is handed out.
        if (TrialPool.on()) {
            TrialPool.deliver(player, quest, tier);
        } else if (TrialLoot.applies(player)) {
            TrialLoot.deliver(player, tier, TrialLootStore.take(player, quest));
        }
        // Runs after the reward on either branch, and also when neither delivery applies.
        AscensionTrials.completed(player, quest);
    }

    /** Eating (a rise in the food level) trains Stamina Regen, scaled by the player's hunger scale. */
    public static void tick(ServerPlayer player) {
        int food = player.getFoodData().getFoodLevel();
        // The new sample is stored before any early return, so a rise that doesn't count
        // (creative, dead, peaceful) is not credited on a later tick.
        Integer last = LAST_FOOD.put(player.getUUID(), food);
        if (last == null || food <= last) return; // first sample, or not eating
        if (!player.isAlive() || !counts(player)) return;
        if (player.serverLevel().getDifficulty() == Difficulty.PEACEFUL) return;
        // Example: food rising from 14 to 20 at a hunger scale of 2 trains 3.0.
        train(player, BonusStat.STAMINA_REGEN, (food - last) / Hunger.scale(player), "Food eaten");
    }

    /** Last sampled horizontal position per player, {x, z}. */
    private static final Map<UUID, double[]> LAST_POS = new ConcurrentHashMap<>();
    /** Horizontal blocks per second that count as movement. */
    private static final double ACTIVE_DISTANCE = 1.5;

    /** Per-second training: being well fed trains Max Stamina. */
    public static void second(ServerPlayer player) {
        double[] now = {player.getX(), player.getZ()};
        // The position is stored every second, even when the fed check fails, so movement always
        // spans one sample interval.
        double[] before = LAST_POS.put(player.getUUID(), now);
        // The first sample has no previous position and never counts as active.
        boolean active = before != null
                && Math.hypot(now[0] - before[0], now[1] - before[1]) >= ACTIVE_DISTANCE;

        // Well Fed = food at the current max; optionally requires movement or combat.
        if (player.getFoodData().getFoodLevel() < Hunger.max(player)) return;
        // Inactivity only blocks training when the config demands activity and the player is not
        // in combat.
        if (!active && Config.WELL_FED_NEEDS_ACTIVITY.get() && !CombatTracker.inCombat(player)) return;
        if (!player.isAlive() || !counts(player)) return;
        train(player, BonusStat.MAX_STAMINA, Config.WELL_FED_PER_SECOND.get(), "Well fed");
    }

    /*
     * Health training: each qualifying hit banks its damage toward share × realMaxHealth and
     * grants one training unit per completed share; the remainder carries over to later hits.
     */
    private static final Map<UUID, Double> HURT_BANK = new ConcurrentHashMap<>();

    /**
     * Pure banking rule: units granted are floor(total / threshold) with a float-noise epsilon,
     * the remainder stays banked, and a non-positive threshold banks without granting.
     *
     * @return {@code [units, remainingBank]}
     */
    public static double[] bankDamage(double accumulated, double damage, double share) {
        // Negative inputs count as zero.
        double total = Math.max(0, accumulated) + Math.max(0, damage);
        if (share <= 0) return new double[] { 0, total };
        // The epsilon lets a total that falls a hair short of a whole multiple through float error
        // still grant that unit.
        double units = Math.floor(total / share + 1.0E-9);
        // The clamp stops the epsilon from leaving a tiny negative bank.
        return new double[] { units, Math.max(0, total - units * share) };
    }

    /**
     * The max-health bar with the {@code applied} bonus replaced by the {@code unlocked} one,
     * never below {@code base}.
     */
    public static double realMaxHealth(double base, double applied, double unlocked) {
        // Example: base 30 with 10 applied and 16 unlocked gives 36; the result never drops below
        // base.
        return Math.max(base, base - applied + unlocked);
    }

    static double realMaxHealth(ServerPlayer player) {
        double maxHealth = player.getMaxHealth();
        try {
            long applied = Progression.applied(player, BonusStat.MAX_HEALTH);
            // For a locked stat, unlocked equals applied, so the result is the current max health.
            long unlocked = StatUnlocks.isUnlocked(player, BonusStat.MAX_HEALTH)
                    ? Progression.available(player, BonusStat.MAX_HEALTH) : applied;
            // Taking the larger value means an available bonus below the applied one never lowers
            // the bar.
            return realMaxHealth(maxHealth, BonusStat.MAX_HEALTH.bonus(applied),
                    BonusStat.MAX_HEALTH.bonus(Math.max(applied, unlocked)));
        } catch (Throwable ignored) {
            // Any failure falls back to the current max health.
            return maxHealth;
        }
    }

    private static double share() {
        try { return Config.HEALTH_TRAIN_SHARE.get(); } catch (Throwable ignored) { return 0.10; }
    }

    /** Pure qualifying-hit check: the hit must reach the configured minimum, or 2% of max
     *  health if that is lower. */
    public static boolean bigEnough(float dealt, float maxHealth, double minDamage) {
        // Example: max health 20 and a minimum of 3 give a threshold of 0.4. The 0.0001 tolerance
        // absorbs float error at the boundary.
        return dealt > 0 && dealt >= Math.min(minDamage, maxHealth * 0.02) - 0.0001;
    }

    public static void hurt(ServerPlayer player, Entity sourceEntity, float dealt) {
        boolean fromLiving = sourceEntity instanceof LivingEntity
                && sourceEntity != player && player.isAlive() && player.getHealth() > 0
                && counts(player);
        double share = share();
        // A positive share selects percentage mode, and flat mode applies only when the share is
        // zero or less.
        if (fromLiving && share > 0) {
            // Percentage mode: bank every living-source hit toward share × real max health.
            double threshold = share * realMaxHealth(player);
            double[] banked = bankDamage(HURT_BANK.getOrDefault(player.getUUID(), 0D), dealt, threshold);
            HURT_BANK.put(player.getUUID(), banked[1]);
            if (banked[0] > 0) train(player, BonusStat.MAX_HEALTH, banked[0], "Damage taken");
        } else if (fromLiving && bigEnough(dealt, player.getMaxHealth(),
                Config.HEALTH_HIT_MIN_DAMAGE.get())) {
            // Flat mode: one unit per qualifying hit.
            train(player, BonusStat.MAX_HEALTH, 1, "Hit survived");
        }
        // Trial hit tracking is separate from health training: it needs only positive damage, not
        // a qualifying hit or positive health.
        if (dealt > 0 && sourceEntity instanceof LivingEntity && sourceEntity != player
                && player.isAlive() && counts(player)) {
            AscensionTrials.hitSurvived(player);
        }
    }

    /** Death resets the current training counters. */
    public static void died(ServerPlayer player) {
        Progression.resetOnDeath(player);
        LAST_FOOD.remove(player.getUUID());
        HURT_BANK.remove(player.getUUID()); // banked hits do not survive death either
    }

    /**
     * Drops every per-player entry held here and in Hunger.
     */
    public static void forget(UUID uuid) {
        LAST_FOOD.remove(uuid);
        LAST_POS.remove(uuid);
        HURT_BANK.remove(uuid);
        Hunger.forget(uuid);
    }
}
