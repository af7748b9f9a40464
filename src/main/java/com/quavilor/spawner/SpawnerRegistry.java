/*
 * Registers the Cordon Spawner block and its block entity type on two deferred registers under the
 * "quavilor" namespace. The spawner block item and the Spawner Remote go on an item register the
 * caller passes to registerItems. register then attaches the block and block entity registers to
 * the event bus.
 */
package com.quavilor.spawner;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The Cordon Spawner: its block, block entity and block item, plus the Spawner Remote, are
 * registered here.
 */
public final class SpawnerRegistry {
    private SpawnerRegistry() {}

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("quavilor");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "quavilor");

    /**
     * Hardness 25 and blast resistance 1200, with a constant light level of 7 in every block
     * state.
     */
    public static final DeferredBlock<CordonSpawnerBlock> CORDON_SPAWNER = BLOCKS.registerBlock(
            "cordon_spawner", CordonSpawnerBlock::new, BlockBehaviour.Properties.of()
                    .strength(25f, 1200f)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .lightLevel(state -> 7));

    /**
     * The factory reads CORDON_SPAWNER lazily, so it needs the block already registered; build
     * gets null for its data-fixer type.
     */
    public static final Supplier<BlockEntityType<CordonSpawnerBlockEntity>> CORDON_SPAWNER_ENTITY =
            BLOCK_ENTITIES.register("cordon_spawner", () -> BlockEntityType.Builder.of(
                    CordonSpawnerBlockEntity::new, CORDON_SPAWNER.get()).build(null));

    // Set by registerItems, which registers them on the item register it is given.
    public static DeferredItem<BlockItem> CORDON_SPAWNER_ITEM;
    public static DeferredItem<SpawnerRemoteItem> SPAWNER_REMOTE;

    /**
     * Until this runs, both item fields stay null.
     */
    public static void registerItems(DeferredRegister.Items items) {
        CORDON_SPAWNER_ITEM = items.registerItem("cordon_spawner",
                p -> new BlockItem(CORDON_SPAWNER.get(), p.rarity(Rarity.EPIC)));
        SPAWNER_REMOTE = items.registerItem("spawner_remote",
                p -> new SpawnerRemoteItem(p.stacksTo(1).rarity(Rarity.RARE)));
    }

    /**
     * Item entries are not attached here; they live on the register given to registerItems.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        BLOCK_ENTITIES.register(bus);
    }
}
