/*
 * Hooks the returns of StaminaSystem.max and regenPerSecond for server players. Each adds the
 * BonusStat bonus for applied progression points, then, with charm scaling on, passes the sum
 * through CharmScaling.applyTo for the matching Stat. Regeneration finally passes through
 * Burdens.regen. Client-side players and any exception keep the library's value.
 */
package com.quavilor.mixin;

import com.awakenedmod.awakened.core.skill.Stat;
import com.awakenedmod.awakened.core.stamina.StaminaSystem;
import com.quavilor.BonusStat;
import com.quavilor.Burdens;
import com.quavilor.CharmScaling;
import com.quavilor.Progression;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Adds stamina bonuses: the permanent ones and the charms. */
@Mixin(value = StaminaSystem.class, remap = false)
public abstract class StaminaMixin {

    /**
     * This adjusted max is what AbilityCostMixin reads on the server when scaling an overdrawn
     * cost.
     */
    @Inject(method = "max", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void quavilor$addMaxStamina(final Player player, final CallbackInfoReturnable<Float> cir) {
        try {
            if (!(player instanceof ServerPlayer sp)) return;
            float m = cir.getReturnValue() + BonusStat.MAX_STAMINA.bonus(
                    Progression.applied(sp, BonusStat.MAX_STAMINA));
            if (CharmScaling.enabled()) m = CharmScaling.applyTo(sp, Stat.MAX_STAMINA, m);
            cir.setReturnValue(m);
        } catch (final Throwable ignored) {
        }
    }

    @Inject(method = "regenPerSecond", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void quavilor$addStaminaRegen(final Player player, final CallbackInfoReturnable<Float> cir) {
        try {
            if (!(player instanceof ServerPlayer sp)) return;
            float r = cir.getReturnValue() + BonusStat.STAMINA_REGEN.bonus(
                    Progression.applied(sp, BonusStat.STAMINA_REGEN));
            if (CharmScaling.enabled()) r = CharmScaling.applyTo(sp, Stat.STAMINA_REGEN, r);
            // Burdens.regen runs last, after charm scaling, so it sees the full value: with a
            // library rate of 1, a bonus of 0.5 and charms off, it receives 1.5.
            cir.setReturnValue(Burdens.regen(sp, r));
        } catch (final Throwable ignored) {
        }
    }
}
