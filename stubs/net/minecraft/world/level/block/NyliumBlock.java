// Stand-in for Minecraft's NyliumBlock: nether fungus ground; bone meal sprouts roots on top.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class NyliumBlock extends Block implements BonemealableBlock {
    private final java.util.function.Supplier<Block> roots;

    public NyliumBlock(java.util.function.Supplier<Block> roots, BlockBehaviour.Properties properties) {
        super(properties);
        this.roots = roots;
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return level.getBlockState(pos.above()).isAir();
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // Only roots, and only straight above; Minecraft's spreads a patch of plants such as roots
        // and fungi over nearby nylium.
        if (level.isEmptyBlock(pos.above())) {
            level.setBlock(pos.above(), roots.get().defaultBlockState(), 3);
        }
    }
}
