// Stand-in for NeoForge's EventHooks: game-side calls that post NeoForge's events and apply their answers.
package net.neoforged.neoforge.event;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

public final class EventHooks {
    private EventHooks() {
    }

    /** Posts FinalizeSpawnEvent and runs finalizeSpawn unless it was cancelled; false when the spawn itself was cancelled. */
    public static boolean finalizeMobSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType spawnType, SpawnGroupData spawnData) {
        FinalizeSpawnEvent event = NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level, mob.getX(), mob.getY(),
                mob.getZ(), difficulty, spawnType, spawnData));
        if (!event.isCanceled()) mob.finalizeSpawn(level, event.getDifficulty(), spawnType, event.getSpawnData());
        return !event.isSpawnCancelled();
    }
}
