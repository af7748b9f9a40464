package com.quavilor.client;

import com.awakenedmod.awakened.client.ClientPowerState;
import com.awakenedmod.awakened.client.HudPlacement;
import com.awakenedmod.awakened.client.QuestHud;
import com.awakenedmod.awakened.client.screen.GuiPanels;
import com.awakenedmod.awakened.core.quest.Quest;
import com.awakenedmod.awakened.core.quest.QuestRegistry;
import com.quavilor.AscensionAttachments;
import com.quavilor.trial.AscensionTrials;
import com.quavilor.trial.TrialBoard;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Draws a HUD panel for each extra pinned Ascension trial, stacked below the
 * {@link QuestHud} tracker (or above it when there's no room below), so every
 * tracked trial is visible at a glance — not just the one the API's pin holds.
 */
@EventBusSubscriber(modid = "quavilor", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PinnedTrialsHud {

    private static final ResourceLocation LAYER = ResourceLocation.fromNamespaceAndPath(
            "quavilor", "pinned_trials");

    /** Height of one strip panel — a two-line header plus a bar. */
    private static final int H = 28;
    /** Gap between the previous panel's bottom and the next top. */
    private static final int GAP = 3;

    private PinnedTrialsHud() {}

    @SubscribeEvent
    public static void register(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.BOSS_OVERLAY, LAYER, PinnedTrialsHud::render);
    }

    public static void render(GuiGraphics gg, DeltaTracker tick) {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.options.hideGui) return;
            ClientPowerState state = ClientPowerState.get();
            // Extra panels hang off the tracker, so they are drawn only while the tracker itself
            // is shown.
            if (!state.awakened() || !QuestHud.TRACKER.hudVisible() || !QuestHud.TRACKER.hudRelevant()) return;

            List<String> extra = TrialBoard.split(mc.player.getData(AscensionAttachments.EXTRA_PINS));
            if (extra.isEmpty()) return;

            HudPlacement.Box box = QuestHud.TRACKER.layout(gg.guiWidth(), gg.guiHeight());
            // The direction uses the full list size, before skipped ids drop out. Example: bottom
            // 200 with 3 extras needs 200 + 3 × 31 = 293, so a 270-tall screen stacks upward.
            boolean upward = box.bottom() + (H + GAP) * extra.size() > gg.guiHeight();
            int offset = 0;
            for (String id : extra) {
                Quest quest = QuestRegistry.byId(id);
                // Skips unknown ids and the quest the API pin already shows. The offset doesn't
                // advance for them, so no gap is left.
                if (quest == null || id.equals(state.pinnedQuest())) continue;
                // Downward panels start GAP below the box and step 31 each. Upward ones step up
                // from box.y, so a box at y 100 gives 69, then 38.
                int y = upward ? box.y() - (offset + 1) * (H + GAP) : box.bottom() + GAP + offset * (H + GAP);
                // Panels are at least 112 wide even under a narrower tracker.
                draw(gg, mc.font, state, quest, box.x(), y, Math.max(112, box.width()));
                offset++;
            }
        } catch (Throwable ignored) {
            // HUD decoration only — never risk the frame.
        }
    }

    private static void draw(GuiGraphics gg, Font f, ClientPowerState state,
                             Quest quest, int x, int y, int w) {
        ClientPowerState.QuestView view = state.quest(quest.id());
        boolean done = view.complete();
        // Progress is capped at required, and a completed quest always shows full.
        int cur = done ? quest.required() : Math.min(quest.required(), view.progress());
        // Ascension's own tiers use their animated colour; others use the quest tier's colour.
        int displayTier = AscensionTrials.displayTier(quest);
        // The animated colour runs on wall-clock time. Other tiers get forced full alpha.
        int accent = TierStyle.ours(displayTier)
                ? TierStyle.color(displayTier, System.currentTimeMillis())
                : 0xFF000000 | quest.tier().color();
        // Shadow outline, translucent body and a thin accent stripe on the left edge.
        gg.fill(x - 1, y - 1, x + w + 1, y + H + 1, 0x30000000);
        gg.fill(x, y, x + w, y + H, GuiPanels.withAlpha(0x6608080C, 102));
        gg.fill(x, y, x + 1, y + H, GuiPanels.withAlpha(accent, 160));

        int ix = x + 4;
        int ty = y + 4;
        // The tier's mark: our own chip for Ascension tiers, the quest tier's glyph otherwise.
        if (TierStyle.ours(displayTier)) {
            TierStyle.chip(gg, f, ix, ty - 2, 15, 11, displayTier);
        } else {
            GuiPanels.chip(gg, f, ix, ty - 2, 15, 11, quest.tier().glyph(), quest.tier().color(), true);
        }
        int textX = ix + 19;
        // The title is clipped to the space before the right padding, but never below 10 pixels.
        gg.drawString(f, GuiPanels.clip(f, quest.title().getString(), Math.max(10, x + w - 4 - textX)),
                textX, ty, done ? 0xFF7CFF7C : 0xFFFFFFFF);
        // Count right-aligned after the progress bar.
        int detail = ty + 11;
        String count = done ? "Done" : GuiPanels.questCount(cur, quest.required());
        int countW = f.width(count);
        // The bar's right edge leaves 4 px of padding, the count's width and a 5 px gap.
        int barR = x + w - 4 - countW - 5;
        int barL = ix + 1;
        // A required count of zero or less gives an empty bar instead of dividing by it.
        float frac = done ? 1f : (quest.required() <= 0 ? 0f : (float) cur / quest.required());
        // The bar keeps at least 8 px even when a long count crowds it.
        GuiPanels.glossyBar(gg, barL, detail + 2, Math.max(8, barR - barL), 4, frac, accent);
        GuiPanels.rightString(gg, f, count, x + w - 4, detail, done ? 0xFF7CFF7C : 0xFFA8A8B0);
    }
}
