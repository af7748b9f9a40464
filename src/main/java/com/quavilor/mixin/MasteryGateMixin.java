package com.quavilor.mixin;

import com.awakenedmod.awakened.core.data.MasteryData;
import com.awakenedmod.awakened.core.data.PowerData;
import com.awakenedmod.awakened.core.progression.MasterySystem;
import com.quavilor.MasteryGate;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies {@link MasteryGate} to {@code MasterySystem.applyProgress}: progress
 * is cancelled while the gate blocks the player, and a level-up at the gate's
 * stopping level is held there with its progress reset.
 */
@Mixin(value = MasterySystem.class, remap = false)
public abstract class MasteryGateMixin {

    /** Cancels mastery progress while the gate blocks the player. */
    @Inject(method = "applyProgress(Lnet/minecraft/server/level/ServerPlayer;Lcom/awakenedmod/awakened/core/data/PowerData;D)V",
            at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void quavilor$gate(final ServerPlayer player, final PowerData data,
                                                final double xp, final CallbackInfo ci) {
        // Cancelling at HEAD skips the whole method, including the level-up redirect below.
        // Exceptions from MasteryGate are not caught.
        if (MasteryGate.blocks(player)) ci.cancel();
    }

    /**
     * Holds the level instead of levelling up when the gate stops at it;
     * otherwise levels up as usual.
     */
    @Redirect(method = "applyProgress(Lnet/minecraft/server/level/ServerPlayer;Lcom/awakenedmod/awakened/core/data/PowerData;D)V",
            at = @At(value = "INVOKE", target = "Lcom/awakenedmod/awakened/core/data/MasteryData;levelUp(D)V"),
            remap = false, require = 0)
    private static void quavilor$stopAtUnlock(final MasteryData data, final double overflow,
                                                     final ServerPlayer player, final PowerData p, final double xp) {
        // At the stopping level L, the result is level L with progress 0.0, and the overflow is
        // dropped. At any other level the library levels up with the full overflow. The trailing
        // parameters receive applyProgress's own arguments and are not read.
        if (MasteryGate.stopsAt(data.level())) data.set(data.level(), 0.0);
        else data.levelUp(overflow);
    }
}
