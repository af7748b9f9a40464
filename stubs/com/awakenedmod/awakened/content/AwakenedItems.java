// Stand-in for Awakened's AwakenedItems: its items (adamantium ingot, relics, the Ascension catalyst) under "awakened".
package com.awakenedmod.awakened.content;

import com.awakenedmod.awakened.Awakened;
import com.awakenedmod.awakened.content.relic.RelicItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AwakenedItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(Awakened.MODID);

    public static final DeferredItem<Item> ADAMANTIUM_INGOT = ITEMS.registerItem("adamantium_ingot", Item::new);
    public static final DeferredItem<RelicItem> RELIC =
            ITEMS.registerItem("relic", p -> new RelicItem(p.stacksTo(1).rarity(Rarity.RARE)));
    public static final DeferredItem<Item> RELIC_BELT =
            ITEMS.registerItem("relic_belt", p -> new Item(p.stacksTo(1)));
    public static final DeferredItem<Item> CATALYST =
            ITEMS.registerItem("ascension_catalyst", p -> new Item(p.rarity(Rarity.EPIC)));

    private AwakenedItems() {
    }
}
