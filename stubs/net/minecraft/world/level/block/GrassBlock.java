// Stand-in for Minecraft's GrassBlock: grass-covered dirt; bone meal sprouts short grass on top.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class GrassBlock extends Block implements BonemealableBlock {
    public static final BooleanProperty SNOWY = BlockStateProperties.SNOWY;

    public GrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(SNOWY, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SNOWY);
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return level.getBlockState(pos.above()).isAir();
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    /** Sprouts short grass on this block and on up to a few grass blocks around it. */
    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // Eight tries at one height within two blocks; Minecraft's makes 128 short random walks
        // that may change height and can place flowers too.
        for (int i = 0; i < 8; i++) {
            BlockPos ground = i == 0 ? pos : pos.offset(random.nextInt(5) - 2, 0, random.nextInt(5) - 2);
            if (level.getBlockState(ground).is(this) && level.isEmptyBlock(ground.above())) {
                level.setBlock(ground.above(), Blocks.SHORT_GRASS.defaultBlockState(), 3);
            }
        }
    }
}
