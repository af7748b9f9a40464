// Stand-in for Minecraft's StemBlock: a stem that ages 0..7, then grows its fruit beside it and becomes attached.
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

public class StemBlock extends BushBlock implements BonemealableBlock {
    public static final int MAX_AGE = 7;
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;
    private static final Direction[] SIDES = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
    private final java.util.function.Supplier<Block> fruit;
    private final java.util.function.Supplier<Block> attachedStem;

    public StemBlock(java.util.function.Supplier<Block> fruit, java.util.function.Supplier<Block> attachedStem,
                     BlockBehaviour.Properties properties) {
        super(properties);
        this.fruit = fruit;
        this.attachedStem = attachedStem;
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, LevelReader level, BlockPos pos) {
        return state.getBlock() instanceof FarmBlock;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Fixed one-in-four chance and no light check here, unlike Minecraft, which needs light
        // level 9 and weighs nearby farmland.
        if (!CommonHooks.canCropGrow(level, pos, state, random.nextInt(4) == 0)) return;
        int age = state.getValue(AGE);
        if (age < MAX_AGE) {
            level.setBlock(pos, state.setValue(AGE, age + 1), 2);
        } else {
            BlockPos spot = pos.relative(SIDES[random.nextInt(SIDES.length)]);
            BlockState ground = level.getBlockState(spot.below());
            if (!level.isEmptyBlock(spot) || ground.isAir()) return;
            level.setBlockAndUpdate(spot, fruit.get().defaultBlockState());
            // The attached stem keeps its default facing here, unlike Minecraft, which turns it
            // toward the new fruit.
            level.setBlockAndUpdate(pos, attachedStem.get().defaultBlockState());
        }
        CommonHooks.fireCropGrowPost(level, pos, state);
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return state.getValue(AGE) < MAX_AGE;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        int age = Math.min(MAX_AGE, state.getValue(AGE) + 2 + random.nextInt(4));
        // Reaching age 7 grows no fruit here; Minecraft then runs a random tick.
        level.setBlock(pos, state.setValue(AGE, age), 2);
    }
}
