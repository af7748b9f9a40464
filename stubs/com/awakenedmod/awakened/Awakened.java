// Stand-in for Awakened's mod class: its start-up (attachments, items, entities, game listeners, quest catalogue).
package com.awakenedmod.awakened;

import com.awakenedmod.awakened.content.AwakenedItems;
import com.awakenedmod.awakened.content.AwakenedQuests;
import com.awakenedmod.awakened.content.entity.AwakenedEntities;
import com.awakenedmod.awakened.core.AwakenedEvents;
import com.awakenedmod.awakened.core.data.AwakenedAttachments;
import com.awakenedmod.awakened.core.quest.QuestRequest;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class Awakened {
    public static final String MODID = "awakened";
    private static boolean started;

    private Awakened() {
    }

    /** Awakened's start-up, as its mod constructor and common setup would run it; once per JVM. */
    public static synchronized void init(IEventBus modBus) {
        if (started) return;
        started = true;
        AwakenedAttachments.TYPES.register(modBus);
        AwakenedItems.ITEMS.register(modBus);
        AwakenedEntities.TYPES.register(modBus);
        NeoForge.EVENT_BUS.register(AwakenedEvents.class);
        AwakenedQuests.registerAll();
        modBus.addListener(RegisterPayloadHandlersEvent.class, QuestRequest::register);
        // The bosses' lairs, which Awakened's data pack adds to world generation.
        for (String lair : new String[] {"arbiter_arena", "evoker_spire"}) {
            Registry.register(BuiltInRegistries.STRUCTURE, ResourceLocation.fromNamespaceAndPath(MODID, lair), new Structure());
        }
    }
}
