/*
 * Hooks the return of MasteryScaling.abilityPower so a server player's ability power gains the
 * bonus BonusStat computes from their applied Ability Power points, then optional charm scaling.
 */
package com.quavilor.mixin;

import com.awakenedmod.awakened.core.progression.MasteryScaling;
import com.quavilor.BonusStat;
import com.quavilor.CharmScaling;
import com.quavilor.Progression;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds the permanent Ability Power bonus, and the charm scaling when enabled,
 * to {@code MasteryScaling.abilityPower}.
 */
@Mixin(value = MasteryScaling.class, remap = false)
public abstract class AbilityPowerMixin {

    @Inject(method = "abilityPower", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void quavilor$addPermanentBonus(final ServerPlayer player,
            final CallbackInfoReturnable<Float> cir) {
        // The return value is replaced only at the end, so any exception leaves the library's
        // value.
        try {
            // The bonus is added before charm scaling, so charms act on the sum: a library value
            // of 10 with a bonus of 2 hands 12 to CharmScaling.
            float power = cir.getReturnValue()
                    + BonusStat.ABILITY_POWER.bonus(Progression.applied(player, BonusStat.ABILITY_POWER));
            if (CharmScaling.enabled()) power = CharmScaling.applyToAbilityPower(player, power);
            cir.setReturnValue(power);
        } catch (final Throwable ignored) {
        }
    }
}
