/*
 * Wraps QuestDraw.draw. At its head the shared AscensionTrials.DRAWING flag is set to true, so
 * calls made while the draw runs see it set. At its return the flag is cleared before
 * AscensionTrials.maybeReplace may swap in a trial quest.
 */
package com.quavilor.mixin;

import com.awakenedmod.awakened.core.quest.Quest;
import com.awakenedmod.awakened.core.quest.QuestDraw;
import com.awakenedmod.awakened.core.quest.QuestTier;
import com.quavilor.trial.AscensionTrials;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Flags a quest draw while it runs, and lets {@link AscensionTrials} replace
 * the drawn quest.
 */
@Mixin(value = QuestDraw.class, remap = false)
public abstract class QuestDrawMixin {

    @Inject(method = "draw", at = @At("HEAD"), remap = false, require = 0)
    private static void quavilor$drawing(final ServerPlayer player, final QuestTier tier,
                                                   final Set<String> exclude,
                                                   final CallbackInfoReturnable<Quest> cir) {
        AscensionTrials.DRAWING.set(Boolean.TRUE);
    }

    @Inject(method = "draw", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void quavilor$drawn(final ServerPlayer player, final QuestTier tier,
                                                 final Set<String> exclude,
                                                 final CallbackInfoReturnable<Quest> cir) {
        // The flag is cleared first, so maybeReplace runs as if outside a draw.
        AscensionTrials.DRAWING.set(Boolean.FALSE);
        final Quest drawn = cir.getReturnValue();
        final Quest out = AscensionTrials.maybeReplace(player, drawn, exclude);
        // Compared by identity, so the result is replaced only when maybeReplace returns a
        // different object; handing back drawn leaves it as is.
        if (out != drawn) cir.setReturnValue(out);
    }
}
