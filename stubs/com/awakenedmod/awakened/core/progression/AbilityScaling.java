// Stand-in for Awakened's AbilityScaling: how an ability's effects grow with Mastery and Ability Power.
package com.awakenedmod.awakened.core.progression;

import java.util.List;

import net.minecraft.network.chat.Component;

public final class AbilityScaling {
    public static final AbilityScaling NONE = new AbilityScaling(List.of());

    public enum Kind {
        LINEAR, QUALITATIVE
    }

    public enum Unit {
        NONE, BLOCKS, SECONDS, HEARTS, PERCENT
    }

    /** One effect: (base + perMastery x mastery) x (1 + powerScale x abilityPower). */
    public record Entry(Component label, Kind kind, Unit unit, double base, double perMastery, double powerScale) {
        public double after(int mastery, float abilityPower) {
            return (base + perMastery * Math.max(0, mastery)) * (1.0 + powerScale * abilityPower);
        }
    }

    private final List<Entry> entries;

    public AbilityScaling(List<Entry> entries) {
        this.entries = List.copyOf(entries);
    }

    public List<Entry> entries() {
        return entries;
    }
}
