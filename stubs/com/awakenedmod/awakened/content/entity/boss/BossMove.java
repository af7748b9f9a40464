// Stand-in for Awakened's BossMove: one boss attack with its wind-up, its cooldown and what it does.
package com.awakenedmod.awakened.content.entity.boss;

import java.util.function.Consumer;

public final class BossMove<T extends AwakenedBossEntity> {
    private final String id;
    private final int windupTicks;
    private final int cooldownTicks;
    private final Consumer<T> action;

    public BossMove(String id, int windupTicks, int cooldownTicks, Consumer<T> action) {
        this.id = id;
        this.windupTicks = windupTicks;
        this.cooldownTicks = cooldownTicks;
        this.action = action;
    }

    public String id() {
        return id;
    }

    public int windupTicks() {
        return windupTicks;
    }

    public int cooldownTicks() {
        return cooldownTicks;
    }

    @SuppressWarnings("unchecked")
    void perform(AwakenedBossEntity boss) {
        action.accept((T) boss);
    }
}
