package com.quavilor.mixin;

import com.awakenedmod.awakened.core.relic.RelicSystem;
import com.awakenedmod.awakened.core.skill.Stat;
import com.quavilor.CharmScaling;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * With charm scaling enabled, the relic stat bonus of a server player is zero,
 * except while {@link CharmScaling} reads the raw value.
 */
@Mixin(value = RelicSystem.class, remap = false)
public abstract class RelicBonusMixin {

    @Inject(method = "bonus(Lnet/minecraft/world/entity/player/Player;Lcom/awakenedmod/awakened/core/skill/Stat;)F",
            at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void quavilor$percent(final Player player, final Stat stat,
                                                   final CallbackInfoReturnable<Float> cir) {
        // Order matters: client-side players and the disabled case return first. After that, the
        // relic value reaches server players only through CharmScaling's raw reads.
        try {
            // Client-side players keep the library's values.
            if (!(player instanceof ServerPlayer) || !CharmScaling.enabled()) return;
            // Raw reads by CharmScaling get the library's value.
            if (CharmScaling.readingRaw()) return;
            // Every stat is zeroed, whichever stat was asked for.
            cir.setReturnValue(0.0F);
        } catch (final Throwable ignored) {
        }
    }
}
