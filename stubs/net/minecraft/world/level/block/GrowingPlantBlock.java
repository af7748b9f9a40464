// Stand-in for Minecraft's GrowingPlantBlock: the shared base of vine-like plants that grow in one direction.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class GrowingPlantBlock extends Block {
    protected final Direction growthDirection;

    protected GrowingPlantBlock(BlockBehaviour.Properties properties, Direction growthDirection) {
        super(properties);
        this.growthDirection = growthDirection;
    }

    public Direction getGrowthDirection() {
        return growthDirection;
    }
}
