/*
 * Rewrites the exhaustion argument at method head, so the player's exhaustion logic runs on
 * whatever Burdens.hunger returns.
 */
package com.quavilor.mixin;

import com.quavilor.Burdens;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Lets a server player's burdens change the amount passed to
 * {@code Player.causeFoodExhaustion}.
 */
@Mixin(value = Player.class, remap = false)
public abstract class HungerMixin {

    /**
     * With argsOnly and HEAD, the float parameter itself is replaced, so the whole method body
     * sees the new amount.
     */
    @ModifyVariable(method = "causeFoodExhaustion(F)V", at = @At("HEAD"), argsOnly = true, remap = false, require = 0)
    private float quavilor$ravenous(final float amount) {
        try {
            // Any Player that is not a server player keeps the amount as passed.
            if (!((Object) this instanceof ServerPlayer player)) return amount;
            return Burdens.hunger(player, amount);
        } catch (final Throwable ignored) {
            // Exhaustion stays unchanged.
            return amount;
        }
    }
}
