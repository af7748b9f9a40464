// Stand-in for Awakened's QuestHud: the HUD tracker of the pinned quest (tier chip, title, bar and count).
package com.awakenedmod.awakened.client;

import com.awakenedmod.awakened.client.screen.GuiPanels;
import com.awakenedmod.awakened.core.quest.Quest;
import com.awakenedmod.awakened.core.quest.QuestRegistry;
import com.awakenedmod.awakened.core.quest.QuestTier;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public final class QuestHud {
    public static final ResourceLocation LAYER = ResourceLocation.fromNamespaceAndPath("awakened", "quest_tracker");
    public static final int WIDTH = 150;
    public static final int HEIGHT = 28;
    public static final Tracker TRACKER = new Tracker();

    private QuestHud() {
    }

    public static void registerLayer(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.BOSS_OVERLAY, LAYER, QuestHud::render);
    }

    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        ClientPowerState state = ClientPowerState.get();
        if (!state.awakened() || !TRACKER.hudVisible() || !TRACKER.hudRelevant()) return;
        Quest quest = QuestRegistry.byId(state.pinnedQuest());
        HudPlacement.Box box = TRACKER.layout(g.guiWidth(), g.guiHeight());
        draw(g, mc.font, state, quest, box.x(), box.y(), box.width());
    }

    /** One tracker panel: the tier chip, the clipped title, the progress bar and the count or "Done". */
    public static void draw(GuiGraphics g, Font font, ClientPowerState state, Quest quest, int x, int y, int w) {
        ClientPowerState.QuestView view = state.quest(quest.id());
        boolean done = view != null && view.complete();
        int cur = view == null ? 0 : done ? quest.required() : Math.min(quest.required(), view.progress());
        QuestTier tier = quest.tier();
        int accent = 0xFF000000 | tier.color();
        g.fill(x - 1, y - 1, x + w + 1, y + HEIGHT + 1, 0x30000000);
        g.fill(x, y, x + w, y + HEIGHT, 0x6608080C);
        g.fill(x, y, x + 1, y + HEIGHT, GuiPanels.withAlpha(accent, 160));
        GuiPanels.chip(g, font, x + 4, y + 2, 15, 11, tier.glyph(), tier.color(), true);
        int textX = x + 23;
        g.drawString(font, GuiPanels.clip(font, quest.title().getString(), Math.max(10, x + w - 4 - textX)), textX, y + 4,
                done ? 0xFF7CFF7C : 0xFFFFFFFF);
        String count = done ? "Done" : GuiPanels.questCount(cur, quest.required());
        int barL = x + 5;
        int barR = x + w - 4 - font.width(count) - 5;
        float frac = done ? 1.0F : quest.required() <= 0 ? 0.0F : (float) cur / quest.required();
        GuiPanels.glossyBar(g, barL, y + 17, Math.max(8, barR - barL), 4, frac, accent);
        GuiPanels.rightString(g, font, count, x + w - 4, y + 15, done ? 0xFF7CFF7C : 0xFFA8A8B0);
    }

    /** Where the tracker sits and whether it shows. */
    public static final class Tracker {
        private boolean visible = true;
        private HudPlacement placement = HudPlacement.TOP_RIGHT;
        private int offset = 20;

        public boolean hudVisible() {
            return visible;
        }

        public void setHudVisible(boolean visible) {
            this.visible = visible;
        }

        /** True while there is a pinned quest the client knows. */
        public boolean hudRelevant() {
            String pinned = ClientPowerState.get().pinnedQuest();
            return pinned != null && !pinned.isEmpty() && QuestRegistry.byId(pinned) != null;
        }

        public HudPlacement placement() {
            return placement;
        }

        public void setPlacement(HudPlacement placement, int offset) {
            this.placement = placement;
            this.offset = offset;
        }

        public HudPlacement.Box layout(int guiWidth, int guiHeight) {
            return placement.place(WIDTH, HEIGHT, guiWidth, guiHeight, offset);
        }
    }
}
