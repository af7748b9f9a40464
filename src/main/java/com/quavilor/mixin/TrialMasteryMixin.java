package com.quavilor.mixin;

import com.awakenedmod.awakened.core.data.AwakenedAttachments;
import com.awakenedmod.awakened.core.data.QuestData;
import com.awakenedmod.awakened.core.quest.Quest;
import com.awakenedmod.awakened.core.quest.QuestBoard;
import com.quavilor.LevelTie;
import com.quavilor.StatTraining;
import com.quavilor.TrialReward;
import com.quavilor.trial.TrialPool;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks trial completion at QuestBoard.onCompleted: under the level tie or the
 * trial pool a completed trial's claimed marks are cleared, then the trial reward
 * and the stat training are applied. Each step swallows its own faults.
 */
@Mixin(value = QuestBoard.class, remap = false)
public abstract class TrialMasteryMixin
{
    /**
     * This runs at HEAD, before vanilla's completion logic, so this trial's claimed marks are
     * already gone when the rest of onCompleted runs.
     */
    @Inject(method = "onCompleted(Lnet/minecraft/server/level/ServerPlayer;Lcom/awakenedmod/awakened/core/quest/Quest;)V",
            at = @At("HEAD"), require = 0)
    private static void quavilor$markTrial(ServerPlayer player, Quest quest, CallbackInfo ci)
    {
        try
        {
            // Trials (not goals) drop their claimed ids under the tie or the pool.
            if (!quest.goal() && (LevelTie.on() || TrialPool.on()))
            {
                QuestData data = AwakenedAttachments.quests(player);
                String id = quest.id();
                // Both calls match only this quest's id, so claimed marks for every other id stay.
                data.pruneUnknownXpClaimed(id::equals);
                data.clearClaimedMatching(id::equals);
            }
        }
        catch (Throwable ignored)
        {
            // safe: fall through with the prior behaviour
        }
        // Each step has its own try. A fault while clearing marks does not skip the reward, and a
        // reward fault does not skip the training.
        try
        {
            TrialReward.serverCompleting(player, quest);
        }
        catch (Throwable ignored)
        {}
        try
        {
            StatTraining.trialCompleted(player, quest);
        }
        catch (Throwable ignored)
        {}
    }
}
