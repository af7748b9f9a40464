/*
 * Opens the spawner screen when the main hand is empty. It cancels the right-click on both sides
 * with a SUCCESS result and, on the server, sends the state through SpawnerNetwork.openScreen.
 */
package com.quavilor.spawner;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The bare-hand route to the spawner screen: right-clicking a placed Cordon Spawner
 * with an empty main hand cancels the rest of the interaction and opens the screen
 * through {@code SpawnerNetwork.openScreen}.
 */
public final class SpawnerEvents {

    private SpawnerEvents() { }

    /**
     * HIGHEST priority runs this check before listeners at lower priorities.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        try {
            Player player = event.getEntity();
            // Off-hand and item-holding clicks return here, so upgrade items still reach the
            // block's useItemOn.
            if (event.getHand() != InteractionHand.MAIN_HAND || !player.getMainHandItem().isEmpty()) return;
            if (!(event.getLevel().getBlockState(event.getPos()).getBlock() instanceof CordonSpawnerBlock)) return;
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);

            // On the client the event is only cancelled. The server sends the state packet.
            if (player instanceof ServerPlayer sp) {
                CordonSpawnerBlockEntity spawner = CordonSpawnerBlock.at(sp.level(), event.getPos());
                if (spawner != null) {
                    SpawnerNetwork.openScreen(sp, event.getPos(), spawner);
                } else {
                    // Shown when the block is a Cordon Spawner but at finds no matching block
                    // entity there.
                    sp.displayClientMessage(Component.literal(
                                    "This spawner has lost its data; break and place it again.")
                            .withStyle(ChatFormatting.RED), true);
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
