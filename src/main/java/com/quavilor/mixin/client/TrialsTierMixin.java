package com.quavilor.mixin.client;

import com.awakenedmod.awakened.client.screen.card.CardContext;
import com.awakenedmod.awakened.client.screen.card.CardGfx;
import com.awakenedmod.awakened.client.screen.card.CardStyle;
import com.awakenedmod.awakened.client.screen.card.faces.TrialsFace;
import com.awakenedmod.awakened.core.quest.Quest;
import com.awakenedmod.awakened.core.quest.QuestTier;
import com.quavilor.client.TierStyle;
import com.quavilor.trial.AscensionTrials;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Ranks an ascension trial on the quest card. For trials whose rule tier is above 3, the tier
 * glyph, color and tag read from {@link QuestTier} are replaced by a roman numeral, an animated
 * tier color and the trial's rarity.
 */
@Mixin(value = TrialsFace.class, remap = false)
public abstract class TrialsTierMixin {

    /** The quest being drawn, so the glyph and color redirects can look up its rank. */
    @Unique private static Quest quavilor$current;

    /** The bounds of the row's second fill, used for the rank numeral's glow. */
    @Unique private static final int[] quavilor$row = new int[4];

    @Unique
    /** The rule tier of an ascension trial when above 3, or 0 for any other quest. */
    private static int quavilor$tier(Quest quest) {
        // 0 means "not restyled", so callers fall back to the engine's value; a lookup failure
        // also gives 0.
        try {
            AscensionTrials.Rule rule = quest == null ? null : AscensionTrials.rule(quest.id());
            return rule != null && rule.tier() > 3 ? rule.tier() : 0;
        } catch (Throwable ignored) { return 0; }
    }

    /**
     * This relies on row calling tier() before glyph() and color(); the quest recorded here stays
     * set until the next row or detail.
     */
    @Redirect(method = "row", at = @At(value = "INVOKE",
        target = "Lcom/awakenedmod/awakened/core/quest/Quest;tier()Lcom/awakenedmod/awakened/core/quest/QuestTier;"),
        remap = false, require = 0)
    private QuestTier quavilor$rowTier(Quest quest) {
        // Record the quest for the glyph/color redirects that read the returned tier.
        quavilor$current = quest;
        return quest.tier();
    }

    @Redirect(method = "row", at = @At(value = "INVOKE",
        target = "Lcom/awakenedmod/awakened/core/quest/QuestTier;glyph()Ljava/lang/String;"),
        remap = false, require = 0)
    private String quavilor$rowGlyph(QuestTier tier) {
        int rank = quavilor$tier(quavilor$current);
        return rank > 0 ? AscensionTrials.roman(rank) : tier.glyph();
    }

    @Redirect(method = "row", at = @At(value = "INVOKE",
        target = "Lcom/awakenedmod/awakened/core/quest/QuestTier;color()I"),
        remap = false, require = 0)
    private int quavilor$rowColor(QuestTier tier) {
        int rank = quavilor$tier(quavilor$current);
        // Recomputed from the clock on every frame, which animates the color.
        return rank > 0 ? TierStyle.color(rank, System.currentTimeMillis()) : tier.color();
    }

    /**
     * Draws the row's second fill and records its bounds;
     * {@link #quavilor$rowNumeral} paints the rank glow over them.
     */
    @Redirect(method = "row", at = @At(value = "INVOKE",
        target = "Lcom/awakenedmod/awakened/client/screen/card/CardGfx;fill(IIIII)V", ordinal = 1),
        remap = false, require = 0)
    private void quavilor$rowFill(CardGfx g, int x1, int y1, int x2, int y2, int color) {
        // The original fill is kept; the bounds are stored for the numeral redirect later in the
        // same row.
        g.fill(x1, y1, x2, y2, color);
        quavilor$row[0] = x1;
        quavilor$row[1] = y1;
        quavilor$row[2] = x2;
        quavilor$row[3] = y2;
    }

    @Redirect(method = "row", at = @At(value = "INVOKE",
        target = "Lcom/awakenedmod/awakened/client/screen/card/CardGfx;textBold(Ljava/lang/String;III)I",
        ordinal = 0), remap = false, require = 0)
    private int quavilor$rowNumeral(CardGfx g, String text, int x, int y, int color) {
        int rank = quavilor$tier(quavilor$current);
        // Unranked quests draw exactly as the engine would.
        if (rank <= 0) return g.textBold(text, x, y, color);
        try {
            // One timestamp so the glow and the numeral share the same color.
            long t = System.currentTimeMillis();
            int[] r = quavilor$row;
            // The glow is painted before the numeral so the numeral sits on top.
            TierStyle.glow(g::fill, r[0], r[1], r[2], r[3], rank, t);
            // Shrink numerals wider than 16 pixels to fit.
            int w = g.widthBold(text);
            // Example: a numeral 24 pixels wide gives s = 16/24, about 0.67.
            float s = w > 16 ? 16f / w : 1f;
            if (s >= 1f) return g.textBold(text, x, y, CardStyle.opaque(TierStyle.color(rank, t)));
            g.g.pose().pushPose();
            // Shifted down by (1 - s) × 4 to keep the shrunken text centered; s = 0.5 moves it 2
            // pixels.
            g.g.pose().translate(x, y + (1 - s) * 4f, 0);
            g.g.pose().scale(s, s, 1f);
            g.textBold(text, 0, 0, CardStyle.opaque(TierStyle.color(rank, t)));
            g.g.pose().popPose();
            // The reported width is the 16-pixel cap, not the unscaled width.
            return 16;
        } catch (Throwable ignored) { return g.textBold(text, x, y, color); }
    }

    @Inject(method = "detail", at = @At("HEAD"), remap = false, require = 0)
    private void quavilor$detail(CardGfx g, CardContext ctx, Quest quest, Component focus, int x, int y, int width, CallbackInfo ci) {
        // detailColor reads this field, and it must see the quest whose detail is drawing, not the
        // last row.
        quavilor$current = quest;
    }

    @Redirect(method = "detail", at = @At(value = "INVOKE",
        target = "Lcom/awakenedmod/awakened/core/quest/QuestTier;color()I"),
        remap = false, require = 0)
    private int quavilor$detailColor(QuestTier tier) {
        int rank = quavilor$tier(quavilor$current);
        return rank > 0 ? TierStyle.color(rank, System.currentTimeMillis()) : tier.color();
    }

    @Inject(method = "tierTag", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void quavilor$tierTag(Quest quest, CallbackInfoReturnable<Component> cir) {
        int rank = quavilor$tier(quest);
        if (rank > 0) {
            String rarity = AscensionTrials.rarity(rank);
            // Rarity is omitted when empty, leaving "Tier <numeral> trial".
            cir.setReturnValue(Component.literal("Tier " + AscensionTrials.roman(rank)
                + " trial" + (rarity.isEmpty() ? "" : " · " + rarity)));
        }
    }
}
