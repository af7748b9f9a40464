/*
 * When the config switch is on, copies a player's Mastery level into the skill system's Level and
 * fills its 0..100 XP bar from Mastery progress. sync is the entry point. It writes level and bar
 * only when they differ from the stored values, then refunds all spent skill points if the new
 * level allows fewer than are spent. Once the gate holds Mastery, the bar follows the three step
 * thresholds; below that it follows the core mastery formula. Config and core failures fall back
 * to defaults or leave the player unchanged.
 */
package com.quavilor;

import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.data.MasteryData;
import com.awakenedmod.awakened.core.data.PowerData;
import com.awakenedmod.awakened.core.data.SkillData;
import com.awakenedmod.awakened.core.progression.MasteryFormula;
import com.awakenedmod.awakened.core.rules.ServerRules;
import com.awakenedmod.awakened.core.skill.SkillSystem;
import com.awakenedmod.awakened.core.skill.Stat;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Optionally makes Level follow Mastery. Once the gate applies, the bar's fill follows the current
 * step thresholds.
 */
public final class LevelTie {
    /**
     * Skill XP is scaled so a full bar is 100.
     */
    public static final double BAR = 100.0;

    private LevelTie() {
    }

    public static boolean on() {
        try {
            return Config.LEVEL_IS_MASTERY.get();
        } catch (Throwable t) {
            return false;
        }
    }

    public static int perLevel() {
        try {
            return Config.POINTS_PER_LEVEL.get();
        } catch (Throwable t) {
            return 4;
        }
    }

    /**
     * Sums each stat's cap; any failure falls back to 40.
     */
    public static int maxPoints() {
        int total = 0;
        try {
            for (Stat stat : Stat.values()) {
                total += stat.maxPoints();
            }
            return total;
        } catch (Throwable t) {
            return 40;
        }
    }

    /** Skill points owed at a level, capped at {@code maxPoints}. */
    public static int pointsFor(int level, int perLevel, int maxPoints) {
        // Multiplies in long so a large level cannot overflow int, and treats negative inputs as
        // zero. Example: level 12 at 4 per level is 48, capped to 40 when maxPoints is 40.
        long owed = (long) Math.max(0, level) * Math.max(0, perLevel);
        return (int) Math.max(0, Math.min(maxPoints, owed));
    }

    public static int levelFor(int mastery) {
        // Levels below 1 become 1.
        return Math.max(1, mastery);
    }

    /**
     * Averages the completed share of each step with a positive requirement, each share capped at
     * 1 so extra progress on one step cannot fill another. Example: 50 of 100 trials, 10 of 10
     * mobs, no bosses needed gives (0.5 + 1.0) / 2 = 0.75. With nothing required the bar is full.
     */
    public static double stepsFraction(double trials, double trialNeeded, int mobs, int mobNeeded,
                                       int bosses, int bossNeeded) {
        double sum = 0.0;
        int active = 0;
        if (trialNeeded > 0.0) {
            sum += Math.min(1.0, trials / trialNeeded);
            active++;
        }
        if (mobNeeded > 0) {
            sum += Math.min(1.0, mobs / (double) mobNeeded);
            active++;
        }
        if (bossNeeded > 0) {
            sum += Math.min(1.0, bosses / (double) bossNeeded);
            active++;
        }
        return active == 0 ? 1.0 : sum / active;
    }

    private static double fraction(ServerPlayer player, PowerData data) {
        try {
            MasteryData mastery = data.currentMastery();
            int level = mastery.level();
            // At or past the server's maximum Mastery the bar stays full.
            if (level >= ServerRules.maxMastery()) {
                return 1.0;
            }
            if (MasteryGate.enabled() && level >= Progression.unlockLevel()) {
                KillProgress progress = Progression.progress(player);
                Progression.Needs needs = Progression.needs(level);
                return stepsFraction(progress.progress(), needs.trials(), progress.mobs(), needs.mobs(),
                        progress.bosses(), needs.bosses());
            }
            double next = MasteryFormula.progressForNext(level);
            // A non-positive requirement gives an empty bar instead of dividing by it.
            return next <= 0.0 ? 0.0 : Math.max(0.0, Math.min(1.0, mastery.progress() / next));
        } catch (Throwable t) {
            return 0.0;
        }
    }

    public static void sync(ServerPlayer player) {
        if (!on()) {
            return;
        }
        try {
            PowerData data = PowerService.data(player);
            if (!data.hasPower()) {
                return;
            }
            SkillData skills = SkillSystem.data(player);
            int level = levelFor(data.masteryLevel());
            // Floored so the bar moves in whole points: a fraction of 0.756 gives 75.
            double xp = Math.floor(fraction(player, data) * BAR);
            // Writes only on a level change or a bar change of at least one point.
            if (skills.level() != level || Math.abs(skills.xp() - xp) >= 1.0) {
                SkillSystem.setLevel(player, level, xp);
            }
            int perLevel = perLevel();
            int maxPoints = maxPoints();
            // respec refunds every spent point, not just the excess, and the player is told in
            // chat.
            if (skills.totalSpent() > pointsFor(level, perLevel, maxPoints)) {
                SkillSystem.respec(player);
                player.displayClientMessage(Component.literal("Your Level now follows your Mastery (level "
                        + level + "), so your skill points have been refunded. Spend them again in the Stats tab.")
                        .withStyle(net.minecraft.ChatFormatting.GOLD), false);
            }
        } catch (Throwable ignored) {
        }
    }
}
