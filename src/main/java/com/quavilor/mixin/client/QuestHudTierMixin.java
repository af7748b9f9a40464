package com.quavilor.mixin.client;

import com.awakenedmod.awakened.client.QuestHud;
import com.awakenedmod.awakened.client.screen.GuiPanels;
import com.awakenedmod.awakened.core.quest.Quest;
import com.awakenedmod.awakened.core.quest.QuestTier;
import com.quavilor.client.TierStyle;
import com.quavilor.trial.AscensionTrials;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The HUD pin draws an Ascension tier chip for trials whose rule tier is above 3;
 * every other quest keeps the stock chip.
 *
 * <p>The quest is captured at its {@code tier()} call in draw and read at the chip
 * call. Each target is {@code require = 0}, and any fault costs only the stock
 * chip.
 */
@Mixin(value = QuestHud.class, remap = false)
public abstract class QuestHudTierMixin
{
    /** The quest of the current draw call, captured for the chip intercept. */
    @Unique
    private static Quest quavilor$current;

    /** Anchor: note the quest, return its tier unchanged. */
    @Redirect(method = "draw", require = 0, at = @At(value = "INVOKE",
            target = "Lcom/awakenedmod/awakened/core/quest/Quest;tier()Lcom/awakenedmod/awakened/core/quest/QuestTier;"))
    private static QuestTier quavilor$tier(Quest quest)
    {
        // The static field keeps the last quest whose tier() ran in draw. The chip handler reads
        // it, so tier() must run before chip for the same quest. The field is never cleared, so a
        // later draw can see an earlier quest.
        quavilor$current = quest;
        return quest.tier();
    }

    /** The chip: ours for tiers above 3, the stock chip otherwise or on any fault. */
    @Redirect(method = "draw", require = 0, at = @At(value = "INVOKE",
            target = "Lcom/awakenedmod/awakened/client/screen/GuiPanels;chip(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;IIIILjava/lang/String;IZ)V"))
    private static void quavilor$chip(GuiGraphics g, Font font, int x, int y, int cw, int ch,
                                                 String label, int rarityColor, boolean pin)
    {
        int tier = 0;
        try
        {
            // Only rule tiers above 3 get the Ascension chip.
            AscensionTrials.Rule rule =
                    quavilor$current == null ? null
                            : AscensionTrials.rule(quavilor$current.id());
            // A missing rule, or a rule tier of 1 to 3, maps to 0, and 0 means the stock chip.
            tier = rule != null && rule.tier() > 3 ? rule.tier() : 0;
        }
        catch (Throwable ignored) {}

        // This is also reached when the rule lookup threw, since tier stays 0.
        if (tier <= 0)
        {
            GuiPanels.chip(g, font, x, y, cw, ch, label, rarityColor, pin);
            return;
        }

        try
        {
            // TierStyle receives only the tier. The label, rarity colour and pin flag are used
            // only by the stock fallback.
            TierStyle.chip(g, font, x, y, cw, ch, tier);
        }
        catch (Throwable t)
        {
            // Fall back to the stock chip.
            GuiPanels.chip(g, font, x, y, cw, ch, label, rarityColor, pin);
        }
    }
}
