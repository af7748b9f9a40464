// Stand-in for Awakened's Dmg: deals ability damage and tells listeners while an ability hit is being dealt.
package com.awakenedmod.awakened.core;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class Dmg {
    private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);

    private Dmg() {
    }

    public static boolean inAbilityHit() {
        return DEPTH.get()[0] > 0;
    }

    public static boolean abilityHit(LivingEntity target, DamageSource source, float amount) {
        int[] depth = DEPTH.get();
        depth[0]++;
        try {
            return target.hurt(source, amount);
        } finally {
            depth[0]--;
        }
    }
}
