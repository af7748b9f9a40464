/*
 * Cancels SkillSystem.award at its head whenever LevelTie.on() is true, so the amount is dropped
 * for every player; when it is off, the award runs unchanged.
 */
package com.quavilor.mixin;

import com.awakenedmod.awakened.core.skill.SkillSystem;
import com.quavilor.LevelTie;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * With Level Tie on, character XP is no longer awarded.
 */
@Mixin(value = SkillSystem.class, remap = false)
public abstract class SkillXpMixin {

    @Inject(method = "award(Lnet/minecraft/server/level/ServerPlayer;D)V",
            at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void quavilor$noCharacterXp(final ServerPlayer player, final double amount,
                                                         final CallbackInfo ci) {
        // The switch is read on each award, so turning Level Tie on or off applies from the next
        // award.
        if (LevelTie.on()) ci.cancel();
    }
}
