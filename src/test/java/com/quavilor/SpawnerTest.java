/*
 * Drives the Cordon Spawner block and the Spawner Remote through Game.HOST the way a player would.
 * Each test builds a site with playerAtSpawner, applies upgrades by right-clicking with items,
 * sends screen actions from a connected client and ticks the server. It then checks action-bar
 * text, sent payloads, block-entity state and the mobs that appear. The static sites counter is
 * the shared state: playerAtSpawner advances it and site() reads it, so site() must be called
 * after its playerAtSpawner and before the next one. Config values are changed only inside
 * Game.with blocks.
 */
package com.quavilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.quavilor.spawner.CordonSpawnerBlockEntity;
import com.quavilor.spawner.SpawnerNetwork;
import com.quavilor.spawner.SpawnerRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

/** The Cordon Spawner and the Spawner Remote, placed, clicked, ticked and broken by players through the host. */
class SpawnerTest {
    /**
     * Number of sites built so far. Site n has its spawner at x = 1000·n, y = 64, z = 1000, so the
     * third site sits at (3000, 64, 1000), far outside the eight-block search box of any other
     * site.
     */
    private static int sites;

    /** A fresh survival player beside a new spawner on a stone floor under a stone roof, far from every other site. */
    private static ServerPlayer playerAtSpawner(ServerLevel level, boolean roof) {
        // Pre-incremented so this position matches what site() later computes from the same
        // counter; the second call builds at x = 2000.
        BlockPos pos = new BlockPos(1000 * ++sites, 64, 1000);
        // A 13 by 13 stone floor from -6 to +6, one block below the spawner, with the optional
        // roof at y = 68. The floor covers the four-block spread that spawned mobs are checked
        // against.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                level.setBlockAndUpdate(pos.offset(dx, -1, dz), Blocks.STONE.defaultBlockState());
                if (roof) level.setBlockAndUpdate(pos.offset(dx, 4, dz), Blocks.STONE.defaultBlockState());
            }
        }
        ServerPlayer player = Game.player(0);
        // A player in another dimension is moved there first, since setPos only changes
        // coordinates within the current level.
        if (level != player.level()) player.teleportTo(level, 0, 64, 0, 0, 0);
        // Two blocks east of the spawner on the floor, so the player stands beside the spot being
        // placed rather than in it.
        player.setPos(pos.getX() + 2.5, pos.getY(), pos.getZ() + 0.5);
        // One spawner item in hand; placing it in survival uses it up, which the first test checks
        // as an empty hand.
        hold(player, SpawnerRegistry.CORDON_SPAWNER_ITEM.get(), 1);
        Game.HOST.place(player, pos);
        return player;
    }

    /** The spawner of the newest site. */
    private static BlockPos site() {
        return new BlockPos(1000 * sites, 64, 1000);
    }

    private static CordonSpawnerBlockEntity spawner(ServerPlayer player, BlockPos pos) {
        // The cast yields null once the block entity has been removed, and throws if a different
        // block entity stands there.
        return (CordonSpawnerBlockEntity) player.level().getBlockEntity(pos);
    }

    private static ItemStack hold(ServerPlayer player, Item item, int count) {
        // The same stack object goes into the hand and is returned, so a test can read its count
        // after a click to see whether an item was used.
        ItemStack stack = new ItemStack(item, count);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    private static void click(ServerPlayer player, BlockPos pos) {
        // Every click hits the north face; no test varies it.
        Game.HOST.rightClick(player, pos, Direction.NORTH);
    }

    /** Upgrades applied by right-clicking with each item in turn. */
    private static void upgrade(ServerPlayer player, BlockPos pos, Item... items) {
        for (Item item : items) {
            hold(player, item, 1);
            click(player, pos);
        }
        // An air stack is empty, so the hand ends clear and the next plain click carries no
        // upgrade item.
        hold(player, Items.AIR, 1);
    }

    /** The last payload sent to the player. */
    private static Object lastPayload(ServerPlayer player) {
        // Walks back from the newest sent packet, skipping any that is not a custom payload, such
        // as action-bar text; returns null when no payload was sent.
        for (int i = player.connection.sent.size() - 1; i >= 0; i--) {
            if (player.connection.sent.get(i) instanceof ClientboundCustomPayloadPacket packet) return packet.payload();
        }
        return null;
    }

    /** The player's client sends a screen action to the server, as the spawner screen's buttons do. */
    private static void act(ServerPlayer player, BlockPos pos, int action) {
        // The client connects as this player so sendToServer arrives as coming from them. The
        // finally block disconnects even if the send throws, leaving no connection behind for the
        // next call.
        Minecraft.getInstance().connect(player);
        try {
            PacketDistributor.sendToServer(new SpawnerNetwork.Action(pos, action));
        } finally {
            Minecraft.getInstance().disconnect();
        }
    }

    private static List<Mob> spawned(ServerPlayer player, BlockPos pos) {
        // Mobs within eight blocks of the spawner's block box whose FROM_CORDON_SPAWNER data is
        // true. Boolean.TRUE.equals treats missing data as false, so mobs that spawned naturally
        // are left out.
        return player.level().getEntitiesOfClass(Mob.class, new AABB(pos).inflate(8),
                mob -> Boolean.TRUE.equals(mob.getData(AscensionAttachments.FROM_CORDON_SPAWNER)));
    }

    @Test
    void upgradesUseOneItemOutsideCreativeAndStopWhenMaxed() {
        ServerPlayer player = playerAtSpawner(Game.HOST.server.overworld(), true);
        BlockPos pos = site();
        // Placing the spawner used up the single item held.
        assertTrue(player.getMainHandItem().isEmpty());
        ItemStack copper = hold(player, Items.COPPER_BLOCK, 2);
        click(player, pos);
        // In these messages the mob multiplier rises by 0.1 per upgrade applied: x1.1 after one
        // copper, x1.2 after the breath, x1.3 after the star.
        assertEquals("actionbar: Upgraded. Copper 1/5: up to 2 per wave. Mobs: x1.1 health and damage",
                Game.last(player));
        assertEquals(1, copper.getCount());
        // Copper is upgrade slot 0, and only one of the two held blocks was taken.
        assertEquals(1, spawner(player, pos).applied(0));

        ItemStack breath = hold(player, Items.DRAGON_BREATH, 2);
        click(player, pos);
        assertEquals("actionbar: Upgraded. Dragon's Breath: no spawn restrictions (day, light, any block). "
                + "Mobs: x1.2 health and damage", Game.last(player));
        // Dragon's Breath takes a single application; the second click is refused and, as the
        // count below shows, uses no item.
        click(player, pos);
        assertEquals("actionbar: That upgrade is already maxed.", Game.last(player));
        assertEquals(1, breath.getCount());

        // In creative the star is applied but the held stack keeps its one item; a single star
        // gives speed 1.
        Game.HOST.command(player, "/gamemode creative");
        ItemStack star = hold(player, Items.NETHER_STAR, 1);
        click(player, pos);
        assertEquals("actionbar: Upgraded. Nether Star 1/5: a wave every 10 s. Mobs: x1.3 health and damage",
                Game.last(player));
        assertEquals(1, star.getCount());
        assertEquals(1, spawner(player, pos).speed());
    }

    @Test
    void aClickWithoutAnUpgradeSendsTheStateOrSaysTheDataIsLost() {
        ServerPlayer player = playerAtSpawner(Game.HOST.server.overworld(), true);
        BlockPos pos = site();
        upgrade(player, pos, Items.IRON_BLOCK, Items.IRON_BLOCK, Items.NETHER_STAR, Items.DRAGON_BREATH);
        click(player, pos);
        // The expected state packs three bits per upgrade slot: two iron in slot 1 as 2 << 3, one
        // star in slot 6 as 1 << 18 and the breath in slot 7 as 1 << 21. The used field repeats
        // iron and star but not the breath, which shows instead as flags value 2 while the spawner
        // is still off.
        assertEquals(new SpawnerNetwork.State(pos, 2, (2 << 3) | (1 << 18) | (1 << 21), (2 << 3) | (1 << 18)),
                lastPayload(player));

        // A held item that is no upgrade reaches the block's own use, which sends the state too.
        act(player, pos, SpawnerNetwork.TOGGLE);
        // Kept so the reference check below can prove a fresh payload object arrived.
        Object before = lastPayload(player);
        hold(player, Items.STICK, 1);
        click(player, pos);
        // Flags 3 is the breath bit (2) plus 1 for the spawner now switched on.
        assertEquals(3, ((SpawnerNetwork.State) lastPayload(player)).flags());
        assertTrue(before != lastPayload(player));

        // The block stays but its block entity is gone, which is the lost-data case.
        player.level().removeBlockEntity(pos);
        before = lastPayload(player);
        hold(player, Items.AIR, 1);
        click(player, pos);
        assertEquals("actionbar: This spawner has lost its data; break and place it again.", Game.last(player));
        // The same payload reference as before means no state was sent.
        assertTrue(before == lastPayload(player));
    }

    @Test
    void screenActionsSwitchAndTuneWithinEightBlocks() {
        ServerPlayer player = playerAtSpawner(Game.HOST.server.overworld(), true);
        BlockPos pos = site();
        upgrade(player, pos, Items.GOLD_BLOCK, Items.GOLD_BLOCK);
        act(player, pos, SpawnerNetwork.TOGGLE);
        assertTrue(spawner(player, pos).active());
        // Flags 1 means on with no breath bit, since only gold was applied.
        assertEquals(1, ((SpawnerNetwork.State) lastPayload(player)).flags());

        // Gold is slot 2, so one gold in use packs to 1 << 6 in the used field.
        act(player, pos, SpawnerNetwork.setUsed(2, 1));
        assertEquals(1, spawner(player, pos).used(2));
        assertEquals(1 << 6, ((SpawnerNetwork.State) lastPayload(player)).used());
        // A request for nine is capped at the two gold applied; with both in use the quantity
        // reads 5.
        act(player, pos, SpawnerNetwork.setUsed(2, 9));
        assertEquals(2, spawner(player, pos).used(2));
        assertEquals(5, spawner(player, pos).quantity());

        // Nine blocks east of the block's centre, past the eight-block limit this test names. Both
        // actions below are ignored and nothing is sent back.
        player.setPos(pos.getX() + 9.5, pos.getY(), pos.getZ() + 0.5);
        int sent = player.connection.sent.size();
        act(player, pos, SpawnerNetwork.TOGGLE);
        act(player, pos, SpawnerNetwork.setUsed(2, 0));
        assertTrue(spawner(player, pos).active());
        assertEquals(2, spawner(player, pos).used(2));
        assertEquals(sent, player.connection.sent.size());
    }

    @Test
    void anActiveSpawnerSendsWavesOfMarkedMobs() {
        ServerPlayer player = playerAtSpawner(Game.HOST.server.overworld(), true);
        BlockPos pos = site();
        upgrade(player, pos, Items.COPPER_BLOCK, Items.COPPER_BLOCK, Items.NETHER_STAR, Items.NETHER_STAR,
                Items.NETHER_STAR, Items.NETHER_STAR, Items.NETHER_STAR);
        act(player, pos, SpawnerNetwork.TOGGLE);
        // With two copper and five stars, no mob has spawned 66 ticks after switching on, and the
        // first wave lands on tick 67.
        Game.HOST.tick(66);
        assertTrue(spawned(player, pos).isEmpty());
        Game.HOST.tick(1);
        List<Mob> mobs = spawned(player, pos);
        // One copper allows up to 2 per wave, so two allow up to three; the test accepts any count
        // from one to three.
        assertTrue(mobs.size() >= 1 && mobs.size() <= 3, mobs.toString());
        for (Mob mob : mobs) {
            // Seven upgrades applied give 1 + 7 × 0.1 = 1.7. That reads as a strength of 170 and
            // is the same factor on maximum health.
            assertEquals(170, mob.getData(AscensionAttachments.SPAWNER_STRENGTH));
            assertEquals(MobSpawnType.MOB_SUMMONED, mob.getSpawnType());
            AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
            assertEquals(health.getBaseValue() * 1.7, mob.getMaxHealth(), 1e-4);
            assertEquals(mob.getMaxHealth(), mob.getHealth(), 1e-4);
            assertTrue(health.hasModifier(ResourceLocation.fromNamespaceAndPath("quavilor", "spawner_strength")));
            // Each mob stands within four blocks of the spawner's centre on both x and z.
            assertTrue(Math.abs(mob.getX() - pos.getX() - 0.5) <= 4 && Math.abs(mob.getZ() - pos.getZ() - 0.5) <= 4);
        }

        // An unknown id brings no mob; the known ids beside it still spawn.
        mobs.forEach(Mob::discard);
        // Three 67-tick periods with only an unknown id bring no mob at all, rather than some
        // default mob.
        Game.with(Config.SPAWNER_MOBS, "quavilor:no_such_mob", () -> {
            Game.HOST.tick(67 * 3);
            assertTrue(spawned(player, pos).isEmpty());
        });
        Game.with(Config.SPAWNER_MOBS, "quavilor:no_such_mob,minecraft:zombie", () -> {
            Game.HOST.tick(67 * 3);
            List<Mob> zombies = spawned(player, pos);
            assertFalse(zombies.isEmpty());
            assertTrue(zombies.stream().allMatch(mob -> mob.getType() == EntityType.ZOMBIE), zombies.toString());
        });
    }

    @Test
    void wavesNeedAPlayerInRangeAndStopAtTheNearbyCap() {
        ServerPlayer player = playerAtSpawner(Game.HOST.server.overworld(), true);
        BlockPos pos = site();
        upgrade(player, pos, Items.DIAMOND_BLOCK, Items.NETHER_STAR, Items.NETHER_STAR, Items.NETHER_STAR,
                Items.NETHER_STAR, Items.NETHER_STAR);
        act(player, pos, SpawnerNetwork.TOGGLE);
        // At 49 blocks away no wave comes over two periods; at 40 blocks waves do come, so the
        // player range lies between the two.
        player.setPos(pos.getX() + 49.5, pos.getY(), pos.getZ() + 0.5);
        Game.HOST.tick(67 * 2);
        assertTrue(spawned(player, pos).isEmpty());

        // With the nearby cap at 2, four periods bring exactly two marked mobs, not one per
        // period.
        Game.with(Config.SPAWNER_MAX_NEARBY, 2, () -> {
            player.setPos(pos.getX() + 40.5, pos.getY(), pos.getZ() + 0.5);
            Game.HOST.tick(67 * 4);
            assertEquals(2, spawned(player, pos).size());
        });
    }

    @Test
    void daylightStopsWavesUnlessBreathIsUsed() {
        ServerLevel level = Game.HOST.server.overworld();
        long time = level.getDayTime();
        // Day time 6000 is noon. The site is built without a roof so daylight reaches the floor,
        // and the finally block puts the old time back.
        level.setDayTime(6000);
        try {
            ServerPlayer player = playerAtSpawner(level, false);
            BlockPos pos = site();
            upgrade(player, pos, Items.EMERALD_BLOCK, Items.NETHER_STAR, Items.NETHER_STAR, Items.NETHER_STAR,
                    Items.NETHER_STAR, Items.NETHER_STAR, Items.DRAGON_BREATH);
            // Slot 7 is the breath: taking it out of use brings back the daylight rule, and
            // putting it back in lets a wave come within one period.
            act(player, pos, SpawnerNetwork.setUsed(7, 0));
            act(player, pos, SpawnerNetwork.TOGGLE);
            Game.HOST.tick(67 * 2);
            assertTrue(spawned(player, pos).isEmpty());
            act(player, pos, SpawnerNetwork.setUsed(7, 1));
            Game.HOST.tick(67);
            assertFalse(spawned(player, pos).isEmpty());
        } finally {
            level.setDayTime(time);
        }
    }

    @Test
    void aBrokenSpawnerDropsItsUpgradesAndPlacesBackSwitchedOff() throws Exception {
        ServerLevel level = Game.HOST.server.overworld();
        ServerPlayer player = playerAtSpawner(level, true);
        BlockPos pos = site();
        upgrade(player, pos, Items.NETHERITE_BLOCK, Items.NETHER_STAR, Items.DRAGON_BREATH);
        act(player, pos, SpawnerNetwork.TOGGLE);
        // The star in slot 6 stays applied but is taken out of use before the save and reload
        // below.
        act(player, pos, SpawnerNetwork.setUsed(6, 0));
        // The reloaded block entity keeps its on state, the used count and the applied count.
        CordonSpawnerBlockEntity reloaded = (CordonSpawnerBlockEntity) Game.HOST.reloadBlockEntity(level, pos);
        assertTrue(reloaded.active());
        assertEquals(0, reloaded.used(6));
        assertEquals(1, reloaded.applied(6));

        assertTrue(Game.HOST.breakBlock(player, pos));
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        // Only one item drops, the spawner itself; as the placement below shows, the upgrades
        // travel on it.
        assertEquals(1, drops.size());
        ItemStack drop = drops.get(0).getItem();
        assertEquals(SpawnerRegistry.CORDON_SPAWNER_ITEM.get(), drop.getItem());
        drops.get(0).discard();

        player.setItemInHand(InteractionHand.MAIN_HAND, drop);
        // Placed back, the spawner is off, with netherite (slot 5) applied and breath on. Speed is
        // 0 because the star was out of use when the spawner was broken.
        Game.HOST.place(player, pos);
        CordonSpawnerBlockEntity placed = spawner(player, pos);
        assertFalse(placed.active());
        assertEquals(1, placed.applied(5));
        assertTrue(placed.breathOn());
        assertEquals(0, placed.speed());

        Game.HOST.command(player, "/gamemode creative");
        // Broken in creative, the spawner drops nothing.
        assertTrue(Game.HOST.breakBlock(player, pos));
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).isEmpty());
    }

    @Test
    void theRemoteLinksAndSwitchesSpawnersAcrossDimensions() {
        ServerPlayer player = playerAtSpawner(Game.HOST.server.overworld(), true);
        BlockPos here = site();
        ItemStack remote = hold(player, SpawnerRegistry.SPAWNER_REMOTE.get(), 1);
        // Using the remote with nothing linked only says how to link.
        Game.HOST.useItem(player, InteractionHand.MAIN_HAND);
        assertEquals("actionbar: No spawners linked. Shift-right-click a Cordon Spawner to link it.", Game.last(player));
        // Sneaking while right-clicking a spawner links it; the player stays sneaking for the
        // Nether link below.
        player.setShiftKeyDown(true);
        click(player, here);
        assertEquals("actionbar: Linked. 1 spawner on this remote.", Game.last(player));

        ServerLevel nether = Game.HOST.server.getLevel(Level.NETHER);
        // A second site, built in the Nether for a second player, gives the remote a spawner in
        // another dimension.
        ServerPlayer other = playerAtSpawner(nether, true);
        BlockPos there = site();
        player.teleportTo(nether, there.getX() + 1.5, 64, there.getZ() + 0.5, 0, 0);
        click(player, there);
        assertEquals("actionbar: Linked. 2 spawners on this remote.", Game.last(player));
        player.teleportTo(Game.HOST.server.overworld(), here.getX() + 1.5, 64, here.getZ() + 0.5, 0, 0);
        // The last tooltip line counts the linked spawners.
        assertEquals(List.of("Spawner Remote", "Sneak and right-click a Cordon Spawner to link it.",
                "Right-click to switch every linked spawner on or off.", "2 spawners linked."),
                remote.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL).stream()
                        .map(Component::getString).toList());

        player.setShiftKeyDown(false);
        // Without sneaking, using the remote switches every linked spawner, and here both turn on.
        Game.HOST.useItem(player, InteractionHand.MAIN_HAND);
        assertEquals("actionbar: Turned on 2 spawners.", Game.last(player));
        assertTrue(spawner(player, here).active() && spawner(other, there).active());
        // Switching only this spawner off through its screen leaves a mixed pair, and the next use
        // of the remote turns both off.
        act(player, here, SpawnerNetwork.TOGGLE);
        Game.HOST.useItem(player, InteractionHand.MAIN_HAND);
        assertEquals("actionbar: Turned off 2 spawners.", Game.last(player));
        assertFalse(spawner(player, here).active() || spawner(other, there).active());

        // After the Nether spawner is broken, the remote still holds its link and reports it as
        // out of reach.
        Game.HOST.breakBlock(other, there);
        Game.HOST.useItem(player, InteractionHand.MAIN_HAND);
        assertEquals("actionbar: Turned on 1 spawner. 1 out of reach (unloaded or gone).", Game.last(player));
        // Sneak-clicking a spawner that is already linked unlinks it.
        player.setShiftKeyDown(true);
        click(player, here);
        assertEquals("actionbar: Unlinked. 1 spawner on this remote.", Game.last(player));
    }
}
