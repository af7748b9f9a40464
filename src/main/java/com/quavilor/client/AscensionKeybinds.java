package com.quavilor.client;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import org.lwjgl.glfw.GLFW;

/** Registers the keybind that opens the Ascension screen. Default `K`. */
@EventBusSubscriber(modid = "quavilor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class AscensionKeybinds {
    /** Listed under the mod's own key category in Controls. */
    public static final KeyMapping OPEN_SCREEN = new KeyMapping(
            "key.quavilor.open_screen",
            GLFW.GLFW_KEY_K,
            "key.categories.quavilor");

    private AscensionKeybinds() {}

    /**
     * RegisterKeyMappingsEvent fires on the mod event bus, which is why the class subscribes with
     * Bus.MOD.
     */
    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        // Without this registration the mapping would not show in Controls and consumeClick()
        // would never report a press.
        event.register(OPEN_SCREEN);
    }
}
