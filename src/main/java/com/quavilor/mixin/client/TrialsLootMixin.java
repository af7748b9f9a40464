package com.quavilor.mixin.client;

import com.awakenedmod.awakened.client.screen.card.CardContext;
import com.awakenedmod.awakened.client.screen.card.CardGfx;
import com.awakenedmod.awakened.client.screen.card.faces.TrialsFace;
import com.awakenedmod.awakened.core.quest.Quest;
import com.quavilor.AscensionAttachments;
import com.quavilor.client.TrialPoolView;
import com.quavilor.trial.TrialLootStore;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Shows, directly on the quest card, the items the quest can grant — the pool view or the loot
 * parsed from the server-synced view — beneath the reward line in the shared {@code detail}.
 */
@Mixin(value = TrialsFace.class, remap = false)
public abstract class TrialsLootMixin {

    /**
     * One grid cell in pixels: a 16-pixel item (the hit box) plus a 2-pixel gap.
     */
    @Unique private static final int AA_ICON = 18;

    /**
     * Items past columns × this many rows are not drawn; a "+N more" line counts them.
     */
    @Unique private static final int AA_MAX_ROWS = 3;

    /** Captured detail width for the item grid. */
    @Unique private static int quavilor$lootWidth;

    @Unique
    /**
     * The items listed for a quest in the server-synced loot view, merged by item id.
     */
    private static java.util.List<ItemStack> quavilor$loot(Quest quest) {
        // Never null: a missing quest, player or view, or any failure, gives an empty list.
        java.util.List<ItemStack> out = new java.util.ArrayList<>();
        try {
            Minecraft mc = Minecraft.getInstance();
            if (quest == null || mc.player == null) return out;
            java.util.List<String[]> rows = TrialLootStore.parseView(mc.player.getData(AscensionAttachments.TRIAL_LOOT_VIEW)).get(quest.id());
            if (rows == null) return out;
            // Merge duplicate item ids, summing their counts.
            java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<>();
            for (String[] entry : rows) {
                // entry[0] is the item id and entry[1] the count; a row whose count does not parse
                // is skipped.
                try { counts.merge(entry[0], Integer.parseInt(entry[1]), Integer::sum); } catch (NumberFormatException ignored) {}
            }
            for (java.util.Map.Entry<String, Integer> entry : counts.entrySet()) {
                net.minecraft.world.item.Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse(entry.getKey()));
                // The count is floored at 1 so a zero or negative sum still shows one item.
                if (item != null) out.add(new ItemStack(item, Math.max(1, entry.getValue())));
            }
        } catch (Throwable ignored) {}
        return out;
    }

    @Unique
    /** Rows needed to lay out item icons across the card width, capped so the row never dominates. */
    private static int quavilor$rows(int count, int width) {
        // Lay out as many as fit the width, then grow down.
        int cols = Math.max(1, width / AA_ICON);
        // Ceiling division, capped: 7 items at width 60 give 3 columns and 3 rows.
        return Math.min(AA_MAX_ROWS, (count + cols - 1) / cols);
    }

    /** Captures the quest and width of the detail being drawn for the reward line's redirect. */
    @Inject(method = "detail", at = @At("HEAD"), remap = false, require = 0)
    private void quavilor$lootDetail(CardGfx g, CardContext ctx, Quest quest, Component focus, int x, int y, int width, CallbackInfo ci) {
        // Static fields: the redirect below reads these during the same detail call, so this HEAD
        // hook must run first.
        quavilor$lootQuest = quest;
        quavilor$lootWidth = width;
    }

    /** The quest whose detail is drawing, so the reward line's redirected gfx.text can find its loot. */
    @Unique private static Quest quavilor$lootQuest;

    /**
     * Draws the reward line, then the quest's pool view or loot items beneath it.
     */
    @Redirect(method = "detail", at = @At(value = "INVOKE", target = "Lcom/awakenedmod/awakened/client/screen/card/CardGfx;text(Ljava/lang/String;III)I", ordinal = 0), remap = false, require = 0)
    private int quavilor$rewardAndLoot(CardGfx g, String text, int x, int y, int wrapWidth) {
        // The reward line is drawn first, and its result is returned unchanged on every path, so
        // the engine's layout never moves.
        int drawn = g.text(text, x, y, wrapWidth);
        try {
            // When the pool view draws for this trial, the loot grid is skipped.
            if (quavilor$lootQuest != null && !quavilor$lootQuest.goal()
                    && TrialPoolView.drawPool(g, quavilor$lootQuest, x, y + 11, Math.max(AA_ICON, quavilor$lootWidth), wrapWidth) >= 0) return drawn;
            java.util.List<ItemStack> items = quavilor$loot(quavilor$lootQuest);
            if (items.isEmpty()) return drawn;
            // Floored at one icon so there is always at least one column.
            int width = Math.max(AA_ICON, quavilor$lootWidth);
            int columns = Math.max(1, width / AA_ICON);
            // Width 100 gives 5 columns, so 15 slots.
            int capacity = columns * AA_MAX_ROWS;
            int shown = Math.min(items.size(), capacity);
            // Grid anchored just below the reward line's origin.
            for (int i = 0; i < shown; i++) {
                ItemStack it = items.get(i);
                int ix = x + (i % columns) * AA_ICON;
                int iy = y + 11 + (i / columns) * AA_ICON;
                g.itemWithCount(it, ix, iy);
                // The key carries the quest id and index so each icon gets its own hover.
                String key = "aa_loot/" + quavilor$lootQuest.id() + "/" + i;
                g.hit(ix, iy, 16, 16, key);
                if (g.hover(key)) g.tooltip(it);
            }
            if (shown < items.size()) {
                // Placed below the last full row: 20 items in 5 columns show 15, and the line sits
                // 11 + 54 pixels below y.
                g.text("+" + (items.size() - shown) + " more", x + (shown % columns) * AA_ICON, y + 11 + (AA_MAX_ROWS) * AA_ICON, wrapWidth);
            }
        } catch (Throwable ignored) {}
        return drawn;
    }

    /** Grows the detail height to make room for the pool view or the loot grid. */
    @Inject(method = "detailH", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void quavilor$lootHeight(CardContext ctx, Quest quest, int width, CallbackInfoReturnable<Integer> cir) {
        try {
            if (quest != null && !quest.goal()) {
                // Reserve the pool view's height when it applies; goals skip this.
                int height = TrialPoolView.poolHeight(quest, width);
                // A 2-pixel gap plus the pool view's height; the loot grid is not reserved as
                // well.
                if (height >= 0) { cir.setReturnValue(cir.getReturnValue() + 2 + height); return; }
            }
            int count = quavilor$loot(quest).size();
            if (count > 0) {
                int rows = quavilor$rows(count, width);
                // This repeats the draw's capacity test; the 10 pixels are for the "+N more" line,
                // so both must change together.
                int overflow = count > Math.max(1, width / AA_ICON) * AA_MAX_ROWS ? 1 : 0;
                cir.setReturnValue(cir.getReturnValue() + 2 + rows * AA_ICON + (overflow != 0 ? 10 : 0));
            }
        } catch (Throwable ignored) {}
    }
}
