// Stand-in for NeoForge's CropGrowEvent: a crop is about to grow a stage (Pre decides whether it may).
package net.neoforged.neoforge.event.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.BlockEvent;

public abstract class CropGrowEvent extends BlockEvent {
    protected CropGrowEvent(Level level, BlockPos pos, BlockState state) {
        super(level, pos, state);
    }

    public static class Pre extends CropGrowEvent {
        private Result result = Result.DEFAULT;

        public Pre(Level level, BlockPos pos, BlockState state) {
            super(level, pos, state);
        }

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        public enum Result {
            /** Grows regardless of the crop's own chance. */
            GROW,
            /** The crop's own rules decide. */
            DEFAULT,
            /** Does not grow. */
            DO_NOT_GROW
        }
    }

    public static class Post extends CropGrowEvent {
        private final BlockState originalState;

        public Post(Level level, BlockPos pos, BlockState original, BlockState state) {
            super(level, pos, state);
            this.originalState = original;
        }

        public BlockState getOriginalState() {
            return originalState;
        }
    }
}
