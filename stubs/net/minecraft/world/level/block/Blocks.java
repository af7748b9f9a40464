// Stand-in for Minecraft's Blocks: the vanilla blocks the stand-ins use, registered under minecraft:<name>.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air", AirBlock::new, Properties.of().noCollission().air().replaceable());
    public static final Block STONE = register("stone", Block::new, Properties.of().strength(1.5F, 6.0F)
            .requiresCorrectToolForDrops());
    public static final Block BEDROCK = register("bedrock", Block::new, Properties.of().strength(-1.0F, 3600000.0F));
    public static final Block GRASS_BLOCK = register("grass_block", GrassBlock::new, Properties.of().strength(0.6F)
            .sound(SoundType.GRASS).randomTicks());
    public static final Block DIRT = register("dirt", Block::new, Properties.of().strength(0.5F).sound(SoundType.GRAVEL));
    /**
     * A plain block here, so sand never falls; in Minecraft it is a falling block.
     */
    public static final Block SAND = register("sand", Block::new, Properties.of().strength(0.5F));
    /**
     * A plain block here, so there is no slowing or bubble column, unlike Minecraft's soul sand.
     */
    public static final Block SOUL_SAND = register("soul_sand", Block::new, Properties.of().strength(0.5F));
    public static final Block CLAY = register("clay", Block::new, Properties.of().strength(0.6F).sound(SoundType.GRAVEL));
    public static final Block IRON_ORE = register("iron_ore", Block::new, Properties.of().strength(3.0F, 3.0F)
            .requiresCorrectToolForDrops());
    /**
     * No block entity or inventory here, unlike Minecraft's shulker box, which stores items and
     * keeps them when broken.
     */
    public static final Block SHULKER_BOX = register("shulker_box", Block::new, Properties.of().strength(2.0F)
            .noOcclusion());
    public static final Block FARMLAND = register("farmland", FarmBlock::new, Properties.of().strength(0.6F)
            .sound(SoundType.GRAVEL).noOcclusion());
    public static final Block SHORT_GRASS = register("short_grass", Block::new, plant().replaceable());
    /**
     * Logs here carry no axis state, unlike Minecraft's logs, which are pillar blocks placed along
     * an axis.
     */
    public static final Block OAK_LOG = register("oak_log", Block::new, Properties.of().strength(2.0F)
            .sound(SoundType.WOOD));
    public static final Block JUNGLE_LOG = register("jungle_log", Block::new, Properties.of().strength(2.0F)
            .sound(SoundType.WOOD));
    public static final Block WHEAT = register("wheat", CropBlock::new, crop());
    public static final Block CARROTS = register("carrots", CropBlock::new, crop());
    public static final Block POTATOES = register("potatoes", CropBlock::new, crop());
    public static final Block PUMPKIN = register("pumpkin", Block::new, Properties.of().strength(1.0F)
            .sound(SoundType.WOOD));
    public static final Block MELON = register("melon", Block::new, Properties.of().strength(1.0F)
            .sound(SoundType.WOOD));
    public static final Block ATTACHED_PUMPKIN_STEM = register("attached_pumpkin_stem", AttachedStemBlock::new,
            plant());
    public static final Block ATTACHED_MELON_STEM = register("attached_melon_stem", AttachedStemBlock::new, plant());
    public static final Block PUMPKIN_STEM = register("pumpkin_stem",
            p -> new StemBlock(() -> PUMPKIN, () -> ATTACHED_PUMPKIN_STEM, p), crop());
    public static final Block MELON_STEM = register("melon_stem",
            p -> new StemBlock(() -> MELON, () -> ATTACHED_MELON_STEM, p), crop());
    public static final Block CACTUS = register("cactus", CactusBlock::new, Properties.of().strength(0.4F)
            .randomTicks().noOcclusion().sound(SoundType.WOOL));
    public static final Block SUGAR_CANE = register("sugar_cane", SugarCaneBlock::new, plant().randomTicks());
    public static final Block NETHER_WART = register("nether_wart", NetherWartBlock::new, crop());
    public static final Block COCOA = register("cocoa", CocoaBlock::new, Properties.of().randomTicks()
            .strength(0.2F, 3.0F).sound(SoundType.WOOD).noOcclusion());
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", SweetBerryBushBlock::new,
            plant().randomTicks());
    /**
     * A plain block here with no connection states, unlike Minecraft's chorus plant, which tracks
     * its six neighbours.
     */
    public static final Block CHORUS_PLANT = register("chorus_plant", Block::new, Properties.of().strength(0.4F)
            .sound(SoundType.WOOD).noOcclusion());
    public static final Block CHORUS_FLOWER = register("chorus_flower", p -> new ChorusFlowerBlock(CHORUS_PLANT, p),
            Properties.of().strength(0.4F).sound(SoundType.WOOD).randomTicks().noOcclusion());
    public static final Block CRIMSON_ROOTS = register("crimson_roots", Block::new, plant().replaceable());
    public static final Block WARPED_ROOTS = register("warped_roots", Block::new, plant().replaceable());
    public static final Block CRIMSON_NYLIUM = register("crimson_nylium", p -> new NyliumBlock(() -> CRIMSON_ROOTS, p),
            Properties.of().strength(0.4F).randomTicks());
    public static final Block WARPED_NYLIUM = register("warped_nylium", p -> new NyliumBlock(() -> WARPED_ROOTS, p),
            Properties.of().strength(0.4F).randomTicks());
    public static final Block WEEPING_VINES_PLANT = register("weeping_vines_plant",
            p -> new GrowingPlantBodyBlock(p, Direction.DOWN), plant());
    public static final Block WEEPING_VINES = register("weeping_vines",
            p -> new GrowingPlantHeadBlock(p, Direction.DOWN, 0.1, () -> WEEPING_VINES_PLANT), plant().randomTicks());
    public static final Block TWISTING_VINES_PLANT = register("twisting_vines_plant",
            p -> new GrowingPlantBodyBlock(p, Direction.UP), plant());
    public static final Block TWISTING_VINES = register("twisting_vines",
            p -> new GrowingPlantHeadBlock(p, Direction.UP, 0.1, () -> TWISTING_VINES_PLANT), plant().randomTicks());
    public static final Block SCULK_SHRIEKER = register("sculk_shrieker", SculkShriekerBlock::new,
            Properties.of().strength(3.0F, 3.0F).noOcclusion());
    public static final Block CHEST = register("chest", ChestBlock::new, Properties.of().strength(2.5F)
            .sound(SoundType.WOOD).noOcclusion());
    /**
     * A plain block here, so copper never oxidizes, unlike Minecraft's copper block, which
     * weathers over time.
     */
    public static final Block COPPER_BLOCK = register("copper_block", Block::new, metal(3.0F, 6.0F));
    public static final Block IRON_BLOCK = register("iron_block", Block::new, metal(5.0F, 6.0F));
    public static final Block GOLD_BLOCK = register("gold_block", Block::new, metal(3.0F, 6.0F));
    public static final Block EMERALD_BLOCK = register("emerald_block", Block::new, metal(5.0F, 6.0F));
    public static final Block DIAMOND_BLOCK = register("diamond_block", Block::new, metal(5.0F, 6.0F));
    public static final Block NETHERITE_BLOCK = register("netherite_block", Block::new, Properties.of()
            .requiresCorrectToolForDrops().strength(50.0F, 1200.0F).sound(SoundType.NETHERITE_BLOCK));

    private static Properties plant() {
        return Properties.of().noCollission().instabreak().sound(SoundType.GRASS);
    }

    private static Properties crop() {
        return Properties.of().noCollission().randomTicks().instabreak().sound(SoundType.CROP);
    }

    private static Properties metal(float hardness, float resistance) {
        return Properties.of().requiresCorrectToolForDrops().strength(hardness, resistance).sound(SoundType.METAL);
    }

    private static Block register(String name, Function<Properties, Block> factory, Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name),
                factory.apply(properties));
    }
}
