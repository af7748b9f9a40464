package com.quavilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;

/** The game's events reaching the mod: kills, deaths, respawns, training, steps, unlocks. */
class ProgressionTest {

    static LivingEntity foe(ServerPlayer near, MobSpawnType reason) {
        return Game.HOST.spawn("awakened:enforcer", near.serverLevel(), near.getX() + 2, near.getY(), near.getZ(), reason);
    }

    @Test
    void killingAnAwakenedFoeCreditsTheKillerAndTheAssist() {
        ServerPlayer killer = Game.player(12);
        ServerPlayer helper = Game.player(12);
        LivingEntity foe = foe(killer, MobSpawnType.NATURAL);
        assertTrue(Game.HOST.hurt(helper, foe, 10));
        Game.HOST.hurt(killer, foe, 100);
        assertFalse(foe.isAlive());
        for (ServerPlayer player : new ServerPlayer[] {killer, helper}) {
            KillProgress progress = player.getData(AscensionAttachments.KILL_PROGRESS);
            assertEquals(1, progress.mobs());
            assertEquals(1, progress.lifetimeMobs());
        }
    }
}
