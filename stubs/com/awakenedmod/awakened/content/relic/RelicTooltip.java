// Stand-in for Awakened's RelicTooltip: how a relic's bonus number and stat name read on its tooltip.
package com.awakenedmod.awakened.content.relic;

import com.awakenedmod.awakened.core.skill.Stat;

import java.util.Locale;

public final class RelicTooltip {
    private RelicTooltip() {
    }

    /** "+6" for flat bonuses; Ability Power, a fraction, reads as a percent ("+5%"). */
    public static String value(Stat stat, float amount) {
        if (stat == Stat.ABILITY_POWER) return String.format(Locale.ROOT, "+%.0f%%", amount * 100.0F);
        return amount == Math.rint(amount) ? String.format(Locale.ROOT, "+%.0f", amount)
                : String.format(Locale.ROOT, "+%.1f", amount);
    }

    public static String label(Stat stat) {
        return switch (stat) {
            case ABILITY_POWER -> "Ability Power";
            case MAX_STAMINA -> "Max Stamina";
            case STAMINA_REGEN -> "Stamina Regen";
            case MAX_HEALTH -> "Max Health";
        };
    }
}
