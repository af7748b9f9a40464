// Stand-in for Awakened's AwakenedBossEntity: a named Awakened boss whose moves a MoveScheduler runs; phase 1 below half health.
package com.awakenedmod.awakened.content.entity.boss;

import com.awakenedmod.awakened.core.AwakenedThreat;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class AwakenedBossEntity extends Monster implements AwakenedThreat {
    protected final MoveScheduler moves = new MoveScheduler(this);

    public AwakenedBossEntity(EntityType<? extends AwakenedBossEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isBoss() {
        return true;
    }

    public MoveScheduler moves() {
        return moves;
    }

    public int phase() {
        return getHealth() <= getMaxHealth() * 0.5F ? 1 : 0;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && isAlive()) moves.tick();
    }
}
