/*
 * Drains every queued press of the Ascension keybind once per client tick, and for each press
 * either opens the Ascension screen or shows an action-bar message saying what is missing. Each
 * press reads the client-side power state and Progression's unlock level fresh, and no state is
 * kept between ticks.
 */
package com.quavilor.client;

import com.awakenedmod.awakened.client.ClientPowerState;
import com.quavilor.Progression;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Opens {@link AscensionScreen} from its keybind, once the player has awakened a power
 * and reached the Mastery level Ascension unlocks at; otherwise explains what's missing.
 */
@EventBusSubscriber(modid = "quavilor", value = Dist.CLIENT)
public final class AscensionKeyHandler {

    private AscensionKeyHandler() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Looping on consumeClick handles every press queued since the last tick, not just one.
        while (AscensionKeybinds.OPEN_SCREEN.consumeClick()) {
            // Presses made with no player or while any screen is open are consumed and dropped;
            // continue keeps draining the rest.
            if (mc.player == null || mc.screen != null) continue;
            ClientPowerState state = ClientPowerState.get();
            int unlock = Progression.unlockLevel();
            if (!state.awakened()) {
                mc.player.displayClientMessage(Component.literal("Awaken a power first."), true);
            } else if (!Progression.open(state.masteryLevel(), unlock)) {
                // Example: with an unlock level of 10 and Mastery 7 this reads "Ascension opens at
                // Mastery 10. You're at Mastery 7."; Locale.ROOT keeps the digits unaffected by
                // the user's locale.
                mc.player.displayClientMessage(Component.literal(String.format(Locale.ROOT,
                        "Ascension opens at Mastery %d. You're at Mastery %d.",
                        unlock, state.masteryLevel())), true);
            } else {
                mc.setScreen(new AscensionScreen());
            }
        }
    }
}
