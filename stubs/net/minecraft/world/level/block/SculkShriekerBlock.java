// Stand-in for Minecraft's SculkShriekerBlock: a shrieker that, when placed by world generation, can summon a warden.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.gameevent.GameEvent;

public class SculkShriekerBlock extends Block {
    public static final BooleanProperty SHRIEKING = BlockStateProperties.SHRIEKING;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    public static final BooleanProperty CAN_SUMMON = BlockStateProperties.CAN_SUMMON;

    public SculkShriekerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(SHRIEKING, false).setValue(WATERLOGGED, false)
                .setValue(CAN_SUMMON, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SHRIEKING, WATERLOGGED, CAN_SUMMON);
    }

    /** A player stepping on it sets it off: the shriek game event, caused by that player. */
    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        // Fires on every step here; Minecraft's passes the player to the shrieker block entity,
        // which skips while SHRIEKING is set, raises warning levels and may summon a warden.
        if (!level.isClientSide() && entity instanceof ServerPlayer player) {
            level.gameEvent(GameEvent.SHRIEK, pos, GameEvent.Context.of(player));
        }
    }
}
