package com.quavilor.mixin.client;

import com.awakenedmod.awakened.client.ClientPowerState;
import com.awakenedmod.awakened.client.screen.card.CardContext;
import com.awakenedmod.awakened.client.screen.card.CardGfx;
import com.awakenedmod.awakened.client.screen.card.faces.TrialsFace;
import com.awakenedmod.awakened.core.quest.Quest;
import com.quavilor.AscensionAttachments;
import com.quavilor.trial.TrialBoard;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Grows the Trials card to the synced slate size: the row count follows the
 * slate, and the bottom rule, the detail block and the second text line move down
 * by {@link #quavilor$extra()}. The reroll line shows the trial board's
 * cap, and extra pins count as pinned in each row.
 *
 * <p>Every injection is {@code require = 0}: a missed target leaves the stock card.
 */
@Mixin(value = TrialsFace.class, remap = false)
public abstract class TrialsBoardMixin
{
    /** The quest of the row being drawn, captured for the pinned check. */
    @Unique
    private static Quest quavilor$rowQuest;

    /**
     * This body never runs. Calls to it bind to TrialsFace's own detail method.
     */
    @Shadow
    private void detail(CardGfx g, CardContext ctx, Quest quest, Component line, int left, int top, int right)
    {}

    /** Rows shown: at least 4, more when the synced slate is larger. */
    @Unique
    private static int quavilor$slots()
    {
        try
        {
            // There are never fewer than 4 rows, so a smaller or empty slate keeps the stock
            // layout.
            return Math.max(4, ClientPowerState.get().questSlate().size());
        }
        catch (Throwable t)
        {
            // A fault falls back to the stock 4 rows and no extra height.
            return 4;
        }
    }

    /** Board growth in pixels: 20 per row past 4. */
    @Unique
    private static int quavilor$extra()
    {
        // For example, 6 slots gives (6 - 4) * 20 = 40 px, and 4 or fewer gives 0.
        return (quavilor$slots() - 4) * 20;
    }

    /**
     * Every int 4 in rows becomes the slot count. This handler is static because rows is static.
     */
    @ModifyConstant(method = "rows", constant = @Constant(intValue = 4), require = 0)
    private static int quavilor$rows(int original)
    {
        return quavilor$slots();
    }

    /**
     * height is an instance method, so it needs this separate non-static handler for the same
     * replacement.
     */
    @ModifyConstant(method = "height", constant = @Constant(intValue = 4), require = 0)
    private int quavilor$height(int original)
    {
        return quavilor$slots();
    }

    /** The rule in draw, moved down past the extra rows. */
    @Redirect(method = "draw", require = 0, at = @At(value = "INVOKE",
            target = "Lcom/awakenedmod/awakened/client/screen/card/CardGfx;rule(III)V"))
    private void quavilor$rule(CardGfx g, int left, int y, int right)
    {
        // Every rule call in draw is shifted by the same amount, not only the bottom rule.
        g.rule(left, y + quavilor$extra(), right);
    }

    /** The detail block, moved down past the extra rows. */
    @Redirect(method = "draw", require = 0, at = @At(value = "INVOKE",
            target = "Lcom/awakenedmod/awakened/client/screen/card/faces/TrialsFace;detail(Lcom/awakenedmod/awakened/client/screen/card/CardGfx;Lcom/awakenedmod/awakened/client/screen/card/CardContext;Lcom/awakenedmod/awakened/core/quest/Quest;Lnet/minecraft/network/chat/Component;III)V"))
    private void quavilor$detail(TrialsFace face, CardGfx g, CardContext ctx, Quest quest,
                                           Component line, int left, int top, int right)
    {
        // Only top is shifted, so the block keeps its width and its line.
        detail(g, ctx, quest, line, left, top + quavilor$extra(), right);
    }

    /** The second component text line in draw, moved down past the extra rows. */
    @Redirect(method = "draw", require = 0, at = @At(value = "INVOKE",
            target = "Lcom/awakenedmod/awakened/client/screen/card/CardGfx;text(Lnet/minecraft/network/chat/Component;III)I", ordinal = 1))
    private int quavilor$none(CardGfx g, Component line, int x, int y, int color)
    {
        // Ordinal 1 limits the shift to the second Component text call in draw. The first stays in
        // place.
        return g.text(line, x, y + quavilor$extra(), color);
    }

    /** The reroll line against the trial board's cap. */
    @Inject(method = "rerollsLeft", at = @At("HEAD"), cancellable = true, require = 0)
    private static void quavilor$rerolls(int left, CallbackInfoReturnable<Component> cir)
    {
        // This always cancels, so the stock reroll text is never used. left is shown exactly as
        // passed.
        if (TrialBoard.unlimitedRerolls())
            cir.setReturnValue(Component.literal("Unlimited rerolls"));
        else
            cir.setReturnValue(Component.literal("Rerolls: " + left + " / " + TrialBoard.maxRerolls()));
    }

    /** Captures the row's quest for the pinned check below. */
    @Redirect(method = "row", require = 0, at = @At(value = "INVOKE",
            target = "Lcom/awakenedmod/awakened/core/quest/Quest;id()Ljava/lang/String;"))
    private String quavilor$rowId(Quest quest)
    {
        // rowPinned reads this field, so id() must run before pinnedQuest() within the same row
        // call.
        quavilor$rowQuest = quest;
        return quest.id();
    }

    /** A row whose quest is among the player's extra pins reads as pinned. */
    @Redirect(method = "row", require = 0, at = @At(value = "INVOKE",
            target = "Lcom/awakenedmod/awakened/client/ClientPowerState;pinnedQuest()Ljava/lang/String;"))
    private String quavilor$rowPinned(ClientPowerState state)
    {
        String pinned = state.pinnedQuest();
        try
        {
            Quest quest = quavilor$rowQuest;
            Minecraft minecraft = Minecraft.getInstance();
            // EXTRA_PINS is read as a String and split. Returning the row's own id as the pinned
            // quest makes the row read as pinned.
            if (quest == null || minecraft.player == null
                    || !TrialBoard.split(minecraft.player.getData(AscensionAttachments.EXTRA_PINS))
                    .contains(quest.id()))
                return pinned;
            return quest.id();
        }
        catch (Throwable t)
        {
            // Any fault keeps the stock pinned id.
            return pinned;
        }
    }
}
