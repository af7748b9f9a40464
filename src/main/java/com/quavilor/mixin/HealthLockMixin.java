package com.quavilor.mixin;

import com.quavilor.Burdens;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Refuses any rise in health for a living server player whose burdens lock
 * healing.
 */
@Mixin(value = LivingEntity.class, remap = false)
public abstract class HealthLockMixin {

    @Inject(method = "setHealth(F)V", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void quavilor$noHealing(final float next, final CallbackInfo ci) {
        try {
            // Other entities, dead players and players that have not ticked yet are left alone, so
            // health set before the first tick always passes.
            if (!((Object) this instanceof ServerPlayer player) || !player.isAlive()
                    || player.tickCount <= 0) return;
            final float current = player.getHealth();
            // Only an increase in health is refused.
            if (current > 0.0F && next > current && Burdens.healLocked(player)) ci.cancel();
        } catch (final Throwable ignored) {
        }
    }
}
