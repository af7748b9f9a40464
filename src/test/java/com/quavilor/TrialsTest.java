/*
 * Exercises the Ascension Trials on the server. Helpers place players far apart, deal a board of
 * chosen trials through QuestData and cause game events through Game.HOST: ticks, kills, shrieker
 * breaks and chest openings. Tests then read progress, completion counts, rerolls, pins, player
 * attachments and chat. The static spot counter is shared by player() and spot(), so every player
 * and block spot lands somewhere new. Config is overridden only inside Game.with blocks, and the
 * pool test sends its pick from a client connected as the player.
 */
package com.quavilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import com.awakenedmod.awakened.content.AwakenedItems;
import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.data.AwakenedAttachments;
import com.awakenedmod.awakened.core.data.QuestData;
import com.awakenedmod.awakened.core.progression.MasteryFormula;
import com.awakenedmod.awakened.core.quest.Quest;
import com.awakenedmod.awakened.core.quest.QuestBoard;
import com.awakenedmod.awakened.core.quest.QuestRegistry;
import com.quavilor.client.TrialPoolView;
import com.quavilor.trial.AscensionTrials;
import com.quavilor.trial.TrialLoot;
import com.quavilor.trial.TrialPool;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SculkShriekerBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/** Ascension Trials on the server: catalogue, draws, feats, board, completion and the two reward modes. */
class TrialsTest {
    /**
     * Shared by player() and spot(): players step 200 blocks apart along x from 7000, and block
     * spots add a further 8 blocks per count on x and 40 on z.
     */
    private static int spot;

    // ---- the game's side, through the host: a second of ticks, mobs hit and killed, chests, shriekers ----

    /** A fresh player at the given Mastery, in a far-off spot of its own. */
    static ServerPlayer player(int mastery) {
        ServerPlayer p = Game.player(mastery);
        // Pre-incremented, so the first player stands at x = 7200.
        p.setPos(7000 + 200 * ++spot, 64, 0);
        return p;
    }

    static void second() {
        // Twenty ticks, one game second.
        Game.HOST.tick(20);
    }

    static LivingEntity spawn(String id, ServerPlayer near) {
        // Three blocks east of the player, at the same height.
        return Game.HOST.spawn(id, near.serverLevel(), near.getX() + 3, near.getY(), near.getZ());
    }

    static void bossKill(ServerPlayer p) {
        LivingEntity boss = spawn("awakened:arbiter", p);
        // A hit of a million credits the player as the attacker; kill() is called afterwards
        // either way.
        Game.HOST.hurt(p, boss, 1e6f);
        boss.kill();
    }

    /** A fresh block spot, far from the others. */
    static BlockPos spot(ServerPlayer p) {
        // Each call adds 8 × the new count on x, so successive calls for one player never share a
        // spot.
        return p.blockPosition().offset(8 * ++spot, 0, 40);
    }

    /** Places a chest (with the loot table when given) and opens it as the player. */
    static BlockPos openChest(ServerPlayer p, String table) {
        BlockPos pos = spot(p);
        // Flag 3 updates neighbours and sends the change to clients.
        p.level().setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        // A null table leaves a plain chest; the feat test shows such a chest adds nothing to a
        // chest trial.
        if (table != null) ((ChestBlockEntity) p.level().getBlockEntity(pos))
                .setLootTable(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(table)));
        Game.HOST.rightClick(p, pos, Direction.UP);
        return pos;
    }

    static BlockPos shrieker(ServerPlayer p, boolean natural) {
        BlockPos pos = spot(p);
        // CAN_SUMMON true marks a natural shrieker, the kind that can call a warden; false matches
        // one placed by a player.
        p.level().setBlock(pos, Blocks.SCULK_SHRIEKER.defaultBlockState()
                .setValue(SculkShriekerBlock.CAN_SUMMON, natural), 3);
        return pos;
    }

    static QuestData quests(ServerPlayer p) {
        return AwakenedAttachments.quests(p);
    }

    /** A board dealt just these trials, fresh, in the first slots. */
    static void assign(ServerPlayer p, String... ids) {
        // All twelve slots are rewritten: the given ids fill the first slots and the rest become
        // empty strings, so more than twelve ids would not fit.
        for (int i = 0; i < 12; i++) quests(p).setSlot(i, i < ids.length ? ids[i] : "");
        for (String id : ids) {
            // Progress and completion are reset so the same trial can be dealt again in a later
            // round.
            quests(p).setProgress(id, 0);
            quests(p).setComplete(id, false);
        }
    }

    static int progress(ServerPlayer p, String id) {
        return quests(p).progress(id);
    }

    static int tier(ServerPlayer p, int slot) {
        return AscensionTrials.displayTier(QuestRegistry.byId(quests(p).slot(slot)));
    }

    static int count(ServerPlayer p, net.minecraft.world.item.Item item) {
        return p.getInventory().countItem(item);
    }

    /** An inventory full of stone but for this stack in the first slot. */
    static void crowd(ServerPlayer p, ItemStack first) {
        p.getInventory().clearContent();
        // All 36 main slots are filled, with 64 stone in each after slot 0, so anything that
        // cannot join the first stack has nowhere to go.
        for (int i = 0; i < 36; i++) p.getInventory().setItem(i, i == 0 ? first : new ItemStack(Items.STONE, 64));
    }

    // ---- one test per job ----

    @Test
    void startUpRegistersTheAscensionTrialsWithTheirRules() {
        // Reading Game.HOST loads Game and sets up its host before the registry is queried.
        Game.HOST.getClass();
        assertEquals(220, AscensionTrials.count());
        Set<Integer> tiers = new TreeSet<>();
        for (Quest q : QuestRegistry.trialsFor("regenerator")) {
            AscensionTrials.Rule rule = AscensionTrials.rule(q.id());
            // Quests listed for regenerator that carry no Ascension rule are skipped.
            if (rule == null) continue;
            tiers.add(rule.tier());
            assertTrue(q.id().matches("ascension_[a-z]+_" + rule.tier()), q.id());
            // The gate is 0 for tier 1 and ten times the tier otherwise, so tier 4 opens at
            // Mastery 40.
            assertEquals(rule.tier() == 1 ? 0 : 10 * rule.tier(), rule.minMastery(), q.id());
        }
        // Twelve distinct tiers appear among the trials with rules.
        assertEquals(12, tiers.size());
        Quest hunt = QuestRegistry.byId("ascension_hunt_4");
        assertEquals("ascension_awakened_foe", hunt.target());
        assertEquals(10, hunt.required());
        assertEquals(150, hunt.mastery());
        assertEquals(1, hunt.rewards().size());
        // zombie_cull is a registered quest but not an Ascension Trial.
        assertTrue(QuestRegistry.byId("zombie_cull") != null && AscensionTrials.rule("zombie_cull") == null);
    }

    @Test
    void drawsFollowTheLadderAndOverTierSlotsAreCleared() {
        ServerPlayer p = player(120);
        // Ladder weights all zero and top weights 0,0,1 make every draw for Mastery 120 land on
        // tier 12, and ensure fills the emptied board.
        Game.with(Config.TIER_LADDER_WEIGHTS, "0,0,0", () -> Game.with(Config.TIER_TOP_WEIGHTS, "0,0,1", () -> {
            assign(p);
            QuestBoard.ensure(p);
        }));
        for (int i = 0; i < 12; i++) assertEquals(12, tier(p, i));
        assertTrue(Game.saw(p, "chat: A Mythic Trial has appeared on your board: "));
        assertTrue(Game.last(p).endsWith(" (XII)"));

        // At Mastery 45 only tiers gated at 40 or less remain, up to tier 4. A second later every
        // slot is empty or holds tier 4 or lower.
        PowerService.data(p).currentMastery().set(45, 0);
        second();
        for (int i = 0; i < 12; i++) {
            assertTrue(quests(p).slot(i).isEmpty() || tier(p, i) <= 4, quests(p).slot(i));
        }
    }

    @Test
    void killsCreditTheKillerAndAnAssistantOnceEach() {
        ServerPlayer killer = player(45);
        ServerPlayer helper = player(45);
        var nether = Game.HOST.server.getLevel(Level.NETHER);
        for (ServerPlayer p : List.of(killer, helper)) {
            // Both players move to the Nether, and all three trials dealt take credit from the
            // same kill.
            p.teleportTo(nether, p.getX(), 64, 0, 0, 0);
            assign(p, "ascension_enforcers_4", "ascension_hunt_4", "ascension_hellfront_4");
        }
        // With the default assist share, the helper's fifth of the foe's health earns one credit
        // on each trial, the same as the killer.
        foeKilledWithHelp(killer, helper);
        for (ServerPlayer p : List.of(killer, helper)) {
            assertEquals(1, progress(p, "ascension_enforcers_4"));
            assertEquals(1, progress(p, "ascension_hunt_4"));
            assertEquals(1, progress(p, "ascension_hellfront_4"));
        }

        // At a share of 0.25 the helper's 0.2 falls short, so only the killer gains.
        Game.with(Config.TRIAL_ASSIST_SHARE, 0.25, () -> foeKilledWithHelp(killer, helper));
        assertEquals(2, progress(killer, "ascension_enforcers_4"));
        assertEquals(1, progress(helper, "ascension_enforcers_4"));
    }

    /** The helper deals a fifth of an enforcer's health, then the killer finishes it. */
    static void foeKilledWithHelp(ServerPlayer killer, ServerPlayer helper) {
        LivingEntity foe = spawn("awakened:enforcer", killer);
        // The helper deals a fifth of maximum health; eleven ticks later the killer lands a
        // million.
        Game.HOST.hurt(helper, foe, foe.getMaxHealth() / 5);
        Game.HOST.tick(11);
        Game.HOST.hurt(killer, foe, 1e6f);
    }

    @Test
    void brokenShriekersAndFirstChestOpeningsAdvanceFeats() {
        ServerPlayer p = player(45);
        assign(p, "ascension_hush_6", "ascension_treasure_2");
        // First a shrieker that cannot summon is broken, then natural ones, and one natural
        // shrieker is only stepped on and never broken.
        Game.HOST.breakBlock(p, shrieker(p, false));
        for (int i = 0; i < 4; i++) Game.HOST.breakBlock(p, shrieker(p, true));
        Game.HOST.stepOn(p, shrieker(p, true));
        for (int i = 0; i < 4; i++) Game.HOST.breakBlock(p, shrieker(p, true));
        assertEquals(0, quests(p).timesCompleted("ascension_hush_6"));
        Game.HOST.breakBlock(p, shrieker(p, true));
        // This further natural break is the one that completes the hush trial.
        assertEquals(1, quests(p).timesCompleted("ascension_hush_6"));

        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        // Sneaking with a stick in hand bypasses the block's use, so the chest does not open and
        // nothing is counted.
        p.setShiftKeyDown(true);
        BlockPos chest = openChest(p, "minecraft:chests/simple_dungeon");
        assertEquals(0, progress(p, "ascension_treasure_2"));
        p.setShiftKeyDown(false);
        // Two more openings of the same loot chest and one plain chest add only one. That one is
        // the first opening of the loot chest, recorded once in OPENED_CHESTS.
        Game.HOST.rightClick(p, chest, Direction.UP);
        Game.HOST.rightClick(p, chest, Direction.UP);
        openChest(p, null);
        assertEquals(1, progress(p, "ascension_treasure_2"));
        assertEquals(1, p.getData(AscensionAttachments.OPENED_CHESTS).length);
        // A second distinct loot chest completes the two-chest trial.
        openChest(p, "minecraft:chests/buried_treasure");
        assertEquals(1, quests(p).timesCompleted("ascension_treasure_2"));
    }

    @Test
    void bossKillsCountFlawlessAndBlitzUnlessThePlayerDied() {
        ServerPlayer p = player(100);
        // Each of these three trials, dealt alone, is completed by one boss kill with no death.
        for (String id : List.of("ascension_blitz_10", "ascension_flawless_4", "ascension_sovereign_4")) {
            assign(p, id);
            bossKill(p);
            assertEquals(1, quests(p).timesCompleted(id), id);
        }
        assign(p, "ascension_flawless_4", "ascension_blitz_10");
        LivingEntity boss = spawn("awakened:arbiter", p);
        Game.HOST.hurt(p, boss, 1e6f);
        // The player dies a tick after the killing hit and before the boss is removed. Blitz still
        // counts a second completion, but flawless stays at one.
        Game.HOST.tick(1);
        p.kill();
        boss.kill();
        assertEquals(2, quests(p).timesCompleted("ascension_blitz_10"));
        assertEquals(1, quests(p).timesCompleted("ascension_flawless_4"));
    }

    @Test
    void boardHoldsTrialSlotsTopsUpOnceAndPinsSeveral() {
        ServerPlayer p = player(45);
        QuestData q = quests(p);
        String[] held = {"ascension_treasure_1", "ascension_hunt_1", "ascension_zombies_1", "ascension_spiders_1",
                "ascension_creepers_1"};
        assign(p, held);
        q.setRerolls(2);
        // On the first second, a board holding five trials is topped up to twelve slots and the
        // rerolls to 12.
        second();
        assertEquals(12, QuestBoard.board(p).size());
        assertEquals(12, q.rerolls());
        q.setRerolls(2);
        // The top-up happens once: rerolls set back to 2 stay at 2.
        second();
        assertEquals(2, q.rerolls());

        String old = q.slot(11);
        // Rerolling slot 11 replaces its trial and costs one reroll.
        assertTrue(QuestBoard.reroll(p, 11));
        assertFalse(old.equals(q.slot(11)));
        assertEquals(1, q.rerolls());
        // The dungeon chest completes treasure_1 and gives one reroll back, from 1 to 2.
        openChest(p, "minecraft:chests/simple_dungeon");
        assertEquals(1, q.timesCompleted(held[0]));
        assertEquals(2, q.rerolls());

        // After four pins the primary pin is held[2], and held[3] and held[4] are kept
        // comma-separated in EXTRA_PINS.
        for (int i = 1; i <= 4; i++) assertTrue(QuestBoard.pin(p, held[i]));
        assertEquals(held[2], q.pinned());
        assertEquals(held[3] + "," + held[4], p.getData(AscensionAttachments.EXTRA_PINS));
        // Pinning held[2] again unpins it, and the first extra pin moves up to primary.
        assertTrue(QuestBoard.pin(p, held[2]));
        assertEquals(held[3], q.pinned());
        assertEquals(held[4], p.getData(AscensionAttachments.EXTRA_PINS));
        // At Mastery 45 the tier-12 hunt cannot be pinned.
        assertFalse(QuestBoard.pin(p, "ascension_hunt_12"));
    }

    @Test
    void completedTrialRecordsPaysAnnouncesAndRepeats() {
        ServerPlayer p = player(110);
        ServerPlayer other = player(0);
        for (int round = 1; round <= 2; round++) {
            assign(p, "ascension_blitz_11");
            // Total XP before the kill, so the gain can be measured.
            int xp = p.totalExperience;
            bossKill(p);
            assertEquals(round, quests(p).timesCompleted("ascension_blitz_11"));
            // 6,000 trial XP as vanilla XP (level tie), plus the Trial reward's 110 x 1,000 x 5
            assertEquals(6_000 + 550_000, p.totalExperience - xp);
            // KILL_PROGRESS rises by 5.0 with each completion.
            assertEquals(5.0 * round, p.getData(AscensionAttachments.KILL_PROGRESS).progress(), 1e-9);
        }
        // The Legendary announcement also reaches a player at Mastery 0.
        assertTrue(Game.saw(other, "chat: " + p.getName().getString() + " completed a Legendary Trial: "));
        // The Mastery level is still 110 after both completions.
        assertEquals(110, PowerService.data(p).masteryLevel());

        ServerPlayer low = player(5);
        assign(low, "ascension_treasure_1");
        openChest(low, "minecraft:chests/simple_dungeon");
        // For a Mastery-5 player, one completed trial adds ceil(progressForNext(5) ×
        // TRIAL_MASTERY_SHARE) to current progress.
        assertEquals(Math.ceil(MasteryFormula.progressForNext(5) * Config.TRIAL_MASTERY_SHARE.get()),
                PowerService.data(low).currentMastery().progress(), 1e-9);
    }

    /** Trial Loot (the pool switched off): Awakened's own item reward comes with it, unlike in pool mode. */
    @Test
    void trialLootIsRolledOnAssignAndDeliveredWithAwakenedItems() {
        ServerPlayer p = player(45);
        String id = "ascension_treasure_4";
        Game.with(Config.TRIAL_POOL, false, () -> {
            assign(p, id);
            // One second after the trial is dealt, its loot is rolled and listed in
            // TRIAL_LOOT_VIEW without the pool's view prefix.
            second();
            String view = p.getData(AscensionAttachments.TRIAL_LOOT_VIEW);
            assertTrue(view.contains(id + "=") && !view.startsWith(TrialPool.VIEW_PREFIX), view);
            List<ItemStack> loot = stored(p, id);
            int items = loot.stream().mapToInt(ItemStack::getCount).sum();
            assertTrue(items > 0);
            // Three buried-treasure chests complete treasure_4. The chat line carries 56,250 XP
            // and the summed count of the stored stacks.
            for (int i = 0; i < 3; i++) openChest(p, "minecraft:chests/buried_treasure");
            assertTrue(Game.saw(p, String.format("chat: Trial reward: +56,250 XP and %d items.", items)));
            for (ItemStack s : loot) assertTrue(count(p, s.getItem()) >= s.getCount(), s.toString());
            // In loot mode Awakened's relic is handed over as well.
            assertEquals(1, count(p, AwakenedItems.RELIC.get()));
            // The stored loot for the trial is removed once delivered.
            assertFalse(p.getData(AscensionAttachments.TRIAL_LOOT).contains(id));
            crowd(p, new ItemStack(Items.DIAMOND, 60));
            // With 60 diamonds already in slot 0, only 4 of the 10 fit. The count reaches 64 and 6
            // are dropped.
            TrialLoot.deliver(p, 1, List.of(new ItemStack(Items.DIAMOND, 10)));
            assertEquals(64, count(p, Items.DIAMOND));
            assertEquals(6, Game.dropped(Items.DIAMOND, p));
        });
    }

    static List<ItemStack> stored(ServerPlayer p, String id) {
        // Tag type 10 is the compound type; each list entry is one saved stack.
        var list = p.getData(AscensionAttachments.TRIAL_LOOT).getList(id, 10);
        return java.util.stream.IntStream.range(0, list.size())
                .mapToObj(i -> ItemStack.parseOptional(p.registryAccess(), list.getCompound(i))).toList();
    }

    /** Trial Pool (on by default): the pick goes to the server as a payload; Awakened's item reward is withheld. */
    @Test
    void trialPoolPickTravelsAsPayloadAndIsDelivered() {
        ServerPlayer p = player(45);
        String id = "ascension_treasure_4";
        assign(p, id);
        second();
        List<String[]> offers = TrialPool.parseView(p.getData(AscensionAttachments.TRIAL_LOOT_VIEW)).get(id);
        // The last offer on the list is picked.
        int pick = offers.size() - 1;
        Minecraft.getInstance().connect(p);
        try {
            TrialPoolView.send(id, pick);
        } finally {
            Minecraft.getInstance().disconnect();
        }
        // The view now records the picked index for this trial.
        assertEquals(pick, TrialPool.pickedIn(TrialPool.parseView(p.getData(AscensionAttachments.TRIAL_LOOT_VIEW)).get(id)));
        var item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(ResourceLocation.parse(offers.get(pick)[0]));
        // Each offer holds the item id first and the count second.
        int n = Integer.parseInt(offers.get(pick)[1]);
        // Slot 0 is left with room for one fewer than the offer, capped at a full stack. An offer
        // of 10 items stacking to 64 gives room 9: slot 0 starts at 55, takes 9 to reach 64, and 1
        // is dropped.
        int room = Math.min(n, item.getDefaultMaxStackSize()) - 1;
        crowd(p, new ItemStack(item, item.getDefaultMaxStackSize() - room));
        for (int i = 0; i < 3; i++) openChest(p, "minecraft:chests/buried_treasure");
        assertEquals(item.getDefaultMaxStackSize(), count(p, item));
        assertEquals(n - room, Game.dropped(item, p));
        // In pool mode no relic is given.
        assertEquals(0, count(p, AwakenedItems.RELIC.get()));
        assertTrue(Game.saw(p, "chat: Trial reward: " + n + " x " + new ItemStack(item).getHoverName().getString()
                + " and 56,250 XP"), p.shown.toString());
    }

    // ---- the rules those jobs rest on ----

    @Test
    void trialsStayLockedBelowTheirGateWhenSkippedOrSwitchedOff() {
        Quest hunt4 = QuestRegistry.byId("ascension_hunt_4");
        Quest hunt5 = QuestRegistry.byId("ascension_hunt_5");
        // Tier 4's gate is Mastery 40.
        assertFalse(hunt4.unlockedFor(39));
        assertTrue(hunt4.unlockedFor(40));
        // A full id skips only that trial, while a name with no tier number skips every tier of
        // that family, tier 9 included. hunt_5 stays open.
        Game.with(Config.ASCENSION_TRIALS_SKIP, "ascension_hunt_4, ascension_onslaught", () -> {
            assertFalse(hunt4.unlockedFor(120));
            assertTrue(hunt5.unlockedFor(120));
            assertFalse(QuestRegistry.byId("ascension_onslaught_9").unlockedFor(120));
        });
        ServerPlayer p = player(45);
        // With trials switched off even hunt_5 is locked, and ensure fills the board only with
        // quests that have no Ascension rule.
        Game.with(Config.ASCENSION_TRIALS, false, () -> {
            assertFalse(hunt5.unlockedFor(120));
            assign(p);
            QuestBoard.ensure(p);
        });
        assertFalse(quests(p).slot(0).isEmpty());
        for (int i = 0; i < 12; i++) assertNull(AscensionTrials.rule(quests(p).slot(i)), quests(p).slot(i));
    }

    @Test
    void rerollsStopAtTheCapUnlessUnlimited() {
        ServerPlayer p = player(45);
        QuestData q = quests(p);
        Game.with(Config.TRIAL_REROLLS, 5, () -> {
            // With the cap at 5, one second tops rerolls up to 5.
            second();
            assertEquals(5, q.rerolls());
            assign(p, "ascension_treasure_1", "ascension_hunt_1", "ascension_hunt_2", "ascension_hunt_3");
            // Completing a trial while at the cap leaves rerolls at 5.
            openChest(p, "minecraft:chests/simple_dungeon");
            assertEquals(5, q.rerolls());
            q.setRerolls(0);
            String old = q.slot(3);
            // At zero rerolls a reroll fails and the slot keeps its trial.
            assertFalse(QuestBoard.reroll(p, 3));
            assertEquals(old, q.slot(3));
            Game.with(Config.UNLIMITED_REROLLS, true, () -> {
                // With unlimited rerolls the same reroll goes through, and the count then reads
                // the cap of 5.
                assertTrue(QuestBoard.reroll(p, 3));
                assertEquals(5, q.rerolls());
            });
        });
    }
}
