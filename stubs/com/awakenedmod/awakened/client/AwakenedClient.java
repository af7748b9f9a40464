// Stand-in for Awakened's client start-up: registers its HUD layer on the mod bus.
package com.awakenedmod.awakened.client;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

public final class AwakenedClient {
    private AwakenedClient() {
    }

    /** What Awakened's client set-up does on its mod bus (the host calls it with the bus it posts client events on). */
    public static void init(IEventBus modBus) {
        modBus.addListener(RegisterGuiLayersEvent.class, QuestHud::registerLayer);
    }
}
