// Stand-in for Minecraft's Options: the client settings the mod reads, and the registered key mappings.
package net.minecraft.client;

import java.util.Arrays;

import org.lwjgl.glfw.GLFW;

public class Options {
    public boolean hideGui;
    public boolean advancedItemTooltips;
    public final KeyMapping keyShift = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
    public final KeyMapping keyChat = new KeyMapping("key.chat", GLFW.GLFW_KEY_T, "key.categories.multiplayer");
    public KeyMapping[] keyMappings = {keyShift, keyInventory, keyChat};
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("renderDistance", 12);
    private int serverRenderDistance;

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    /** The view distance in chunks: the player's setting, capped by the server's when it sent one. */
    public int getEffectiveRenderDistance() {
        return serverRenderDistance > 0 ? Math.min(renderDistance.get(), serverRenderDistance) : renderDistance.get();
    }

    public void setServerRenderDistance(int chunks) {
        this.serverRenderDistance = chunks;
    }

    /** Adds a mapping (what RegisterKeyMappingsEvent does), keeping the list free of repeats. */
    public void addKeyMapping(KeyMapping mapping) {
        if (Arrays.asList(keyMappings).contains(mapping)) return;
        keyMappings = Arrays.copyOf(keyMappings, keyMappings.length + 1);
        keyMappings[keyMappings.length - 1] = mapping;
    }
}
