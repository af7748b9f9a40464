// Stand-in for Awakened's MasteryScaling: a player's Ability Power (a fraction) from Mastery, skill points and relics.
package com.awakenedmod.awakened.core.progression;

import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.data.AwakenedAttachments;
import com.awakenedmod.awakened.core.relic.RelicSystem;
import com.awakenedmod.awakened.core.skill.Stat;

import net.minecraft.server.level.ServerPlayer;

public final class MasteryScaling {
    private MasteryScaling() {
    }

    /** 3% per Mastery level, up to 60%. */
    public static float massBonus(int mastery) {
        return Math.min(0.6F, 0.03F * Math.max(0, mastery));
    }

    public static float abilityPower(ServerPlayer player) {
        int points = AwakenedAttachments.skill(player).points(Stat.ABILITY_POWER);
        return massBonus(PowerService.data(player).masteryLevel())
                + points * Stat.ABILITY_POWER.perPoint()
                + RelicSystem.bonus(player, Stat.ABILITY_POWER);
    }
}
