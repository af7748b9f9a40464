// Stand-in for Awakened's ServerRules: server-wide progression rules (Mastery gain multiplier, Mastery cap, quest switches).
package com.awakenedmod.awakened.core.rules;

import java.util.HashSet;
import java.util.Set;

public final class ServerRules {
    private static double masteryGain = 1.0;
    private static int maxMastery = 150;
    private static final Set<String> DISABLED_QUESTS = new HashSet<>();

    private ServerRules() {
    }

    public static double masteryGain() {
        return masteryGain;
    }

    public static void setMasteryGain(double gain) {
        masteryGain = Math.max(0.0, gain);
    }

    public static int maxMastery() {
        return maxMastery;
    }

    public static void setMaxMastery(int max) {
        maxMastery = Math.max(0, max);
    }

    public static boolean questAllowed(String id) {
        return !DISABLED_QUESTS.contains(id);
    }

    public static void setQuestAllowed(String id, boolean allowed) {
        if (allowed) DISABLED_QUESTS.remove(id);
        else DISABLED_QUESTS.add(id);
    }
}
