/*
 * While LevelTie.on() is true, both SkillFormula methods are answered before their bodies run.
 * pointsForLevel comes from LevelTie.pointsFor with the per-level and maximum values, and
 * xpForNext is the constant LevelTie.BAR for every level. With it off, both run unchanged.
 */
package com.quavilor.mixin;

import com.awakenedmod.awakened.core.skill.SkillFormula;
import com.quavilor.LevelTie;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * With Level Tie on, skill points per level come from {@link LevelTie} and
 * every level needs a flat 100 XP.
 */
@Mixin(value = SkillFormula.class, remap = false)
public abstract class SkillFormulaMixin {

    @Inject(method = "pointsForLevel(I)I", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void quavilor$points(final int level, final CallbackInfoReturnable<Integer> cir) {
        try {
            if (LevelTie.on()) {
                // The per-level rate and cap are read on each call, so nothing is cached here.
                cir.setReturnValue(LevelTie.pointsFor(level, LevelTie.perLevel(), LevelTie.maxPoints()));
            }
        } catch (final Throwable ignored) {
        }
    }

    @Inject(method = "xpForNext(I)D", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void quavilor$bar(final int level, final CallbackInfoReturnable<Double> cir) {
        try {
            if (LevelTie.on()) cir.setReturnValue(LevelTie.BAR);
        } catch (final Throwable ignored) {
        }
    }
}
