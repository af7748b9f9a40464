// Stand-in for Minecraft's GrowingPlantBodyBlock: the grown length of a vine behind its head.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class GrowingPlantBodyBlock extends GrowingPlantBlock {
    public GrowingPlantBodyBlock(BlockBehaviour.Properties properties, Direction growthDirection) {
        super(properties, growthDirection);
    }
}
