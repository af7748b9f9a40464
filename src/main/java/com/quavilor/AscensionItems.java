package com.quavilor;

import com.quavilor.echo.Echo;
import com.quavilor.echo.EchoRegistry;
import com.quavilor.spawner.SpawnerRegistry;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Our own item register. Echo-family items are registered into it by {@link EchoRegistry} and the
 * spawner items by {@link SpawnerRegistry}; this class itself holds the Lair Sigil.
 */
public final class AscensionItems {

    /**
     * Spawner and echo items are added here from the mod constructor before this register is
     * attached to the mod bus.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(QuaviLorMod.MODID);

    /** The Lair Sigil: stacks to 16, epic rarity. */
    public static final DeferredItem<LairSigilItem> LAIR_SIGIL = ITEMS.registerItem("lair_sigil",
            p -> new LairSigilItem(p.stacksTo(16).rarity(Rarity.EPIC)));

    private AscensionItems() {
    }

    /**
     * Called once per creative tab being built; only the spawn-egg and ingredients tabs receive
     * items.
     */
    public static void onCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Sigil and spawner items go in the spawn-egg tab; echo items and boss materials in ingredients.
        if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
            event.accept(LAIR_SIGIL);
            event.accept(SpawnerRegistry.CORDON_SPAWNER_ITEM.get());
            event.accept(SpawnerRegistry.SPAWNER_REMOTE.get());
        }

        if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            // Each EchoRegistry map needs an entry for every Echo value, or get(echo) returns null
            // and the .get() after it throws.
            for (Echo echo : Echo.values()) {
                event.accept(EchoRegistry.FRAGMENTS.get(echo).get());
                event.accept(EchoRegistry.CLUSTERS.get(echo).get());
                event.accept(EchoRegistry.MIRRORS.get(echo).get());
            }
            for (DeferredItem<?> material : EchoRegistry.BOSS_MATERIALS) {
                event.accept(material.get());
            }
        }
    }
}
