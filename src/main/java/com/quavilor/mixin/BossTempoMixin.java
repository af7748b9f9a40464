/*
 * Lets BossFury, given the scheduler's own boss, slow the tempo MoveScheduler reports and set the
 * cooldown each move receives when start runs.
 */
package com.quavilor.mixin;

import com.awakenedmod.awakened.content.entity.boss.AwakenedBossEntity;
import com.awakenedmod.awakened.content.entity.boss.BossMove;
import com.awakenedmod.awakened.content.entity.boss.MoveScheduler;
import com.quavilor.BossFury;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Scales a boss's move tempo and move cooldowns through {@link BossFury}.
 */
@Mixin(value = MoveScheduler.class, remap = false)
public abstract class BossTempoMixin {

    @Shadow
    @Final
    private AwakenedBossEntity boss;

    @Inject(method = "tempo()F", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void quavilor$phaseTempo(final CallbackInfoReturnable<Float> cir) {
        final float tempo = BossFury.tempo(this.boss);
        // Only factors below 1 are applied, so fury can slow the tempo but never speed it up: a
        // factor of 0.5 turns a tempo of 2 into 1, while 1.5 is ignored.
        if (tempo < 1.0F) cir.setReturnValue(cir.getReturnValue() * tempo);
    }

    /**
     * {@code BossMove.cooldownTicks}, as read when a move starts, adjusted for
     * the boss's fury.
     */
    @Redirect(method = "start",
            at = @At(value = "INVOKE", target = "Lcom/awakenedmod/awakened/content/entity/boss/BossMove;cooldownTicks()I"),
            remap = false, require = 0)
    private int quavilor$phaseCooldown(final BossMove<?> move) {
        // Every cooldownTicks call inside start goes through here, and BossFury gets the move's
        // own value to adjust.
        return BossFury.cooldown(this.boss, move.cooldownTicks());
    }
}
