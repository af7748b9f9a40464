// Stand-in for Minecraft's LayeredDraw: HUD layers drawn in order, each a little above the last.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    public static final float Z_SEPARATION = 200.0F;
    private final List<Layer> layers = new ArrayList<>();

    public LayeredDraw add(Layer layer) {
        layers.add(layer);
        return this;
    }

    public LayeredDraw add(LayeredDraw inner, BooleanSupplier condition) {
        return add((g, dt) -> {
            if (condition.getAsBoolean()) inner.renderInner(g, dt);
        });
    }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        guiGraphics.pose().pushPose();
        renderInner(guiGraphics, deltaTracker);
        guiGraphics.pose().popPose();
    }

    private void renderInner(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        for (Layer layer : layers) {
            layer.render(guiGraphics, deltaTracker);
            guiGraphics.pose().translate(0.0F, 0.0F, Z_SEPARATION);
        }
    }

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker);
    }
}
