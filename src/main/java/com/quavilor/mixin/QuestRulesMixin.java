/*
 * Short-circuits two Quest checks at their head. A quest with an AscensionTrials rule has
 * unlockedFor decided by that rule and availableTo refused for powers in its notFor set. Otherwise
 * only the tier check on non-goal quests can lock a quest, and unset cases run the library's
 * check.
 */
package com.quavilor.mixin;

import com.awakenedmod.awakened.core.quest.Quest;
import com.quavilor.trial.AscensionTrials;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Band and suitability rules for trial quests; everything else passes through. */
@Mixin(value = Quest.class, remap = false)
public abstract class QuestRulesMixin {

    @Inject(method = "unlockedFor(I)Z", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void quavilor$band(final int level, final CallbackInfoReturnable<Boolean> cir) {
        try {
            final Quest self = (Quest) (Object) this;
            final String id = self.id();
            final AscensionTrials.Rule rule = AscensionTrials.rule(id);
            // Without a rule, tierAllowed gets a 1-based tier, the first QuestTier constant being
            // 1; a true answer leaves the library check to decide.
            if (rule != null) {
                // A trial rule settles the answer outright, true or false, so the tier check below
                // never applies to trial quests.
                cir.setReturnValue(AscensionTrials.unlockedFor(rule, id, level));
            } else if (!self.goal() && !AscensionTrials.tierAllowed(self.tier().ordinal() + 1, level)) {
                // Non-goal quests outside the allowed tiers for this level stay locked.
                cir.setReturnValue(Boolean.FALSE);
            }
        } catch (final Throwable ignored) {
        }
    }

    @Inject(method = "availableTo(Ljava/lang/String;)Z", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void quavilor$suits(final String power, final CallbackInfoReturnable<Boolean> cir) {
        try {
            final AscensionTrials.Rule rule = AscensionTrials.rule(((Quest) (Object) this).id());
            // A null power is never refused here, and a power absent from notFor falls through to
            // the library's check.
            if (rule != null && power != null && rule.notFor().contains(power)) {
                cir.setReturnValue(Boolean.FALSE);
            }
        } catch (final Throwable ignored) {
        }
    }
}
