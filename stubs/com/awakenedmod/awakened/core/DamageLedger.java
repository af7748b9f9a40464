// Stand-in for Awakened's DamageLedger: damage each player dealt to an entity, for shared kill credit.
package com.awakenedmod.awakened.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

public final class DamageLedger {
    private static final Map<LivingEntity, Map<UUID, Float>> DEALT = new WeakHashMap<>();

    private DamageLedger() {
    }

    public static synchronized void record(LivingEntity target, UUID player, float amount) {
        if (target == null || player == null || amount <= 0.0F) return;
        DEALT.computeIfAbsent(target, t -> new HashMap<>()).merge(player, amount, Float::sum);
    }

    public static synchronized Map<UUID, Float> contributions(LivingEntity target) {
        return new HashMap<>(DEALT.getOrDefault(target, Map.of()));
    }

    /** Players whose damage reached share × the target's max health. */
    public static synchronized Collection<UUID> creditedPlayers(LivingEntity target, float share) {
        List<UUID> out = new ArrayList<>();
        float needed = share * target.getMaxHealth();
        DEALT.getOrDefault(target, Map.of()).forEach((id, dealt) -> {
            if (dealt >= needed) out.add(id);
        });
        return out;
    }
}
