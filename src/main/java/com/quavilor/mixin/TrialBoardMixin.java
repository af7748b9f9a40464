package com.quavilor.mixin;

import com.awakenedmod.awakened.core.quest.QuestBoard;
import com.quavilor.trial.TrialBoard;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Trial-board slot count + rerolls. The slot-count literal inside QuestBoard is
 * widened to {@link TrialBoard#slots()}.
 *
 * <p>With unlimited rerolls the pool is refilled around every roll; otherwise the
 * post-completion {@code refillRerolls} is redirected to the rule-aware
 * {@code TrialBoard.afterTrial}.
 *
 * <p>Every target is {@code require = 0}, and each hook swallows its own faults so
 * vanilla behaviour stands.
 */
@Mixin(value = QuestBoard.class, remap = false)
public abstract class TrialBoardMixin
{
    /** The slot-count literal in ensure/board/reroll/boardIds. */
    @ModifyConstant(method = {"ensure", "board", "reroll", "boardIds"},
            constant = @Constant(intValue = 4), require = 0)
    private static int quavilor$slots(int original)
    {
        // Every int literal 4 in these four methods is replaced, not only the slot count. The
        // value is read each time the method runs, so it follows the current TrialBoard setting.
        return TrialBoard.slots();
    }

    /** Unlimited rerolls: refill before the roll so the spend never empties the pool. */
    @Inject(method = "reroll", at = @At("HEAD"), require = 0)
    private static void quavilor$rerollFree(net.minecraft.server.level.ServerPlayer player,
                                                      int slot, org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Boolean> cir)
    {
        try
        {
            // Refilling at HEAD means the reroll's own spend comes out of a full pool, so an
            // unlimited player can never run out mid-roll.
            if (TrialBoard.unlimitedRerolls())
                com.awakenedmod.awakened.core.data.AwakenedAttachments.quests(player).refillRerolls();
        }
        catch (Throwable ignored)
        {}
    }

    /** After the roll: refill again when unlimited, and let the trial pool keep
     *  its picks on the board. */
    @Inject(method = "reroll", at = @At("RETURN"), require = 0)
    private static void quavilor$rerollRefill(net.minecraft.server.level.ServerPlayer player,
                                                        int slot, org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Boolean> cir)
    {
        try
        {
            // Refilled again at RETURN so the count left after the spend reads full.
            if (TrialBoard.unlimitedRerolls())
                com.awakenedmod.awakened.core.data.AwakenedAttachments.quests(player).refillRerolls();
            // keep runs after vanilla has rolled, so it sees the board as rerolled.
            if (com.quavilor.trial.TrialPool.on())
                com.quavilor.trial.TrialPool.keep(player);
        }
        catch (Throwable ignored)
        {}
    }

    /** A pin the trial board handles itself is reported as done and skips
     *  vanilla's pin. */
    @Inject(method = "pin", at = @At("HEAD"), cancellable = true, require = 0)
    private static void quavilor$pin(net.minecraft.server.level.ServerPlayer player, String id,
                                               org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Boolean> cir)
    {
        try
        {
            // Only a true result cancels the call. A false result lets vanilla's pin run as usual.
            if (com.quavilor.trial.TrialBoard.pin(player, id))
                cir.setReturnValue(Boolean.TRUE);
        }
        catch (Throwable ignored)
        {
            // safe: fall through to vanilla pin on any mixin/board fault
        }
    }

    /** The post-trial refill: redirected to the rule-aware balance. The catch keeps
     *  vanilla behaviour (a full refill) on any fault. */
    @Redirect(method = "onCompleted(Lnet/minecraft/server/level/ServerPlayer;Lcom/awakenedmod/awakened/core/quest/Quest;)V",
            at = @At(value = "INVOKE", target = "Lcom/awakenedmod/awakened/core/data/QuestData;refillRerolls()V"),
            require = 0)
    private static void quavilor$oneBack(
            com.awakenedmod.awakened.core.data.QuestData quests)
    {
        try
        {
            // The unlimited check is read at completion time, so toggling it takes effect on the
            // next completed trial.
            if (com.quavilor.trial.TrialBoard.unlimitedRerolls())
            {
                // Unlimited rerolls: keep the vanilla full refill.
                quests.refillRerolls();
                return;
            }
            // afterTrial receives the current count, the per-trial grant and the cap. Its result
            // replaces the count, and setRerolls's own literal 3 is widened by TrialSlotsMixin.
            quests.setRerolls(com.quavilor.trial.TrialBoard.afterTrial(
                    quests.rerolls(),
                    com.quavilor.trial.TrialBoard.rerollsPerTrial(),
                    com.quavilor.trial.TrialBoard.maxRerolls()));
        }
        catch (Throwable ignored)
        {
            // A fault in any TrialBoard call above lands here and falls back to the full vanilla
            // refill.
            quests.refillRerolls();
        }
    }
}
