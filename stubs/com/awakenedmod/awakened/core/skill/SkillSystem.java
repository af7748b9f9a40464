// Stand-in for Awakened's SkillSystem: character XP and levels, and spending skill points in the stats.
package com.awakenedmod.awakened.core.skill;

import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.data.AwakenedAttachments;
import com.awakenedmod.awakened.core.data.SkillData;

import net.minecraft.server.level.ServerPlayer;

public final class SkillSystem {
    private SkillSystem() {
    }

    public static SkillData data(ServerPlayer player) {
        return AwakenedAttachments.skill(player);
    }

    /** Character XP: levels up while the bar is full. */
    public static void award(ServerPlayer player, double xp) {
        if (xp <= 0.0) return;
        SkillData d = data(player);
        int level = d.level();
        double total = d.xp() + xp;
        double need = SkillFormula.xpForNext(level);
        while (need > 0.0 && total >= need) {
            total -= need;
            level++;
            need = SkillFormula.xpForNext(level);
        }
        d.set(level, total);
        PowerService.sync(player);
    }

    public static void setLevel(ServerPlayer player, int level, double xp) {
        data(player).set(level, xp);
        PowerService.sync(player);
    }

    /** Spends one point in a stat; false without a free point or at the stat's cap. */
    public static boolean spend(ServerPlayer player, Stat stat) {
        SkillData d = data(player);
        if (d.unspent() <= 0 || d.points(stat) >= stat.maxPoints()) return false;
        d.setPoints(stat, d.points(stat) + 1);
        PowerService.sync(player);
        return true;
    }

    public static void respec(ServerPlayer player) {
        data(player).clearPoints();
        PowerService.sync(player);
    }
}
