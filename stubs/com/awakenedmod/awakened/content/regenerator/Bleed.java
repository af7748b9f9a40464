// Stand-in for Awakened's Bleed: stacks of bleeding that hurt an entity once a second and heal the player who applied them.
package com.awakenedmod.awakened.content.regenerator;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class Bleed {
    public static final int MAX_STACKS = 10;
    public static final int DURATION = 100;
    public static final float DAMAGE_PER_STACK = 1.0F;
    public static final float HEAL_PER_STACK = 0.6F;

    private static final class State {
        UUID source;
        int stacks;
        int ticksLeft;
    }

    private static final Map<LivingEntity, State> BLEEDING = new WeakHashMap<>();
    private static final ThreadLocal<Boolean> APPLYING = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private Bleed() {
    }

    public static synchronized void apply(LivingEntity target, ServerPlayer source, int stacks) {
        State s = BLEEDING.computeIfAbsent(target, t -> new State());
        s.source = source == null ? null : source.getUUID();
        s.stacks = Math.min(MAX_STACKS, s.stacks + Math.max(1, stacks));
        s.ticksLeft = DURATION;
    }

    public static synchronized int stacks(LivingEntity target) {
        State s = BLEEDING.get(target);
        return s == null ? 0 : s.stacks;
    }

    /** True while a bleed damage tick is being dealt. */
    public static boolean isApplyingTick() {
        return APPLYING.get();
    }

    /** What one bleed tick of this many stacks heals the player who applied it. */
    public static float heal(ServerPlayer source, int stacks) {
        return HEAL_PER_STACK * stacks;
    }

    /** One game tick for every bleeding entity: damage each second, and the bleed runs out. */
    public static void tickAll() {
        java.util.List<Map.Entry<LivingEntity, State>> entries;
        synchronized (Bleed.class) {
            entries = new ArrayList<>(BLEEDING.entrySet());
        }
        for (Map.Entry<LivingEntity, State> e : entries) {
            LivingEntity target = e.getKey();
            State s = e.getValue();
            if (target == null || !target.isAlive() || --s.ticksLeft < 0) {
                synchronized (Bleed.class) {
                    BLEEDING.remove(target);
                }
                continue;
            }
            if (s.ticksLeft % 20 != 0) continue;
            Player source = s.source == null ? null : target.level().getPlayerByUUID(s.source);
            DamageSource damage = source != null ? source.damageSources().playerAttack(source)
                    : target.damageSources().generic();
            APPLYING.set(Boolean.TRUE);
            try {
                target.hurt(damage, DAMAGE_PER_STACK * s.stacks);
            } finally {
                APPLYING.set(Boolean.FALSE);
            }
            if (source instanceof ServerPlayer healed) healed.heal(heal(healed, s.stacks));
        }
    }
}
