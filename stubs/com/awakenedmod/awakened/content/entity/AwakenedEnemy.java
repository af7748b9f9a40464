// Stand-in for Awakened's regular hostile mobs (enforcer, stalker, suppressor, overseer): hostile, not bosses.
package com.awakenedmod.awakened.content.entity;

import com.awakenedmod.awakened.core.AwakenedThreat;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class AwakenedEnemy extends Monster implements AwakenedThreat {
    public AwakenedEnemy(EntityType<? extends AwakenedEnemy> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isBoss() {
        return false;
    }

    /** Its loot: an iron ingot. */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        spawnAtLocation(Items.IRON_INGOT);
    }
}
