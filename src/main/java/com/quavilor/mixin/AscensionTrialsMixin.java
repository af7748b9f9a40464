/*
 * Registers this mod's trial quests right after AwakenedQuests.registerAll returns, once the
 * library's own quests are in place.
 */
package com.quavilor.mixin;

import com.awakenedmod.awakened.content.AwakenedQuests;
import com.quavilor.trial.AscensionTrials;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AwakenedQuests.class, remap = false)
public abstract class AscensionTrialsMixin {

    @Inject(method = "registerAll", at = @At("RETURN"), remap = false, require = 0)
    private static void quavilor$registerOurs(final CallbackInfo ci) {
        // Errors from trial registration are swallowed rather than thrown out of registerAll.
        try {
            AscensionTrials.registerAll();
        } catch (final Throwable ignored) {
        }
    }
}
