// Stand-in for Awakened's AwakenedScreen: the base of its screens, a dimmed backdrop that keeps the game running.
package com.awakenedmod.awakened.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class AwakenedScreen extends Screen {
    protected AwakenedScreen(Component title) {
        super(title);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fillGradient(0, 0, width, height, 0xA0080706, 0xC0080706);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
