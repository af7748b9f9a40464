/*
 * Runs at the head of PowerData.setStamina, before the value changes, so self.stamina() still
 * returns the previous value and StaminaTraining sees both. Every call is reported, including ones
 * that raise or keep stamina.
 */
package com.quavilor.mixin;

import com.awakenedmod.awakened.core.data.PowerData;
import com.quavilor.StaminaTraining;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports each stamina change, old and new value, to {@link StaminaTraining}. */
@Mixin(value = PowerData.class, remap = false)
public abstract class StaminaUseMixin {

    @Inject(method = "setStamina(F)V", at = @At("HEAD"), remap = false, require = 0)
    private void quavilor$spent(final float value, final CallbackInfo ci) {
        // Errors from StaminaTraining are swallowed so the stamina is still set.
        try {
            final PowerData self = (PowerData) (Object) this;
            StaminaTraining.onSet(self, self.stamina(), value);
        } catch (final Throwable ignored) {
        }
    }
}
