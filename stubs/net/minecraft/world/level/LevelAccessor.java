// Stand-in for Minecraft's LevelAccessor: a level that can be read, written, and asked for time and randomness.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    RandomSource getRandom();

    long getGameTime();

    long getDayTime();

    Difficulty getDifficulty();

    MinecraftServer getServer();

    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean removeBlock(BlockPos pos, boolean isMoving);
}
