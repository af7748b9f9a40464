package com.quavilor;

/**
 * The stats that kill-earned points apply to.
 */
public final class StatOverrides {
    /** The four allocatable stats. */
    public enum Kind {
        HEALTH, ABILITY_POWER, STAMINA, STAMINA_REGEN;

        /** The BonusStat of the same name; the two enums list the stats in different orders. */
        public BonusStat stat() {
            return BonusStat.valueOf(switch (this) {
                case HEALTH, STAMINA -> "MAX_" + name();
                default -> name();
            });
        }
    }

    /**
     * Not instantiable; only the nested Kind enum is used.
     */
    private StatOverrides() {}
}
