// Stand-in for Minecraft's Items: vanilla items the mod names, registered under minecraft:<name>.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

public class Items {
    public static final Item AIR = registerBlock(Blocks.AIR);
    public static final Item STONE = registerBlock(Blocks.STONE);
    public static final Item DIRT = registerBlock(Blocks.DIRT);
    public static final Item GRASS_BLOCK = registerBlock(Blocks.GRASS_BLOCK);
    public static final Item CHEST = registerBlock(Blocks.CHEST);
    public static final Item COPPER_BLOCK = registerBlock(Blocks.COPPER_BLOCK);
    public static final Item IRON_BLOCK = registerBlock(Blocks.IRON_BLOCK);
    public static final Item GOLD_BLOCK = registerBlock(Blocks.GOLD_BLOCK);
    public static final Item EMERALD_BLOCK = registerBlock(Blocks.EMERALD_BLOCK);
    public static final Item DIAMOND_BLOCK = registerBlock(Blocks.DIAMOND_BLOCK);
    public static final Item NETHERITE_BLOCK = registerBlock(Blocks.NETHERITE_BLOCK, new Item.Properties().fireResistant());
    public static final Item CLAY = registerBlock(Blocks.CLAY);
    public static final Item IRON_ORE = registerBlock(Blocks.IRON_ORE);
    public static final Item SHULKER_BOX = registerBlock(Blocks.SHULKER_BOX, new Item.Properties().stacksTo(1)
            .component(DataComponents.CONTAINER, ItemContainerContents.EMPTY));
    // Named as an item, not after the crop block it plants.
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new BlockItem(Blocks.WHEAT, new Item.Properties()) {
        @Override
        public String getDescriptionId() {
            return "item.minecraft.wheat_seeds";
        }
    });
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties()));
    public static final Item CLAY_BALL = register("clay_ball", new Item(new Item.Properties()));
    /**
     * The sword gets only durability here, unlike Minecraft's iron sword, which also carries its
     * tier and its attack damage and speed modifiers.
     */
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(new Item.Properties().durability(250)));
    public static final Item IRON_SHOVEL = register("iron_shovel", tool(ItemAbilities.DEFAULT_SHOVEL_ACTIONS));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", tool(ItemAbilities.DEFAULT_PICKAXE_ACTIONS));
    public static final Item IRON_HOE = register("iron_hoe", tool(ItemAbilities.DEFAULT_HOE_ACTIONS));
    /**
     * The armor pieces are plain items here, unlike Minecraft's armor items, so they carry
     * durability but no armor value and no slot to be worn in.
     */
    public static final Item IRON_HELMET = register("iron_helmet", new Item(new Item.Properties().durability(165)));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new Item(new Item.Properties().durability(240)));
    public static final Item IRON_BOOTS = register("iron_boots", new Item(new Item.Properties().durability(195)));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item NETHERITE_INGOT =
            register("netherite_ingot", new Item(new Item.Properties().fireResistant()));
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item RAW_COPPER = register("raw_copper", new Item(new Item.Properties()));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));
    public static final Item NETHER_STAR =
            register("nether_star", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item DRAGON_BREATH = register("dragon_breath",
            new Item(new Item.Properties().craftRemainder(GLASS_BOTTLE).rarity(Rarity.UNCOMMON)));

    private static Item tool(Set<ItemAbility> abilities) {
        return new DiggerItem(abilities, new Item.Properties().durability(250));
    }

    private static Item registerBlock(Block block) {
        return registerBlock(block, new Item.Properties());
    }

    private static Item registerBlock(Block block, Item.Properties properties) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, properties));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
