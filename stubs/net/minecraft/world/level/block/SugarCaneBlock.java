// Stand-in for Minecraft's SugarCaneBlock: sugar cane that counts its age to 15 and then grows a block taller, up to 3 high.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.neoforged.neoforge.common.CommonHooks;

public class SugarCaneBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_15;
    public static final int MAX_HEIGHT = 3;

    public SugarCaneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BlockPos above = pos.above();
        if (!level.getBlockState(above).isAir()) return;
        int height = 1;
        while (level.getBlockState(pos.below(height)).is(this)) height++;
        if (height >= MAX_HEIGHT) return;
        int age = state.getValue(AGE);
        if (CommonHooks.canCropGrow(level, above, state, true)) {
            if (age == 15) {
                level.setBlockAndUpdate(above, defaultBlockState());
                level.setBlock(pos, state.setValue(AGE, 0), 4);
            } else {
                level.setBlock(pos, state.setValue(AGE, age + 1), 4);
            }
            CommonHooks.fireCropGrowPost(level, pos, state);
        }
    }
}
