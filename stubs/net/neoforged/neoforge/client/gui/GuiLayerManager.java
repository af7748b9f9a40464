// Stand-in for NeoForge's GuiLayerManager: the HUD's named layers in drawing order.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

public class GuiLayerManager {
    public static final float Z_SEPARATION = LayeredDraw.Z_SEPARATION;

    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {
    }

    private final List<NamedLayer> layers = new ArrayList<>();
    private boolean initialized;

    public GuiLayerManager add(ResourceLocation name, LayeredDraw.Layer layer) {
        layers.add(new NamedLayer(name, layer));
        return this;
    }

    /** Lets mods add their layers: posts RegisterGuiLayersEvent on each mod bus in mod order, once. */
    public void initModdedLayers(IEventBus... modBuses) {
        if (initialized) throw new IllegalStateException("Duplicate initialization of GuiLayerManager");
        initialized = true;
        for (IEventBus modBus : modBuses) modBus.post(new RegisterGuiLayersEvent(layers));
    }

    public List<NamedLayer> layers() {
        return List.copyOf(layers);
    }

    public int getLayerCount() {
        return layers.size();
    }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        guiGraphics.pose().pushPose();
        for (NamedLayer layer : List.copyOf(layers)) {
            layer.layer().render(guiGraphics, deltaTracker);
            guiGraphics.pose().translate(0.0F, 0.0F, Z_SEPARATION);
        }
        guiGraphics.pose().popPose();
    }
}
