/*
 * Sculk shrieker trial hooks: a block break is credited only when the broken state is a shrieker
 * with CAN_SUMMON set, and a SHRIEK game event is credited to the server player that caused it.
 */
package com.quavilor.trial;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.SculkShriekerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.VanillaGameEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Sculk shrieker trial progress: breaking a shrieker that can summon a warden, and a player setting one
 * off. Both handlers swallow any failure.
 */
public final class SkillEvents {
    private SkillEvents() {
    }

    /**
     * A null state, another block, or a null CAN_SUMMON value all give false.
     */
    static boolean naturalShrieker(BlockState s) {
        return s != null && s.getBlock() instanceof SculkShriekerBlock
                && Boolean.TRUE.equals(s.getValue(SculkShriekerBlock.CAN_SUMMON));
    }

    /**
     * LOWEST priority runs after other handlers, so their cancellations are already visible here.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreak(BlockEvent.BreakEvent e) {
        try {
            // Fake players and non-server players never earn credit.
            if (e.isCanceled() || !(e.getPlayer() instanceof ServerPlayer p) || p instanceof FakePlayer) {
                return;
            }
            if (naturalShrieker(e.getState())) {
                AscensionTrials.shriekerBroken(p);
            }
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public static void onGameEvent(VanillaGameEvent e) {
        try {
            // Compares the unwrapped GameEvent values, so every other vanilla game event returns
            // here.
            if (e.getVanillaEvent().value() != GameEvent.SHRIEK.value()) {
                return;
            }
            Entity src;
            // When getCause throws, the context's source entity is used instead.
            try {
                src = e.getCause();
            } catch (Throwable ignored) {
                src = e.getContext().sourceEntity();
            }
            if (src instanceof ServerPlayer p) {
                AscensionTrials.shriekerSetOff(p);
            }
        } catch (Throwable ignored) {
        }
    }
}
