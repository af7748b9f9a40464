package com.quavilor.mixin;

import com.quavilor.Config;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When {@link Config#LIFT_HEALTH_CAP} is on, removes the upper clamp on
 * {@code Max Health}, keeping a floor of 1 and turning NaN into 1.
 */
@Mixin(value = RangedAttribute.class, remap = false)
public abstract class MaxHealthCapMixin {

    @Inject(method = "sanitizeValue(D)D", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void quavilor$liftHealthCap(final double value, final CallbackInfoReturnable<Double> cir) {
        try {
            // Compares by identity with the registered Max Health attribute, so every other ranged
            // attribute keeps its clamp.
            if (Config.LIFT_HEALTH_CAP.get() && (Object) this == Attributes.MAX_HEALTH.value()) {
                // Cancelling at HEAD skips the attribute's own clamp. For example, 2048 stays
                // 2048, 0.5 becomes 1, and NaN becomes 1.
                cir.setReturnValue(Double.isNaN(value) ? 1.0 : Math.max(1.0, value));
            }
        } catch (final Throwable ignored) {
            // Falls back to the attribute's own clamp.
        }
    }
}
