package com.quavilor;

import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.progression.MasteryFormula;
import com.awakenedmod.awakened.core.quest.Quest;

import net.minecraft.server.level.ServerPlayer;

/**
 * Mastery XP bonus for completed Trials: a Trial pays a share of the progress needed for the
 * player's next mastery level. The amount is marked per thread while a completion is in
 * progress and consumed by the grant that asks for it.
 */
public final class TrialReward {

    private TrialReward() {}

    public static boolean enabled() {
        return Config.TRIAL_MASTERY_BONUS_ENABLED.get();
    }

    /** Mastery XP award for the step after {@code masteryLevel}. */
    public static int amountFor(int masteryLevel) {
        // Once the mastery gate is reached, the bonus pays nothing.
        if (MasteryGate.enabled() && masteryLevel >= Progression.unlockLevel()) return 0;
        // Negative levels are clamped to 0 before the need is looked up.
        return amountFor(MasteryFormula.progressForNext(Math.max(0, masteryLevel)),
                fractionFor(masteryLevel));
    }

    /**
     * The configured share when positive; otherwise one Trial's part of the Trials needed for
     * the level under the configured curve.
     */
    public static double fractionFor(int masteryLevel) {
        double configured = 0;
        try { configured = Config.TRIAL_MASTERY_SHARE.get(); } catch (Throwable ignored) {}
        // A configured share of zero or less falls back to one Trial's part; for example, 5 Trials
        // needed gives 0.2.
        return configured > 0
                ? configured
                : 1.0 / Progression.trialsNeeded(masteryLevel, Config.TRIALS_CURVE.get());
    }

    /** Pure — the amount for an explicit remaining need and share, at least 1. */
    public static int amountFor(double remainingNeed, double share) {
        // Example: need 250 at share 0.2 pays 50; the epsilon keeps a product like 50.0000000001
        // from rounding up to 51. A need of 7 at share 0.1 still pays 1.
        return (int) Math.max(1L, (long) Math.ceil(remainingNeed * share - 1e-9));
    }

    /**
     * Server-side completion of a non-goal Trial: marks the bonus computed for the player's
     * current mastery level.
     */
    public static void serverCompleting(ServerPlayer player, Quest quest) {
        if (quest.goal() || !enabled()) return;
        // Overwrites any earlier unconsumed mark on this thread.
        mark(amountFor(PowerService.data(player).masteryLevel()));
    }

    // One pending bonus amount per thread.
    private static final ThreadLocal<Integer> PENDING = new ThreadLocal<>();

    public static void mark(int amount) {
        PENDING.set(amount);
    }

    public static void clear() {
        PENDING.remove();
    }

    /** The pending bonus amount, consuming the mark; -1 when nothing is marked. */
    public static int takeOverride() {
        Integer pending = PENDING.get();
        // -1 stays distinct from a marked 0, which is what amountFor returns past the mastery
        // gate.
        if (pending == null) return -1;
        // Consuming the mark keeps a later grant on the same thread from reusing it.
        PENDING.remove();
        return pending;
    }
}
