/*
 * Drives adamantium through the host, then checks the results on item stacks, blocks, drops and
 * attributes. The helpers build stacks in three ways: ring and temper craft through the 3x3 grid,
 * plated applies plating rounds directly, and hold sets charges on the main-hand item. mine and
 * pickUp turn a block break into a list of drops, and count sums them. The Regenerator tests use
 * regenerator to make players with a given bond level and tick the host so the bond effects apply.
 * Config values changed with Game.with stay in force only inside the lambda.
 */
package com.quavilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.awakenedmod.awakened.content.AwakenedItems;
import com.awakenedmod.awakened.content.adamantium.AdamantiumPlating;
import com.awakenedmod.awakened.content.regenerator.Bleed;
import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.power.Ability;
import com.awakenedmod.awakened.core.power.PowerRegistry;
import com.quavilor.adamantium.Adamantium;
import com.quavilor.adamantium.AdamantiumGear;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Adamantium tempering, charged gear and armour, plating's durability relief, the hoe field and the Regenerator bonds. */
class AdamantiumTest {
    /**
     * Cast so the test can ask for crop age and max age.
     */
    private static final CropBlock WHEAT = (CropBlock) Blocks.WHEAT;
    /**
     * JUnit makes a new instance for each test method by default, so each test gets its own player
     * and level fields.
     */
    private final ServerPlayer player = Game.player(0);
    private final ServerLevel level = player.serverLevel();

    /** A crafting grid: the piece in the middle, Adamantium Ingots around it. */
    static List<ItemStack> ring(ItemStack piece) {
        List<ItemStack> grid = new ArrayList<>();
        // Slot 4 is the centre of the 3x3 grid. The other eight slots each get two ingots, so the
        // test can see one of them consumed per craft (2 becomes 1).
        for (int i = 0; i < 9; i++) grid.add(i == 4 ? piece : new ItemStack(AwakenedItems.ADAMANTIUM_INGOT.get(), 2));
        return grid;
    }

    private ItemStack temper(ItemStack piece) {
        return Game.HOST.craft(player, ring(piece));
    }

    /**
     * Plates the stack directly with no crafting, so a test can start from any round count without
     * spending ingots or going through recipe checks.
     */
    private static ItemStack plated(Item item, int rounds) {
        ItemStack stack = new ItemStack(item);
        for (int i = 0; i < rounds; i++) AdamantiumPlating.plate(stack);
        return stack;
    }

    private ItemStack hold(Item item, int charges) {
        // The returned stack is the one later tests read charges from after mining, harvesting or
        // killing.
        ItemStack stack = Adamantium.withCharges(new ItemStack(item), charges);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** The player breaks this block at pos; what it dropped is picked up. */
    private List<ItemStack> mine(BlockPos pos, BlockState state) {
        // Setting the block first means the host breaks a known state, even where an earlier mine
        // left something else at the same pos.
        level.setBlockAndUpdate(pos, state);
        Game.HOST.breakBlock(player, pos);
        return pickUp(pos);
    }

    private List<ItemStack> pickUp(BlockPos pos) {
        List<ItemStack> drops = new ArrayList<>();
        // The box reaches one block past pos in every direction to catch drops that scatter. Each
        // entity is discarded so the next mine at the same pos does not count it again.
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1))) {
            drops.add(item.getItem());
            item.discard();
        }
        return drops;
    }

    private static int count(List<ItemStack> drops, Item item) {
        // Adds up stack counts rather than entities, because one ItemEntity can carry several
        // items.
        return drops.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    private <T extends LivingEntity> T spawn(String id, double x, double z) {
        // Every mob here spawns at y 70, the height the test blocks are placed at.
        return Game.HOST.spawn(id, level, x, 70, z);
    }

    @Test
    void temperPlatesGearRoundByRoundThenSealsAndCharges() {
        ItemStack pickaxe = new ItemStack(Items.IRON_PICKAXE);
        // Each pass feeds the last result back in: rounds go 1, 2, 3. Each craft takes one ingot
        // per ring slot (2 becomes 1) and takes the centre piece.
        for (int round = 1; round <= 3; round++) {
            List<ItemStack> grid = ring(pickaxe);
            pickaxe = Game.HOST.craft(player, grid);
            assertEquals(round, AdamantiumGear.rounds(pickaxe));
            assertEquals(1, grid.get(0).getCount());
            assertTrue(grid.get(4).isEmpty());
        }
        // After the third round the piece is unbreakable, and one more temper gives it 3 charges.
        assertTrue(pickaxe.has(DataComponents.UNBREAKABLE));
        assertEquals(3, Adamantium.charges(temper(pickaxe)));
    }

    @Test
    void temperRefillsMaxedArmourAndRefusesWhatWouldNotChange() {
        // Two plating rounds on armour give no craft result, while three rounds give a charged,
        // unbreakable chestplate. Tempering that again gives nothing because it would not change.
        assertTrue(temper(plated(Items.IRON_CHESTPLATE, 2)).isEmpty());
        ItemStack charged = temper(plated(Items.IRON_CHESTPLATE, 3));
        assertEquals(3, Adamantium.charges(charged));
        assertTrue(charged.has(DataComponents.UNBREAKABLE));
        assertTrue(temper(charged).isEmpty());

        // A sword that already has full rounds and full charges is refused. copy() keeps the
        // original for the next steps, where spending one charge makes the same temper refill it
        // to 3.
        ItemStack full = Adamantium.withCharges(AdamantiumGear.withRounds(new ItemStack(Items.IRON_SWORD), 3), 3);
        assertTrue(temper(full.copy()).isEmpty());
        Adamantium.use(full);
        assertEquals(3, Adamantium.charges(temper(full)));
        assertTrue(temper(new ItemStack(Items.DIAMOND)).isEmpty());
        List<ItemStack> gap = ring(new ItemStack(Items.IRON_SWORD));
        // With one ring slot empty the grid no longer matches, so the result is empty.
        gap.set(8, ItemStack.EMPTY);
        assertTrue(Game.HOST.craft(player, gap).isEmpty());
    }

    @Test
    void chargedToolsMultiplyOresAndShovelBlocksButNeverTheBlocksOwnItem() {
        BlockPos pos = new BlockPos(40, 70, 0);
        ItemStack pickaxe = hold(Items.IRON_PICKAXE, 2);
        // Two charges on iron ore give 4 raw iron and cost one charge. Stone drops only its own
        // item, 1 stone, and the charge count stays at 1.
        assertEquals(4, count(mine(pos, Blocks.IRON_ORE.defaultBlockState()), Items.RAW_IRON));
        assertEquals(1, Adamantium.charges(pickaxe));
        assertEquals(1, count(mine(pos, Blocks.STONE.defaultBlockState()), Items.STONE));
        assertEquals(1, Adamantium.charges(pickaxe));

        ItemStack shovel = hold(Items.IRON_SHOVEL, 1);
        // Dirt is the block's own item, so no charge is spent. Clay then gives 16 balls against 4
        // with no charge left, a factor of 4, and uses the last charge.
        assertEquals(1, count(mine(pos, Blocks.DIRT.defaultBlockState()), Items.DIRT));
        assertEquals(16, count(mine(pos, Blocks.CLAY.defaultBlockState()), Items.CLAY_BALL));
        assertEquals(0, Adamantium.charges(shovel));
        assertEquals(4, count(mine(pos, Blocks.CLAY.defaultBlockState()), Items.CLAY_BALL));
    }

    @Test
    void platingTakesItsShareOfDurabilityLoss() {
        // The durability chances apply only inside this lambda. One temper gives one plating round
        // here.
        Game.with(Config.ADAMANTIUM_DURABILITY, "0.5,0.75,1.0", () -> {
            ItemStack plated = temper(new ItemStack(Items.IRON_PICKAXE));
            player.setItemInHand(InteractionHand.MAIN_HAND, plated);
            // 200 stone breaks in the same spot, each wearing the pickaxe once.
            for (int i = 0; i < 200; i++) mine(new BlockPos(44, 70, 0), Blocks.STONE.defaultBlockState());
            // each point of wear lands with a chance of 0.5: 100 expected, 200 without the plating
            assertTrue(plated.getDamageValue() > 50 && plated.getDamageValue() < 150, "" + plated.getDamageValue());
        });
    }

    @Test
    void wornGearWhoseRoundsCancelAllWearIsSealed() {
        ItemStack maxed = plated(Items.IRON_HELMET, 3), two = plated(Items.IRON_BOOTS, 2);
        player.setItemSlot(EquipmentSlot.HEAD, maxed);
        player.setItemSlot(EquipmentSlot.FEET, two);
        Game.HOST.tick(40);
        assertTrue(maxed.has(DataComponents.UNBREAKABLE));
        assertFalse(two.has(DataComponents.UNBREAKABLE));
    }

    @Test
    void hoeFieldGrowsArmsAndMultipliesTheFirstRipeHarvestPerSpot() {
        BlockPos wheat = new BlockPos(60, 70, 60);
        // Two plants sit next to each other in the field. The third, nine blocks east at x 69,
        // lies outside a 9x9 area centred on x 60 (56 to 64), so the harvest bonus does not reach
        // it.
        for (BlockPos pos : List.of(wheat, wheat.east(), wheat.east(9))) {
            level.setBlockAndUpdate(pos.below(), Blocks.FARMLAND.defaultBlockState());
            level.setBlockAndUpdate(pos, Blocks.WHEAT.defaultBlockState());
        }
        ItemStack hoe = hold(Items.IRON_HOE, 2);
        // Sneaking while right-clicking the crop's top face with a charged hoe calls up the field.
        player.setShiftKeyDown(true);
        player.setPos(60.5, 71, 58.5);
        // Cleared so the 81 counted below (9 x 9, one per spot) come only from this click.
        level.sentParticles.clear();
        Game.HOST.rightClick(player, wheat, Direction.UP);
        assertEquals("actionbar: Harvest field (9x9): 2 grown, ripe harvests drop x2 once per spot (1 charges left)",
                Game.last(player));
        assertTrue(Game.saw(player, "sound: minecraft:item.bone_meal.use"));
        assertEquals(81, level.sentParticles.size());
        assertEquals(1, Adamantium.charges(hoe));
        assertTrue(WHEAT.isMaxAge(level.getBlockState(wheat)));
        // Inside the field the crop grows to max age, spending one of the two charges. The plant
        // at east(9) stays at age 0.
        assertEquals(0, WHEAT.getAge(level.getBlockState(wheat.east(9))));

        level.sentParticles.clear();
        Game.HOST.tick(20);
        // A tick later the field still shows happy-villager particles within 4 blocks of the
        // centre, at 1.2 above the farmland layer at y 69.
        assertTrue(level.sentParticles.stream().anyMatch(p -> p.type() == ParticleTypes.HAPPY_VILLAGER
                && Math.abs(p.x() - 60.5) <= 4 && Math.abs(p.z() - 60.5) <= 4 && p.y() == 69 + 1.2));

        BlockState ripe = WHEAT.getStateForAge(7);
        // The first ripe harvest at a spot drops 2 wheat and 1 seed and leaves the crop at age 0.
        // A second ripe harvest there drops 1, because the bonus is used once per spot, while the
        // neighbouring spot still drops 2.
        List<ItemStack> first = mine(wheat, ripe);
        assertEquals(2, count(first, Items.WHEAT));
        assertEquals(1, count(first, Items.WHEAT_SEEDS));
        assertEquals(0, WHEAT.getAge(level.getBlockState(wheat)));
        assertEquals(1, count(mine(wheat, ripe), Items.WHEAT));
        assertEquals(2, count(mine(wheat.east(), ripe), Items.WHEAT));
        // Outside the field the harvest drops 1 wheat and 2 seeds, with no bonus.
        List<ItemStack> outside = mine(wheat.east(9), ripe);
        assertEquals(1, count(outside, Items.WHEAT));
        assertEquals(2, count(outside, Items.WHEAT_SEEDS));
    }

    @Test
    void chargedWeaponMultipliesAKillsLootButNeverAPlayers() {
        ItemStack sword = hold(Items.IRON_SWORD, 2);
        LivingEntity zombie = spawn("minecraft:zombie", 80, 0);
        // 100 damage kills the zombie. With a charge its rotten flesh comes to 8, against 2 for
        // the uncharged kill below, a factor of 4, and one charge is spent.
        Game.HOST.hurt(player, zombie, 100);
        assertEquals(8, count(pickUp(zombie.blockPosition()), Items.ROTTEN_FLESH));
        assertEquals(1, Adamantium.charges(sword));

        // Hitting a player does not spend a charge.
        Game.HOST.hurt(player, Game.player(0), 1000);
        assertEquals(1, Adamantium.charges(sword));
        // Replaces the held sword with one that has no charges, to get the plain drop count.
        hold(Items.IRON_SWORD, 0);
        LivingEntity plain = spawn("minecraft:zombie", 84, 0);
        Game.HOST.hurt(player, plain, 100);
        assertEquals(2, count(pickUp(plain.blockPosition()), Items.ROTTEN_FLESH));
    }

    @Test
    void chargedArmourBlocksAHitButNotOneThatBypassesInvulnerability() {
        // Three plating rounds plus a temper give a chestplate with 3 charges.
        player.setItemSlot(EquipmentSlot.CHEST, temper(plated(Items.IRON_CHESTPLATE, 3)));
        // The zombie's 5 damage is fully blocked: health stays at 20 and one charge is spent.
        Game.HOST.hurt(spawn("minecraft:zombie", 0, 90), player, 5);
        assertEquals(20, player.getHealth(), 1e-6);
        assertEquals("actionbar: Adamantium shield: 2 charges left", Game.last(player));
        assertTrue(Game.saw(player, "sound: minecraft:item.shield.block"));
        // The 20 ticks let the blocked hit's cooldown pass. Falling out of the world goes past the
        // shield, taking 4 health and no charge.
        Game.HOST.tick(20);
        player.hurt(player.damageSources().fellOutOfWorld(), 4);
        assertEquals(16, player.getHealth(), 1e-6);
        assertEquals(2, Adamantium.charges(player.getItemBySlot(EquipmentSlot.CHEST)));
    }

    private static ServerPlayer regenerator(int bond, double x, double z) {
        // The bond level is stored as the player's coating, and each player gets its own spot so
        // mobs and effects do not overlap.
        ServerPlayer p = Game.player(12);
        PowerService.data(p).setCoating(bond);
        p.setPos(x, 70, z);
        return p;
    }

    @Test
    void bleedTicksDrainMaxHealthFromTheFirstBondAndRefundStaminaFromTheSecond() {
        // Both config values stay set only while the nested lambdas run.
        Game.with(Config.REGEN_BLEED_DRAIN, 0.1, () -> Game.with(Config.REGEN_BLEED_STAMINA, 0.5, () -> {
            List<ServerPlayer> players = List.of(regenerator(2, 120, 0), regenerator(1, 124, 0), regenerator(0, 128, 0));
            List<LivingEntity> pigs = new ArrayList<>();
            for (ServerPlayer p : players) {
                // Stamina starts at 0, so only a refund can bring it to full.
                PowerService.data(p).setStamina(0);
                pigs.add(spawn("minecraft:pig", p.getX() + 1, 0));
                // The pig is spawned one block from its own player and given 3 bleed stacks from
                // that player.
                Bleed.apply(pigs.get(pigs.size() - 1), p, 3);
            }
            Game.HOST.tick(20);
            // Pigs start at 10 health. All three lose 3, and bonds 1 and 2 take another 3, while
            // only the bond-2 player ends with full stamina.
            float[] health = {10 - 3 - 3, 10 - 3 - 3, 10 - 3};
            for (int i = 0; i < 3; i++) {
                ServerPlayer p = players.get(i);
                assertEquals(health[i], pigs.get(i).getHealth(), 1e-4);
                assertEquals(i == 0, PowerService.data(p).stamina() == PowerService.resource(p).max(p));
            }
        }));
    }

    @Test
    void fourthBondBleedHealScalesWithMaxHealth() {
        for (int bond : new int[] {4, 3}) {
            ServerPlayer p = regenerator(bond, 190 + bond * 10, 0);
            p.setHealth(5);
            // The player's health then changes only through the bleed heal.
            p.getFoodData().setFoodLevel(17); // below natural regeneration
            Bleed.apply(spawn("minecraft:pig", p.getX() + 1, 0), p, 3);
            Game.HOST.tick(20);
            // Bond 4 adds 20 * 0.01 * 3 = 0.6, while bond 3 adds 0.6 * 3 = 1.8. At 20 max health
            // the scaled heal is the smaller one.
            assertEquals(5 + (bond == 4 ? 20 * 0.01F * 3 : 0.6F * 3), p.getHealth(), 1e-4);
        }
    }

    @Test
    void thirdBondCancelsGearSpeedPenaltiesAndAddsItsBoost() {
        ServerPlayer p = regenerator(3, 0, 130);
        ItemStack heavy = new ItemStack(Items.IRON_CHESTPLATE);
        // The chestplate gives -0.15 speed as a multiple of the base value.
        heavy.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY.withModifierAdded(Attributes.MOVEMENT_SPEED,
                new AttributeModifier(ResourceLocation.parse("test:heavy"), -0.15,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.CHEST));
        p.setItemSlot(EquipmentSlot.CHEST, heavy);
        Game.HOST.tick(20);
        var speed = p.getAttribute(Attributes.MOVEMENT_SPEED);
        // After the bond ticks in, it adds +0.15 under speed_base to cancel the penalty, plus a
        // separate 0.1 boost.
        assertEquals(0.15, speed.getModifier(ResourceLocation.parse("quavilor:bond.speed_base")).amount(), 1e-9);
        assertEquals(0.1, speed.getModifier(ResourceLocation.parse("quavilor:bond.speed_boost")).amount(), 1e-9);
        // Dropping the bond to 2 takes the boost off at the next ticks.
        PowerService.data(p).setCoating(2);
        Game.HOST.tick(20);
        assertFalse(speed.hasModifier(ResourceLocation.parse("quavilor:bond.speed_boost")));
    }

    @Test
    void fifthBondAbilityHitsCutCooldowns() {
        Ability bleed = PowerRegistry.get("regenerator").ability("regenerator.bleed");
        for (int bond : new int[] {5, 4}) {
            ServerPlayer p = regenerator(bond, 150 + bond * 10, 0);
            // The pig gives the ability a target, so use() succeeds.
            spawn("minecraft:pig", p.getX() + 1, 0);
            assertTrue(bleed.use(p));
            // A hit gives a 40-tick cooldown at bond 5, against 60 at bond 4.
            assertEquals(bond == 5 ? 40 : 60, bleed.cooldownRemainingTicks(p));
        }
    }

    @Test
    void fifthBondSkeletonShieldsFirstAndRefillsWhileUnhurt() {
        Game.with(Config.REGEN_SKELETON_RECHARGE, 2, () -> {
            ServerPlayer p = regenerator(5, 0, 140);
            // The first ticks give the bond-5 skeleton its charges.
            Game.HOST.tick(20);
            Game.HOST.hurt(spawn("minecraft:zombie", 1, 140), p, 5);
            // The hit is fully absorbed, leaving 4 of 5 charges. After 60 more ticks unhurt the
            // skeleton is back to 5/5.
            assertEquals(20, p.getHealth(), 1e-6);
            assertEquals("actionbar: Adamantium shield: 4 charges left", Game.last(p));
            Game.HOST.tick(60);
            assertTrue(Game.saw(p, "actionbar: Adamantium skeleton: 5/5 charges"));
        });
    }
}
