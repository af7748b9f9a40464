package com.quavilor.mixin.client;

import com.awakenedmod.awakened.client.ClientPowerState;
import com.awakenedmod.awakened.client.screen.card.faces.TrialsFace;
import com.awakenedmod.awakened.core.quest.Quest;
import com.quavilor.Config;
import com.quavilor.MasteryGate;
import com.quavilor.Progression;
import com.quavilor.TrialReward;
import com.quavilor.client.TrialPoolView;
import com.quavilor.trial.AscensionTrials;
import com.quavilor.trial.TrialLoot;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Rewrites a trial's reward line on the quest card: the mastery share, derived from the player's
 * current mastery level, is annotated or replaced by the Minecraft XP it grants, and in pool mode
 * the fixed reward items are replaced by the picked pool stack.
 */
@Mixin(value = TrialsFace.class, remap = false)
public abstract class TrialsFaceMixin {

    /**
     * Marks the mastery amount for a non-goal trial before the reward line is built.
     */
    @Inject(
        method = "rewardLine(Lcom/awakenedmod/awakened/core/quest/Quest;Lcom/awakenedmod/awakened/client/ClientPowerState$QuestView;)Lnet/minecraft/network/chat/Component;",
        at = @At("HEAD"), remap = false, require = 0)
    private static void quavilor$beginTrialLine(Quest quest, ClientPowerState.QuestView view, CallbackInfoReturnable<Component> cir) {
        // Any failure is swallowed so the card still draws; the engine's line is then left as it
        // is.
        try {
            if (!quest.goal() && TrialReward.enabled()) {
                // The mark is set at HEAD so it is in place while the engine builds the line; the
                // RETURN hook clears it.
                TrialReward.mark(TrialReward.amountFor(ClientPowerState.get().masteryLevel()));
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Clears the mark, applies the pool rewrite, and then annotates or replaces the mastery share
     * in the reward line.
     */
    @Inject(method = "rewardLine(Lcom/awakenedmod/awakened/core/quest/Quest;Lcom/awakenedmod/awakened/client/ClientPowerState$QuestView;)Lnet/minecraft/network/chat/Component;",
        at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void quavilor$endTrialLine(Quest quest, ClientPowerState.QuestView view, CallbackInfoReturnable<Component> cir) {
        try {
        // Clearing comes before any early return, so the mark never outlives this line, goal
        // quests included.
        TrialReward.clear();
        if (!quest.goal()) {
            // The pool rewrite runs first, so the mastery search below reads the line it returned.
            quavilor$poolLine(quest, cir);
        }
        if (quest.goal() || !TrialReward.enabled()) return;
        int share = TrialReward.amountFor(ClientPowerState.get().masteryLevel());
        // This must format the same key with the same share as the engine, or indexOf finds
        // nothing and the XP branch appends instead.
        String part = Component.translatable("awakened.screen.quest_reward_mastery", share).getString();
        String line = cir.getReturnValue().getString();
        int at = line.indexOf(part);
        int rawLevel = ClientPowerState.get().masteryLevel();
        // A zero share past the unlock level would read as "+0", so the XP figure replaces it.
        if (at >= 0 && share == 0 && MasteryGate.enabled() && rawLevel >= Progression.unlockLevel()) {
            // A zero mastery share past the unlock level: show the Minecraft XP granted instead.
            int points = TrialLoot.xpFor(rawLevel, Config.TRIAL_XP_PER_MASTERY.get()
                    * TrialLoot.xpTimes(AscensionTrials.displayTier(quest)), 0);
            // In pool mode, drop the "+ loot" suffix.
            String shown = TrialPoolView.poolMode() ? "+%,d XP" : "+%,d XP + loot";
            // Only the mastery part is swapped; the text before and after it is kept.
            String rewritten = line.substring(0, at)
                + String.format(java.util.Locale.ROOT, shown, points)
                + line.substring(at + part.length());
            cir.setReturnValue(Component.literal(rewritten));
        } else if (at < 0 && MasteryGate.enabled() && rawLevel >= Progression.unlockLevel()) {
            // The line has no mastery part, so append the XP granted.
            int points = TrialLoot.xpFor(rawLevel, Config.TRIAL_XP_PER_MASTERY.get()
                    * TrialLoot.xpTimes(AscensionTrials.displayTier(quest)), 0);
            cir.setReturnValue(Component.literal(line + String.format(java.util.Locale.ROOT, ", +%,d Minecraft XP", points)));
        } else if (at >= 0) {
            // Worked example: a fraction of 0.25 gives 25.0, within 0.05 of 25, so " (25% of a
            // level)"; 0.1234 gives " (12.3% of a level)".
            double pct = TrialReward.fractionFor(ClientPowerState.get().masteryLevel()) * 100.0;
            String suffix = String.format(java.util.Locale.ROOT,
                Math.abs(pct - Math.rint(pct)) < 0.05 ? " (%.0f%% of a level)" : " (%.1f%% of a level)", pct);
            // The suffix goes right after the mastery part, not at the end of the line.
            cir.setReturnValue(Component.literal(line.substring(0, at + part.length()) + suffix + line.substring(at + part.length())));
        }
        } catch (Throwable ignored) {}
    }

    /**
     * In pool mode, strips the quest's fixed reward labels from the line and appends the picked
     * pool stack.
     */
    @Unique
    private static void quavilor$poolLine(Quest quest, CallbackInfoReturnable<Component> cir) {
        try {
        if (!TrialPoolView.poolMode()) return;
        String line = cir.getReturnValue().getString();
        for (com.awakenedmod.awakened.core.quest.QuestReward reward : quest.rewards()) {
            String part = reward.label().getString();
            // An empty label would make ", " + part match every separator and strip them all.
            if (part.isEmpty()) continue;
            // Take the JOIN comma with the part so no dangling separator remains.
            if (line.contains(", " + part)) line = line.replace(", " + part, "");
            else if (line.contains(part + ", ")) line = line.replace(part + ", ", "");
            else line = line.replace(part, "");
        }
        // With no pool entry the labels stay stripped and nothing is appended.
        java.util.List<String[]> pool = TrialPoolView.entry(quest);
        if (pool != null && !pool.isEmpty()) {
            net.minecraft.world.item.ItemStack picked = TrialPoolView.stack(
                pool.get(com.quavilor.trial.TrialPool.pickedIn(pool)));
            if (!picked.isEmpty()) {
                String what = picked.getCount() + " x " + picked.getHoverName().getString();
                // If every label was removed the line ends in a colon, so the stack follows a
                // space: "Reward:" becomes "Reward: 3 x <name>".
                line = line.trim().endsWith(":") ? line.trim() + " " + what : line + ", " + what;
            }
        }
        // Set even when no stack was picked, so the stripped line replaces the engine's.
        cir.setReturnValue(Component.literal(line));
        } catch (Throwable ignored) {}
    }
}
