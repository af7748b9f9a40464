// Stand-in for Minecraft's Gui: the in-game HUD, drawn as NeoForge's ordered GUI layers, with the action bar and chat.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.gui.GuiLayerManager;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public class Gui {
    private final Minecraft minecraft;
    private final GuiLayerManager layers = new GuiLayerManager();
    private final List<Component> chat = new ArrayList<>();
    private Component overlayMessage;
    private int overlayMessageTime;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        // Every vanilla layer except the action bar and chat draws nothing here. Minecraft's
        // layers draw the hotbar, health, crosshair and the rest.
        layers.add(VanillaGuiLayers.CAMERA_OVERLAYS, (g, dt) -> { });
        layers.add(VanillaGuiLayers.CROSSHAIR, (g, dt) -> { });
        layers.add(VanillaGuiLayers.HOTBAR, (g, dt) -> { });
        layers.add(VanillaGuiLayers.JUMP_METER, (g, dt) -> { });
        layers.add(VanillaGuiLayers.EXPERIENCE_BAR, (g, dt) -> { });
        layers.add(VanillaGuiLayers.PLAYER_HEALTH, (g, dt) -> { });
        layers.add(VanillaGuiLayers.ARMOR_LEVEL, (g, dt) -> { });
        layers.add(VanillaGuiLayers.FOOD_LEVEL, (g, dt) -> { });
        layers.add(VanillaGuiLayers.VEHICLE_HEALTH, (g, dt) -> { });
        layers.add(VanillaGuiLayers.AIR_LEVEL, (g, dt) -> { });
        layers.add(VanillaGuiLayers.SELECTED_ITEM_NAME, (g, dt) -> { });
        layers.add(VanillaGuiLayers.SPECTATOR_TOOLTIP, (g, dt) -> { });
        layers.add(VanillaGuiLayers.EXPERIENCE_LEVEL, (g, dt) -> { });
        layers.add(VanillaGuiLayers.EFFECTS, (g, dt) -> { });
        layers.add(VanillaGuiLayers.BOSS_OVERLAY, (g, dt) -> { });
        layers.add(VanillaGuiLayers.SLEEP_OVERLAY, (g, dt) -> { });
        layers.add(VanillaGuiLayers.DEMO_OVERLAY, (g, dt) -> { });
        layers.add(VanillaGuiLayers.DEBUG_OVERLAY, (g, dt) -> { });
        layers.add(VanillaGuiLayers.SCOREBOARD_SIDEBAR, (g, dt) -> { });
        layers.add(VanillaGuiLayers.OVERLAY_MESSAGE, this::renderOverlayMessage);
        layers.add(VanillaGuiLayers.TITLE, (g, dt) -> { });
        layers.add(VanillaGuiLayers.CHAT, this::renderChat);
        layers.add(VanillaGuiLayers.TAB_LIST, (g, dt) -> { });
        layers.add(VanillaGuiLayers.SUBTITLE_OVERLAY, (g, dt) -> { });
        layers.add(VanillaGuiLayers.SAVING_INDICATOR, (g, dt) -> { });
    }

    public GuiLayerManager getLayers() {
        return layers;
    }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        layers.render(guiGraphics, deltaTracker);
    }

    public void tick() {
        if (overlayMessageTime > 0) overlayMessageTime--;
    }

    /**
     * animateColor is ignored here, whereas Minecraft uses it to cycle the action bar message's
     * colour.
     */
    public void setOverlayMessage(Component message, boolean animateColor) {
        this.overlayMessage = message;
        this.overlayMessageTime = 60;
    }

    public Component getOverlayMessage() {
        return overlayMessageTime > 0 ? overlayMessage : null;
    }

    public void addChatMessage(Component message) {
        chat.add(message);
    }

    public List<Component> getChatMessages() {
        return List.copyOf(chat);
    }

    private void renderOverlayMessage(GuiGraphics g, DeltaTracker dt) {
        if (minecraft.options.hideGui || overlayMessageTime <= 0 || overlayMessage == null) return;
        g.drawCenteredString(minecraft.font, overlayMessage, g.guiWidth() / 2, g.guiHeight() - 68, 0xFFFFFFFF);
    }

    private void renderChat(GuiGraphics g, DeltaTracker dt) {
        if (minecraft.options.hideGui || minecraft.screen != null) return;
        int shown = Math.min(10, chat.size());
        int y = g.guiHeight() - 48;
        for (int i = 0; i < shown; i++) {
            Component line = chat.get(chat.size() - 1 - i);
            g.fill(0, y - 1, 320, y + 8, 0x80000000);
            g.drawString(minecraft.font, line, 2, y, 0xFFFFFFFF);
            y -= 9;
        }
    }
}
