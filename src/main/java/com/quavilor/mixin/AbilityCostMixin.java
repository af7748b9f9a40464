package com.quavilor.mixin;

import com.awakenedmod.awakened.client.ClientPowerState;
import com.awakenedmod.awakened.core.power.Ability;
import com.awakenedmod.awakened.core.stamina.StaminaSystem;
import com.quavilor.AscensionAttachments;
import com.quavilor.BonusStat;
import com.quavilor.Burdens;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Raises an ability's cost while the player carries the Ability Power burden.
 *
 * <p>{@link Ability#effectiveCost} is scaled on the server against the player's
 * stamina pool; {@link Ability#shownCost} is scaled the same way on the client
 * against the client's copy of the pool.
 */
@Mixin(value = Ability.class, remap = false)
public abstract class AbilityCostMixin {

    /**
     * Runs at RETURN, so the library computes its cost first and only that result is scaled. With
     * require = 0, a missing target is skipped instead of failing the load.
     */
    @Inject(method = "effectiveCost(Lnet/minecraft/server/level/ServerPlayer;)F",
            at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void quavilor$overdrawn(final ServerPlayer player,
                                              final CallbackInfoReturnable<Float> cir) {
        // Any failure leaves the library's cost in place.
        try {
            // A null player or one without the burden keeps the library's cost.
            if (player == null || !Burdens.carries(player, BonusStat.ABILITY_POWER)) return;
            cir.setReturnValue(Burdens.overdrawnCost(cir.getReturnValue(),
                    StaminaSystem.max(player), ((Ability) (Object) this).unlockLevel()));
        } catch (final Throwable ignored) {
            // The cost stays unchanged.
        }
    }

    /**
     * The cost shown to the local player, scaled against the client's copy of
     * the stamina pool.
     */
    @Inject(method = "shownCost(Lnet/minecraft/world/entity/player/Player;)F",
            at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void quavilor$overdrawnShown(final Player player,
                                                   final CallbackInfoReturnable<Float> cir) {
        try {
            // Only client-side players are handled here.
            if (player == null || player instanceof ServerPlayer) return;
            // The client checks the switch and the burden attachment itself, because
            // Burdens.carries takes a ServerPlayer.
            if (!Burdens.enabled()) return;
            if (!Burdens.has(player.getData(AscensionAttachments.BURDENS), BonusStat.ABILITY_POWER)) return;
            // The shown cost matches the server's cost only while this copy of the pool matches
            // the server's pool.
            final float pool = ClientPowerState.get().staminaMax();
            cir.setReturnValue(Burdens.overdrawnCost(cir.getReturnValue(),
                    pool, ((Ability) (Object) this).unlockLevel()));
        } catch (final Throwable ignored) {
            // The cost stays unchanged.
        }
    }
}
