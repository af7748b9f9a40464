// Stand-in for Awakened's PowerSuppression: named predicates that switch an entity's powers off while they hold.
package com.awakenedmod.awakened.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;

public final class PowerSuppression {
    private static final Map<String, Predicate<Entity>> RULES = new LinkedHashMap<>();

    private PowerSuppression() {
    }

    public static void register(Predicate<Entity> suppressed, String id) {
        synchronized (RULES) {
            RULES.put(id, suppressed);
        }
    }

    public static boolean suppressed(Entity entity) {
        synchronized (RULES) {
            for (Predicate<Entity> rule : RULES.values()) {
                if (rule.test(entity)) return true;
            }
        }
        return false;
    }
}
