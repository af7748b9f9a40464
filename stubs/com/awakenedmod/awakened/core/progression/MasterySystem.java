// Stand-in for Awakened's MasterySystem: Mastery progress gains and the level-ups they cause.
package com.awakenedmod.awakened.core.progression;

import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.data.MasteryData;
import com.awakenedmod.awakened.core.data.PowerData;
import com.awakenedmod.awakened.core.rules.ServerRules;

import net.minecraft.server.level.ServerPlayer;

public final class MasterySystem {
    private static final double EPSILON = 1.0e-9;

    private MasterySystem() {
    }

    /** Adds raw × the server's gain multiplier to the current power's Mastery. */
    public static void grant(ServerPlayer player, double raw) {
        PowerData data = PowerService.data(player);
        if (!data.hasPower() || raw <= 0.0) return;
        applyProgress(player, data, raw * ServerRules.masteryGain());
        PowerService.sync(player);
    }

    public static void applyProgress(ServerPlayer player, PowerData data, double amount) {
        MasteryData mastery = data.currentMastery();
        int max = ServerRules.maxMastery();
        if (mastery.level() >= max) return;
        mastery.set(mastery.level(), mastery.progress() + amount);
        while (mastery.level() < max) {
            double need = MasteryFormula.progressForNext(mastery.level());
            if (mastery.progress() + EPSILON < need) break;
            mastery.levelUp(Math.max(0.0, mastery.progress() - need));
        }
        if (mastery.level() >= max) mastery.set(max, 0.0);
    }
}
