// Stand-in for Awakened's Stat: the four skill stats, each with its value per point and its point cap.
package com.awakenedmod.awakened.core.skill;

public enum Stat {
    ABILITY_POWER(0.05F, 10),
    MAX_STAMINA(10.0F, 10),
    STAMINA_REGEN(1.0F, 10),
    MAX_HEALTH(2.0F, 10);

    private final float perPoint;
    private final int maxPoints;

    Stat(float perPoint, int maxPoints) {
        this.perPoint = perPoint;
        this.maxPoints = maxPoints;
    }

    public float perPoint() {
        return perPoint;
    }

    public int maxPoints() {
        return maxPoints;
    }
}
