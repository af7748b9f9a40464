package com.quavilor;

import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.progression.MasteryFormula;
import com.awakenedmod.awakened.core.progression.MasterySystem;
import com.awakenedmod.awakened.core.rules.ServerRules;

import net.minecraft.server.level.ServerPlayer;

/**
 * Holds Mastery at the unlock level while the gate is enabled. Grants made through
 * {@link #grantLevels} pass the gate.
 */
public final class MasteryGate {
    /**
     * Per-thread, so only grants issued from grantLevels on this thread pass the gate.
     */
    private static final ThreadLocal<Boolean> GRANTING =
            ThreadLocal.withInitial(() -> Boolean.FALSE);

    private MasteryGate() {
    }

    public static boolean enabled() {
        try {
            return Config.MASTERY_GATE.get();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Whether Mastery is frozen for this player.
     */
    public static boolean blocks(ServerPlayer player) {
        // Any error leaves Mastery unblocked.
        try {
            return enabled()
                    && !GRANTING.get()
                    && PowerService.data(player).masteryLevel() >= Progression.unlockLevel();
        } catch (Throwable t) {
            return false;
        }
    }

    /** Whether Mastery is held at the given level, read off the level rather than the player. */
    public static boolean stopsAt(int level) {
        try {
            return enabled() && !GRANTING.get() && level >= Progression.unlockLevel();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Amount to grant for {@code levels} levels needing {@code needed} progress each, divided by the
     * conversion rate; zero when either is not positive.
     */
    public static double grantAmount(double needed, int levels, double conversion) {
        // Needed 200 for 3 levels at conversion 2 gives 300.
        return levels > 0 && conversion > 0.0 ? needed * levels / conversion : 0.0;
    }

    /**
     * Grants Mastery one level at a time through the core, priced from the current level each step,
     * while bypassing the gate.
     */
    public static void grantLevels(ServerPlayer player, int levels) {
        for (int count = 0; count < levels; count++) {
            // Re-read on every pass so each level is priced from the level it starts at.
            int level = Math.max(0, PowerService.data(player).masteryLevel());
            double amount = grantAmount(
                    MasteryFormula.progressForNext(level), 1, ServerRules.masteryGain());
            // Stops on a non-positive price, such as a zero or negative gain rate.
            if (amount <= 0.0) {
                return;
            }
            // Set only around the core call and cleared in finally, so a failing grant cannot
            // leave the gate open.
            GRANTING.set(Boolean.TRUE);
            try {
                MasterySystem.grant(player, amount);
            } finally {
                GRANTING.set(Boolean.FALSE);
            }
        }
    }
}
