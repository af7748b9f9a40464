// Stand-in for Minecraft's Renderable: anything a screen draws each frame.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface Renderable {
    void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);
}
