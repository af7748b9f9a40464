/*
 * Works out a player's hunger cap. A positive configured value wins. Otherwise the cap is the
 * highest food level seen for that player until forget is called, and it never drops below twenty.
 * The per-player highs sit in a concurrent map shared by all callers.
 */
package com.quavilor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

public final class Hunger {
    public static final int VANILLA = 20;
    private static final Map<UUID, Integer> SEEN = new ConcurrentHashMap<>();

    private Hunger() {
    }

    public static int max(Player player) {
        int current = player.getFoodData().getFoodLevel();
        int configured = 0;
        try {
            // Any failure reading the config leaves configured at zero, so the remembered-high
            // path is used.
            configured = Config.MAX_HUNGER.get();
        } catch (Throwable ignored) {
        }
        if (configured > 0) {
            return Math.max(configured, current);
        }
        // merge stores the larger of the old high and the current level and returns it.
        return Math.max(VANILLA, SEEN.merge(player.getUUID(), current, Math::max));
    }

    /** Multiplier applied to changes calibrated for a twenty-point hunger bar. */
    public static double scale(Player player) {
        return max(player) / (double) VANILLA;
    }

    public static double fraction(double value, int max) {
        // A non-positive max yields zero instead of dividing; other results are clamped to 0..1.
        if (max <= 0) {
            return 0.0;
        }
        return Math.max(0.0, Math.min(1.0, value / max));
    }

    public static void forget(java.util.UUID id) {
        SEEN.remove(id);
    }
}
