package com.quavilor;

/**
 * The stats that kill-earned points apply to.
 */
public final class StatOverrides {
    /** The four allocatable stats. */
    public enum Kind { HEALTH, ABILITY_POWER, STAMINA, STAMINA_REGEN }

    /**
     * Not instantiable; only the nested Kind enum is used.
     */
    private StatOverrides() {}
}
