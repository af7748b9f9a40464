// Stand-in for Minecraft's GrowingPlantHeadBlock: the growing tip of a vine; each growth moves the tip on, leaving body behind.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.neoforged.neoforge.common.CommonHooks;

public class GrowingPlantHeadBlock extends GrowingPlantBlock implements BonemealableBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_25;
    public static final int MAX_AGE = 25;
    private final double growPerTickProbability;
    private final java.util.function.Supplier<Block> body;

    public GrowingPlantHeadBlock(BlockBehaviour.Properties properties, Direction growthDirection,
                                 double growPerTickProbability, java.util.function.Supplier<Block> body) {
        super(properties, growthDirection);
        this.growPerTickProbability = growPerTickProbability;
        this.body = body;
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        return state.getValue(AGE) < MAX_AGE;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BlockPos next = pos.relative(growthDirection);
        if (state.getValue(AGE) < MAX_AGE && level.isEmptyBlock(next)
                && CommonHooks.canCropGrow(level, next, state, random.nextDouble() < growPerTickProbability)) {
            // This stub writes the body block itself; Minecraft's places only the new head and
            // lets the old one turn into body through its shape update.
            level.setBlockAndUpdate(next, state.setValue(AGE, state.getValue(AGE) + 1));
            level.setBlockAndUpdate(pos, body.get().defaultBlockState());
            CommonHooks.fireCropGrowPost(level, next, level.getBlockState(next));
        }
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return level.getBlockState(pos.relative(growthDirection)).isAir();
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        BlockPos at = pos;
        int age = Math.min(MAX_AGE, state.getValue(AGE) + 1);
        // Fixed one to three here; Minecraft's lets each plant choose the count, and tests each
        // target with that plant's own growth rule rather than plain air.
        int blocks = 1 + random.nextInt(3);
        for (int i = 0; i < blocks && level.isEmptyBlock(at.relative(growthDirection)); i++) {
            level.setBlockAndUpdate(at, body.get().defaultBlockState());
            at = at.relative(growthDirection);
            level.setBlockAndUpdate(at, state.setValue(AGE, age));
            age = Math.min(MAX_AGE, age + 1);
        }
    }
}
