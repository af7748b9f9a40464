/*
 * Mixin that passes the float returned by the Regenerator bleed heal through
 * RegeneratorBonds.bleedHeal, so bond scaling is applied on top of the base heal.
 */
package com.quavilor.mixin;

import com.awakenedmod.awakened.content.regenerator.Bleed;
import com.quavilor.adamantium.RegeneratorBonds;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Bond 4: the heal a bleed tick gives its Regenerator scales with max health ({@code regenBleedHeal}). */
@Mixin(value = Bleed.class, remap = false)
public abstract class BleedHealMixin {

    /**
     * Injecting at RETURN with cancellable set is what lets setReturnValue replace the result, and
     * require = 0 lets the game load without error if the target method is not found.
     */
    @Inject(method = "heal", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void quavilor$bondHeal(final ServerPlayer source, final int stacks, final CallbackInfoReturnable<Float> cir) {
        // The heal that heal() already computed goes into bleedHeal as input; the stacks argument
        // is not read here.
        cir.setReturnValue(RegeneratorBonds.bleedHeal(source, cir.getReturnValue()));
    }
}
