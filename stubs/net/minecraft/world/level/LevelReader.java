// Stand-in for Minecraft's LevelReader: block reads plus build limits, loading and light.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    int getMinBuildHeight();

    int getMaxBuildHeight();

    int getSkyDarken();

    int getBrightness(LightLayer layer, BlockPos pos);

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    /**
     * Only checks the build height; Minecraft also requires the position's chunk to be loaded.
     */
    default boolean isLoaded(BlockPos pos) {
        return pos.getY() >= getMinBuildHeight() && pos.getY() < getMaxBuildHeight();
    }

    default int getRawBrightness(BlockPos pos, int skyDarken) {
        return Math.max(getBrightness(LightLayer.SKY, pos) - skyDarken, getBrightness(LightLayer.BLOCK, pos));
    }

    default int getMaxLocalRawBrightness(BlockPos pos) {
        return getRawBrightness(pos, getSkyDarken());
    }
}
