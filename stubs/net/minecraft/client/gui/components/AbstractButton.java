// Stand-in for Minecraft's AbstractButton: a widget that is pressed by a click, Enter or Space.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        // Draws flat rectangles, unlike Minecraft, which draws button sprites.
        int face = !active ? 0xFF2C2C2C : (isHovered || isFocused()) ? 0xFF8A8A8A : 0xFF6B6B6B;
        g.fill(x, y, x + width, y + height, 0xFF000000);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, face);
        g.fill(x + 1, y + 1, x + width - 1, y + 2, active ? 0xFFAAAAAA : 0xFF3C3C3C);
        var font = Minecraft.getInstance().font;
        g.drawCenteredString(font, getMessage(), x + width / 2, y + (height - 8) / 2,
                active ? 0xFFFFFF : 0xA0A0A0);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible) return false;
        // No click sound plays here, unlike Minecraft, which plays one before onPress.
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            onPress();
            return true;
        }
        return false;
    }
}
