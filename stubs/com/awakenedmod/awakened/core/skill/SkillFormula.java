// Stand-in for Awakened's SkillFormula: skill points owned at a character level and the XP each level costs.
package com.awakenedmod.awakened.core.skill;

public final class SkillFormula {
    private SkillFormula() {
    }

    public static int pointsForLevel(int level) {
        return Math.max(0, level - 1) * 2;
    }

    public static double xpForNext(int level) {
        return 100.0 + 25.0 * Math.max(0, level - 1);
    }
}
