/*
 * Hooks the return of QuestSystem.masteryPayout and asks TrialReward for an override on every
 * call, whatever the tier and band. When no override is given, the computed payout is kept.
 */
package com.quavilor.mixin;

import com.awakenedmod.awakened.core.quest.QuestSystem;
import com.quavilor.TrialReward;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the quest mastery payout with a pending trial override, if one is
 * set.
 */
@Mixin(value = QuestSystem.class, remap = false)
public abstract class MasteryPayoutMixin {

    @Inject(method = "masteryPayout(II)I", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void quavilor$trialShare(final int tier, final int band,
                                                      final CallbackInfoReturnable<Integer> cir) {
        try {
            final int drawn = TrialReward.takeOverride();
            // A negative value means no override, so the computed payout stands; 0 or more
            // replaces it, so 0 zeroes the payout.
            if (drawn >= 0) cir.setReturnValue(drawn);
        } catch (final Throwable ignored) {
        }
    }
}
