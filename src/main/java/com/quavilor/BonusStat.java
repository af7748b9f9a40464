package com.quavilor;

import com.awakenedmod.awakened.core.skill.Stat;

/**
 * The four stats the player can raise. Each maps to an Awakened stat; its bonus is
 * {@code levels * perPoint() * scale()}.
 */
public enum BonusStat {
    /**
     * The first argument is the subcommand literal and the second is the label shown in replies.
     */
    ABILITY_POWER("ability_power", "Ability Power", Stat.ABILITY_POWER),
    MAX_STAMINA("stamina", "Max Stamina", Stat.MAX_STAMINA),
    STAMINA_REGEN("stamina_regen", "Stamina Regen", Stat.STAMINA_REGEN),
    MAX_HEALTH("health", "Max Health", Stat.MAX_HEALTH);

    private final String commandName;
    private final String label;
    // The Awakened stat this bonus maps to.
    private final Stat awakenedStat;

    BonusStat(String commandName, String label, Stat awakenedStat) {
        this.commandName = commandName;
        this.label = label;
        this.awakenedStat = awakenedStat;
    }

    public String label() {
        return label;
    }

    /** Name used in the /quavilor subcommands. */
    public String commandName() {
        return commandName;
    }

    /** The Awakened stat this represents. */
    public Stat awakenedStat() {
        return awakenedStat;
    }

    /** The bonus value for this many levels: levels * per-point value * scale. */
    public float bonus(long levels) {
        // Computed in double and then narrowed. For example, 10 levels with perPoint 0.5 and scale
        // 2.0 give 10.0.
        return (float) (levels * awakenedStat.perPoint() * scale());
    }

    /** The configured scale for this stat, or 1.0 if the config can't be read. */
    public double scale() {
        // Catching Throwable covers reading a config value before the config has loaded; the scale
        // then falls back to 1.0.
        try {
            return switch (this) {
                case ABILITY_POWER -> Config.AP_SCALE.get();
                case MAX_STAMINA -> Config.STAMINA_SCALE.get();
                case STAMINA_REGEN -> Config.REGEN_SCALE.get();
                case MAX_HEALTH -> Config.HEALTH_SCALE.get();
            };
        } catch (Throwable e) {
            return 1.0;
        }
    }
}
