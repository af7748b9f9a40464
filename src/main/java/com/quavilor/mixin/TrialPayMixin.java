package com.quavilor.mixin;

import com.awakenedmod.awakened.core.data.QuestData;
import com.awakenedmod.awakened.core.quest.Quest;
import com.awakenedmod.awakened.core.quest.QuestSystem;
import com.quavilor.LevelTie;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Trial payouts on QuestSystem.
 *
 * <p>Everything here is a require-0 redirect/inject with a state gate read at
 * call time, so stock behaviour holds whenever the tie and the Trial Pool are
 * both off.
 */
@Mixin(value = QuestSystem.class, remap = false)
public abstract class TrialPayMixin
{
    /**
     * The tie: a trial's AP payout is granted as vanilla experience points instead,
     * clamped to 0..2^30-1. Tie off: the stock award.
     */
    @Redirect(method = "complete(Lnet/minecraft/server/level/ServerPlayer;Lcom/awakenedmod/awakened/core/quest/Quest;)V",
            at = @At(value = "INVOKE", target = "Lcom/awakenedmod/awakened/core/skill/SkillSystem;award(Lnet/minecraft/server/level/ServerPlayer;D)V"),
            require = 0)
    private static void quavilor$xp(ServerPlayer player, double xp)
    {
        // Integer.MAX_VALUE >> 1 is 1073741823. Clamping before the int cast keeps a huge payout
        // from wrapping, and negatives become 0. NaN casts to 0, and fractions truncate, so 12.9
        // gives 12.
        if (LevelTie.on())
            player.giveExperiencePoints((int) Math.max(0, Math.min(Integer.MAX_VALUE >> 1, xp)));
        else
            com.awakenedmod.awakened.core.skill.SkillSystem.award(player, xp);
    }

    /**
     * With the Trial Pool on, completed trials grant no items. Goal quests are
     * left alone.
     */
    @Inject(method = "grantItems(Lnet/minecraft/server/level/ServerPlayer;Lcom/awakenedmod/awakened/core/data/QuestData;Lcom/awakenedmod/awakened/core/quest/Quest;)V",
            at = @At("HEAD"), cancellable = true, require = 0)
    private static void quavilor$items(ServerPlayer player, QuestData data, Quest quest,
                                                 org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci)
    {
        try
        {
            // Cancelling at HEAD skips the whole grant, including any item payout. Goal quests
            // never reach the cancel, whatever the pool state.
            if (!quest.goal() && com.quavilor.trial.TrialPool.on())
                ci.cancel();
        }
        catch (Throwable ignored)
        {}
    }
}
