package com.quavilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.awakenedmod.awakened.content.AwakenedItems;
import com.awakenedmod.awakened.content.adamantium.AdamantiumPlating;
import com.quavilor.adamantium.Adamantium;
import com.quavilor.adamantium.AdamantiumGear;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.AABB;

/** Adamantium tempering, charged gear, plating's durability relief and the hoe's harvest field. */
class AdamantiumTest {
    private final ServerPlayer player = Game.player(0);
    private final ServerLevel level = player.serverLevel();

    /** A crafting grid: the piece in the middle, Adamantium Ingots around it. */
    static List<ItemStack> ring(ItemStack piece) {
        List<ItemStack> grid = new ArrayList<>();
        for (int i = 0; i < 9; i++) grid.add(i == 4 ? piece : new ItemStack(AwakenedItems.ADAMANTIUM_INGOT.get(), 2));
        return grid;
    }

    private ItemStack temper(ItemStack piece) {
        return Game.HOST.craft(player, ring(piece));
    }

    private ItemStack hold(Item item, int charges) {
        ItemStack stack = Adamantium.withCharges(new ItemStack(item), charges);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** Breaks the block placed at pos and picks up what it dropped there. */
    private List<ItemStack> mine(BlockPos pos, Block block) {
        level.setBlockAndUpdate(pos, block.defaultBlockState());
        Game.HOST.breakBlock(player, pos);
        List<ItemStack> drops = new ArrayList<>();
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1))) {
            drops.add(item.getItem());
            item.discard();
        }
        return drops;
    }

    private static int count(List<ItemStack> drops, Item item) {
        return drops.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void temperPlatesGearRoundByRoundThenSealsAndCharges() {
        ItemStack pickaxe = new ItemStack(Items.IRON_PICKAXE);
        for (int round = 1; round <= 3; round++) {
            List<ItemStack> grid = ring(pickaxe);
            pickaxe = Game.HOST.craft(player, grid);
            assertEquals(round, AdamantiumGear.rounds(pickaxe));
            assertEquals(1, grid.get(0).getCount());
            assertTrue(grid.get(4).isEmpty());
        }
        assertTrue(pickaxe.has(DataComponents.UNBREAKABLE));
        ItemStack charged = temper(pickaxe);
        assertEquals(3, Adamantium.charges(charged));
        assertEquals(3, AdamantiumGear.rounds(charged));
    }

    @Test
    void temperRefillsMaxedArmourAndRefusesWhatWouldNotChange() {
        ItemStack chestplate = new ItemStack(Items.IRON_CHESTPLATE);
        assertTrue(temper(chestplate.copy()).isEmpty());
        for (int i = 0; i < 3; i++) AdamantiumPlating.plate(chestplate);
        ItemStack charged = temper(chestplate);
        assertEquals(3, Adamantium.charges(charged));
        assertTrue(charged.has(DataComponents.UNBREAKABLE));
        assertTrue(temper(charged).isEmpty());

        ItemStack full = Adamantium.withCharges(AdamantiumGear.withRounds(new ItemStack(Items.IRON_SWORD), 3), 3);
        assertTrue(temper(full).isEmpty());
        ItemStack used = full.copy();
        Adamantium.use(used);
        assertEquals(3, Adamantium.charges(temper(used)));
        assertTrue(temper(new ItemStack(Items.DIAMOND)).isEmpty());
        List<ItemStack> gap = ring(new ItemStack(Items.IRON_SWORD));
        gap.set(8, ItemStack.EMPTY);
        assertTrue(Game.HOST.craft(player, gap).isEmpty());
    }

    @Test
    void chargedToolsMultiplyOresAndShovelBlocksAndSpendCharges() {
        ItemStack pickaxe = hold(Items.IRON_PICKAXE, 2);
        assertEquals(4, count(mine(new BlockPos(40, 70, 0), Blocks.IRON_ORE), Items.RAW_IRON));
        assertEquals(1, Adamantium.charges(pickaxe));
        assertEquals(1, count(mine(new BlockPos(40, 70, 0), Blocks.STONE), Items.STONE));
        assertEquals(1, Adamantium.charges(pickaxe));

        ItemStack shovel = hold(Items.IRON_SHOVEL, 1);
        assertEquals(16, count(mine(new BlockPos(40, 70, 0), Blocks.CLAY), Items.CLAY_BALL));
        assertEquals(0, Adamantium.charges(shovel));
        assertEquals(4, count(mine(new BlockPos(40, 70, 0), Blocks.CLAY), Items.CLAY_BALL));
    }

    @Test
    void chargedShovelNeverMultipliesTheBlocksOwnItem() {
        ItemStack shovel = hold(Items.IRON_SHOVEL, 2);
        assertEquals(1, count(mine(new BlockPos(42, 70, 0), Blocks.DIRT), Items.DIRT));
        assertEquals(2, Adamantium.charges(shovel));
    }

    @Test
    void platingTakesItsShareOfDurabilityLoss() {
        Config.ADAMANTIUM_DURABILITY.set("0.5,0.75,1.0");
        try {
            ItemStack bare = hold(Items.IRON_PICKAXE, 0);
            for (int i = 0; i < 100; i++) mine(new BlockPos(44, 70, 0), Blocks.STONE);
            assertEquals(100, bare.getDamageValue());
            ItemStack plated = temper(new ItemStack(Items.IRON_PICKAXE));
            player.setItemInHand(InteractionHand.MAIN_HAND, plated);
            for (int i = 0; i < 200; i++) mine(new BlockPos(44, 70, 0), Blocks.STONE);
            assertTrue(plated.getDamageValue() > 50 && plated.getDamageValue() < 150, "" + plated.getDamageValue());
        } finally {
            Config.ADAMANTIUM_DURABILITY.set(Config.ADAMANTIUM_DURABILITY.getDefault());
        }
    }

    @Test
    void hoeFieldGrowsArmsAndMultipliesTheFirstRipeHarvestPerSpot() {
        BlockPos wheat = new BlockPos(60, 70, 60);
        for (BlockPos pos : List.of(wheat, wheat.east(), wheat.east(9))) {
            level.setBlockAndUpdate(pos.below(), Blocks.FARMLAND.defaultBlockState());
            level.setBlockAndUpdate(pos, Blocks.WHEAT.defaultBlockState());
        }
        ItemStack hoe = hold(Items.IRON_HOE, 2);
        player.setShiftKeyDown(true);
        player.setPos(60.5, 71, 58.5);
        int particles = level.sentParticles.size();
        Game.HOST.rightClick(player, wheat, Direction.UP);
        assertEquals("actionbar: Harvest field (9x9): 2 grown, ripe harvests drop x2 once per spot (1 charges left)",
                Game.last(player));
        assertTrue(Game.saw(player, "sound: minecraft:item.bone_meal.use"));
        assertEquals(81, level.sentParticles.size() - particles);
        assertEquals(1, Adamantium.charges(hoe));
        CropBlock crop = (CropBlock) Blocks.WHEAT;
        assertTrue(crop.isMaxAge(level.getBlockState(wheat)));
        assertEquals(0, crop.getAge(level.getBlockState(wheat.east(9))));

        List<ItemStack> first = harvest(wheat);
        assertEquals(2, count(first, Items.WHEAT));
        assertEquals(1, count(first, Items.WHEAT_SEEDS));
        assertEquals(0, crop.getAge(level.getBlockState(wheat)));
        assertEquals(1, count(harvest(wheat), Items.WHEAT));
        assertEquals(2, count(harvest(wheat.east()), Items.WHEAT));
        List<ItemStack> outside = harvest(wheat.east(9));
        assertEquals(1, count(outside, Items.WHEAT));
        assertEquals(2, count(outside, Items.WHEAT_SEEDS));
    }

    /** Breaks the crop at pos once ripe, leaving whatever replants there. */
    private List<ItemStack> harvest(BlockPos pos) {
        level.setBlockAndUpdate(pos, ((CropBlock) Blocks.WHEAT).getStateForAge(7));
        Game.HOST.breakBlock(player, pos);
        List<ItemStack> drops = new ArrayList<>();
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1))) {
            drops.add(item.getItem());
            item.discard();
        }
        return drops;
    }
}
