// Stand-in for NeoForge's RegisterGuiLayersEvent: mods insert their HUD layers relative to the existing ones.
package net.neoforged.neoforge.client.event;

import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayerManager;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<GuiLayerManager.NamedLayer> layers;

    public RegisterGuiLayersEvent(List<GuiLayerManager.NamedLayer> layers) {
        this.layers = layers;
    }

    public void registerBelowAll(ResourceLocation id, LayeredDraw.Layer layer) {
        insert(0, id, layer);
    }

    public void registerBelow(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        insert(indexOf(other), id, layer);
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        insert(indexOf(other) + 1, id, layer);
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        insert(layers.size(), id, layer);
    }

    public void wrapLayer(ResourceLocation id, UnaryOperator<LayeredDraw.Layer> wrapper) {
        int i = indexOf(id);
        layers.set(i, new GuiLayerManager.NamedLayer(id, wrapper.apply(layers.get(i).layer())));
    }

    public void replaceLayer(ResourceLocation id, LayeredDraw.Layer layer) {
        wrapLayer(id, old -> layer);
    }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).name().equals(id)) return i;
        }
        throw new IllegalArgumentException("Attempted to order against an unregistered layer: " + id);
    }

    private void insert(int index, ResourceLocation id, LayeredDraw.Layer layer) {
        for (GuiLayerManager.NamedLayer existing : layers) {
            if (existing.name().equals(id)) throw new IllegalArgumentException("Layer already registered: " + id);
        }
        layers.add(index, new GuiLayerManager.NamedLayer(id, layer));
    }
}
