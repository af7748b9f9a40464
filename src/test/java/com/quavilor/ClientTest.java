/*
 * Drives the client side through the host's shared client as a player would, then checks what it
 * draws and what it sends back. The helpers press K, render a frame, find drawn text by its exact
 * words, click inside it and scroll. Tests first set server-side state with Game helpers and
 * commands, then read the result from the screen, from the commands the client sent (in order) or
 * from the action-bar messages. Clicks always look up positions in a freshly rendered frame. Tests
 * that change shared options, HUD visibility or the open screen restore them so that later tests
 * start from the defaults.
 */
package com.quavilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import com.awakenedmod.awakened.content.AwakenedItems;
import com.awakenedmod.awakened.content.adamantium.AdamantiumPlating;
import com.awakenedmod.awakened.content.relic.RelicItem;
import com.awakenedmod.awakened.client.ClientPowerState;
import com.awakenedmod.awakened.client.screen.card.CardScreen;
import com.awakenedmod.awakened.core.data.AwakenedAttachments;
import com.awakenedmod.awakened.core.data.QuestData;
import com.awakenedmod.awakened.core.quest.Quest;
import com.awakenedmod.awakened.core.quest.QuestBoard;
import com.awakenedmod.awakened.core.quest.QuestRegistry;
import com.awakenedmod.awakened.core.quest.QuestSystem;
import com.awakenedmod.awakened.core.quest.QuestTrigger;
import com.awakenedmod.awakened.core.skill.Stat;
import com.quavilor.adamantium.Adamantium;
import com.quavilor.adamantium.AdamantiumGear;
import com.quavilor.client.SpawnerScreen;
import com.quavilor.spawner.CordonSpawnerBlockEntity;
import com.quavilor.spawner.SpawnerRegistry;
import com.quavilor.trial.TrialLootStore;
import com.quavilor.trial.TrialPool;
import com.awakenedmod.awakened.client.QuestHud;
import com.awakenedmod.awakened.core.PowerService;
import com.quavilor.client.AscensionKeybinds;
import com.quavilor.client.AscensionScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The client side, driven through the host's client as a player would: keys, frames, clicks, payloads, hovers. */
class ClientTest {
    /**
     * One client shared by every test, so an open screen or a changed option carries over into the
     * next test unless a test undoes it.
     */
    static final Minecraft MC = Game.HOST.client;

    /** A fresh player with a power at this Mastery, as the client sees it once Awakened has synced. */
    static ServerPlayer awake(int mastery) {
        ServerPlayer player = Game.player(mastery);
        // The power is synced to the client straight away, so the client-side checks that follow,
        // such as the Mastery gate behind K, see the new Mastery.
        PowerService.sync(player);
        return player;
    }

    static void pressK() {
        MC.pressKey(GLFW.GLFW_KEY_K);
        // The key only takes effect on a client tick, so the screen or action-bar hint exists only
        // after this tick.
        MC.tick();
    }

    static GuiGraphics frame() {
        // Renders with the mouse at 0,0, so nothing under the cursor is hovered; hover tests pass
        // an item's centre to renderFrame instead.
        return MC.renderFrame(0, 0);
    }

    /** The first visible text drawn with exactly these words. */
    static GuiGraphics.DrawnText text(GuiGraphics g, String words) {
        // Matches after stripping, so a padded label such as "  ?" is found as "?"; the
        // AssertionError lists all visible text so that a failure shows what was on screen.
        return g.drawnText().stream().filter(t -> t.visible() && t.text().strip().equals(words)).findFirst()
                .orElseThrow(() -> new AssertionError("No '" + words + "' in " + g.visibleText()));
    }

    static void click(String words) {
        GuiGraphics.DrawnText t = text(frame(), words);
        // Clicks 2 px right of and 3 px below the text's top-left corner, so the click lands on
        // the label itself rather than on its edge.
        MC.click(t.x() + 2, t.y() + 3);
    }

    /** Scrolls the open screen down until the words show. */
    static void scrollTo(String words) {
        // Each pass renders a new frame to test for the words, for at most 100 scroll steps; if
        // the words never show, the loop just ends and the next text() call fails.
        for (int i = 0; i < 100 && !frame().visibleText().stream().map(String::strip).toList().contains(words); i++) {
            // A vertical delta of -1 at the screen's centre scrolls down by one step.
            MC.scroll(MC.screen.width / 2.0, MC.screen.height / 2.0, -1);
        }
    }

    static List<String> sent() {
        // Commands accumulate in the order sent, which is why tests read them by index (get(0),
        // get(1)…) or take the last one.
        return MC.player.connection.sentCommands;
    }

    static String actionBar() {
        // Returns the newest shown message, or "" when none has been shown; entries carry a kind
        // prefix such as "actionbar: ".
        return MC.player.shown.isEmpty() ? "" : MC.player.shown.get(MC.player.shown.size() - 1);
    }

    @Test
    void kOpensTheAscensionScreenOnlyOnceItIsOpen() {
        // The keybinding must be registered in the options, bound to K and show translated names
        // for its action and its category.
        assertTrue(List.of(MC.options.keyMappings).contains(AscensionKeybinds.OPEN_SCREEN));
        assertEquals(GLFW.GLFW_KEY_K, AscensionKeybinds.OPEN_SCREEN.getKey().getValue());
        assertEquals("Open Ascension", Component.translatable(AscensionKeybinds.OPEN_SCREEN.getName()).getString());
        assertEquals("Awakening Ascension",
                Component.translatable(AscensionKeybinds.OPEN_SCREEN.getCategory()).getString());

        Game.HOST.join("Unawakened", false);
        // A player without a power gets an action-bar hint and no screen.
        pressK();
        assertEquals("actionbar: Awaken a power first.", actionBar());
        awake(7);
        pressK();
        // At Mastery 7, below the threshold of 10, K names both numbers and still opens nothing.
        assertEquals("actionbar: Ascension opens at Mastery 10. You're at Mastery 7.", actionBar());
        assertNull(MC.screen);
        awake(10);
        pressK();
        assertInstanceOf(AscensionScreen.class, MC.screen);
        // Closes the screen so that the next test starts with no screen open.
        MC.setScreen(null);
    }

    @Test
    void ascensionScreenShowsClassStatsStepsLevelsAndAbilities() {
        ServerPlayer player = awake(12);
        Game.unlockAll(player);
        Game.HOST.command(player, "/gamemode creative");
        Game.HOST.command(player, "/quavilor give omni 5");
        Game.HOST.command(player, "/quavilor allocate ability_power 3");
        Game.HOST.command(player, "/quavilor allocate health 2");
        pressK();
        GuiGraphics g = frame();
        text(g, "Regenerator");
        text(g, "12");
        // Every drawn text, including text scrolled out of view, joined in draw order with "|", so
        // each expected part below checks neighbouring labels together.
        String all = String.join("|", g.drawnText().stream().map(GuiGraphics.DrawnText::text).toList());
        // Base 20 plus 2 Max Health levels at 2 each gives 24.
        assertEquals(24, player.getMaxHealth(), 1e-4);
        for (String part : List.of("Your Stats|  ?|Ability Power|+15%|51%|Take up", "Max Health|+4|24|Take up",
                "Trials|   Complete Trials|0| / |6", "Boss|   Defeat an Awakened boss|0| / |1",
                "Max Health|   Survive hits|Take it up to train it",
                "Still to go: 6 Trials, 6 foes and 1 Awakened boss.", "Ability Power|3| / |5",
                "Bleed|Damage|3|  |+0.3")) {
            assertTrue(all.contains(part), part + " in " + all);
        }
        // The joined text above contains Bleed, yet drew is false here, so drew checks what is in
        // view; the abilities sit below the first view, and scrolling to them pushes the stats
        // header out.
        assertFalse(g.drew("Bleed"));
        scrollTo("Bleed");
        assertFalse(frame().drew("Your Stats"));
    }

    @Test
    void ascensionScreenFoldsItsGuideAndSendsBurdenAndAllocateCommands() {
        ServerPlayer player = awake(12);
        Game.HOST.command(player, "/gamemode creative");
        Game.HOST.command(player, "/quavilor give omni 5");
        // Completing every regenerator goal makes the guide read "All Goals 2 / 2" below.
        for (Quest goal : QuestRegistry.goalsFor("regenerator")) {
            AwakenedAttachments.quests(player).markComplete(goal.id());
        }
        QuestSystem.sync(player);
        pressK();
        String all = String.join("|", frame().drawnText().stream().map(GuiGraphics.DrawnText::text).toList());
        assertTrue(all.contains("   Max Health|Max its skill points  |0| / |10|   All Goals  |2| / |2"), all);
        click("Hide");
        text(frame(), "Show");
        assertFalse(frame().drew("Reach Mastery 10"));
        // Before unlockAll the stat button reads "Locked", and clicking it sends nothing.
        click("Locked");
        assertTrue(sent().isEmpty());
        Game.unlockAll(player);
        click("Take up");
        assertEquals("quavilor burden ability_power", sent().get(0));
        // Game.saw checks that the burden command reached the server, not only that it was sent.
        assertTrue(Game.saw(player, "You've taken up Ability Power"));

        scrollTo("Max");
        GuiGraphics.DrawnText set = text(frame(), "Set");
        // The input box sits 12 px left of the Set button; clicking it focuses the box before
        // editing.
        MC.click(set.x() - 12, set.y() + 3);
        MC.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        // Typing "x2" still sends 2, so the non-digit does not reach the command.
        MC.typeText("x2");
        MC.click(set.x() + 2, set.y() + 3);
        assertEquals("quavilor allocate ability_power 2", sent().get(1));
        MC.click(set.x() - 12, set.y() + 3);
        MC.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        MC.typeText("4");
        // Enter submits the box just as clicking Set does.
        MC.pressKey(GLFW.GLFW_KEY_ENTER);
        assertEquals("quavilor allocate ability_power 4", sent().get(2));
        assertEquals(4, player.getData(AscensionAttachments.ALLOCATION).get(BonusStat.ABILITY_POWER));
        click("Max");
        assertEquals("quavilor allocate ability_power max", sent().get(3));
    }

    @Test
    void fitSetsTheLargestAbilityPowerThatKeepsEveryRangeInSight() {
        ServerPlayer player = Game.player(10);
        PowerService.setPower(player, "pyromancer");
        // Forces Mastery 10 so that Ascension is open for the pyromancer power just set.
        PowerService.data(player).currentMastery().set(10, 0);
        Game.unlockAll(player);
        Game.HOST.command(player, "/gamemode creative");
        Game.HOST.command(player, "/quavilor give ability_power 10");
        Game.HOST.command(player, "/quavilor allocate ability_power max");
        // A render distance of 2 chunks is 32 blocks, the limit named in the Firestorm line below;
        // at that limit, Ability Power 9 is the largest level that keeps the range in sight.
        MC.options.renderDistance().set(2);
        try {
            pressK();
            scrollTo("Firestorm");
            assertTrue(String.join(" ", frame().visibleText())
                    .contains("(32 blocks). Ability Power 9 keeps it in sight."));
            click("Fit");
            assertEquals("quavilor allocate ability_power 9", sent().get(sent().size() - 1));
            assertEquals(9, player.getData(AscensionAttachments.ALLOCATION).get(BonusStat.ABILITY_POWER));
            // Once the allocation already fits, the Fit button is no longer drawn.
            assertFalse(frame().drew("Fit"));
        } finally {
            // Restores the render distance even when an assertion fails.
            MC.options.renderDistance().set(12);
        }
    }

    @Test
    void spawnerScreenOpensFromTheServerStateAndSendsActions() {
        ServerPlayer player = Game.player(0);
        BlockPos pos = player.blockPosition().offset(2, 0, 0);
        player.level().setBlock(pos, SpawnerRegistry.CORDON_SPAWNER.get().defaultBlockState(), 3);
        CordonSpawnerBlockEntity spawner = (CordonSpawnerBlockEntity) player.level().getBlockEntity(pos);
        try {
            // Two copper blocks in hand: each of the first two right-clicks adds one as an
            // upgrade, and the third, with the hand now empty, opens the screen.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COPPER_BLOCK, 2));
            Game.HOST.rightClick(player, pos, Direction.UP);
            Game.HOST.rightClick(player, pos, Direction.UP);
            assertNull(MC.screen);
            Game.HOST.rightClick(player, pos, Direction.UP);
            assertInstanceOf(SpawnerScreen.class, MC.screen);
            GuiGraphics g = frame();
            // "2/5" shows the two upgrades installed.
            text(g, "2/5");
            text(g, "3 mobs per wave, every 20 s");
            click("Activate");
            assertTrue(spawner.active());
            text(frame(), "Deactivate");
            // "-" lowers the spawner's used count for upgrade 0 from 2 to 1, and the wave drops
            // from 3 to 2 mobs.
            click("-");
            assertEquals(1, spawner.used(0));
            text(frame(), "2 mobs per wave, every 20 s");
            // The + click happens with shift held, and the used count goes back to 2.
            MC.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT, 0);
            click("+");
            MC.keyRelease(GLFW.GLFW_KEY_LEFT_SHIFT, 0);
            assertEquals(2, spawner.used(0));
            assertFalse(frame().drew("Dragon's Breath"));
            scrollTo("Dragon's Breath");
            click("Deactivate");
            assertFalse(spawner.active());
        } finally {
            // Removes the spawner even if an assertion fails, so the block does not stay in the
            // shared world.
            player.level().removeBlock(pos, false);
        }
    }

    @Test
    void bossHudShowsDefeatsAndStrengthOnlyNearAScaledBoss() {
        ServerPlayer player = awake(12);
        player.setPos(player.getX() + 4000, player.getY(), player.getZ());
        // 25 boss defeats is drawn as "2.5" on the HUD.
        player.setData(AscensionAttachments.BOSS_DEFEATS, 25);
        Entity boss = Game.HOST.spawn("awakened:sentinel", player.serverLevel(), player.getX() + 6, player.getY(),
                player.getZ());
        try {
            Game.HOST.tick(10);
            MC.tick();
            // A strength of 150 is drawn as "Boss x1.5".
            boss.setData(AscensionAttachments.BOSS_STRENGTH, 150);
            GuiGraphics g = frame();
            text(g, "2.5");
            text(g, "Boss x1.5");
            assertTrue(g.blitted().contains(ResourceLocation.parse("quavilor:textures/gui/boss_defeats.png")));
            // With the GUI hidden (F1), the boss line is not drawn.
            MC.options.hideGui = true;
            assertFalse(frame().drew("Boss x1.5"));
        } finally {
            MC.options.hideGui = false;
            boss.discard();
        }
        // Ten ticks after the boss is gone, the defeats figure disappears too, so it shows only
        // near a boss.
        Game.HOST.tick(10);
        assertFalse(frame().drew("2.5"));
    }

    @Test
    void hudTracksEveryPinnedTrialWithItsTierChip() {
        ServerPlayer player = awake(40);
        QuestData quests = AwakenedAttachments.quests(player);
        quests.setSlot(0, "ascension_endure_4");
        quests.setSlot(1, "quarry");
        QuestSystem.sync(player);
        // Pins two trials by clicking on the card and one on the server, so the HUD tracks three
        // pinned trials.
        MC.setScreen(new CardScreen());
        clickRow("ascension_endure_4", "Pin");
        assertTrue(QuestBoard.pin(player, "regenerator_first_foes"));
        clickRow("quarry", "Pin");
        MC.setScreen(null);
        GuiGraphics g = frame();
        // "IV" and "I" are the tier chips; the three progress lines belong to the three pinned
        // trials.
        text(g, "IV");
        text(g, "0 / 40");
        text(g, "0 / 10");
        text(g, "0 / 200");
        text(g, "I");

        // Mining 200 blocks completes the quarry trial: it leaves its slot (slotOf gives -1), and
        // the HUD shows "Done" in its place.
        QuestSystem.report(player, QuestTrigger.MINE_BLOCKS, 200);
        assertEquals(-1, quests.slotOf("quarry"));
        text(frame(), "Done");
        QuestHud.TRACKER.setHudVisible(false);
        try {
            g = frame();
            assertFalse(g.drew("0 / 40") || g.drew("Done"), g.visibleText().toString());
        } finally {
            // Turns the HUD back on even after a failed assertion, since the tracker is shared.
            QuestHud.TRACKER.setHudVisible(true);
        }
    }

    /** Clicks a button (Pin, Unpin, Reroll) on the open Trials card's row of this trial. */
    static void clickRow(String trial, String button) {
        // Compares every drawn text against every other; the first visible pair where the button
        // sits exactly 9 px below the trial's title is clicked.
        List<GuiGraphics.DrawnText> drawn = frame().drawnText();
        // Matches the trial by its translated title, since the card draws titles rather than ids.
        String title = QuestRegistry.byId(trial).title().getString();
        for (GuiGraphics.DrawnText row : drawn) {
            for (GuiGraphics.DrawnText b : drawn) {
                if (row.visible() && row.text().equals(title) && b.visible() && b.text().equals(button)
                        && b.y() == row.y() + 9) {
                    MC.click(b.x() + 2, b.y() + 3);
                    return;
                }
            }
        }
        throw new AssertionError("No " + button + " on the row of " + trial);
    }

    /** Puts the trial in slot 0 and pins it on the Trials card, then slot 1's trial as an extra; returns its id. */
    static String pinTwo(ServerPlayer player, String trial) {
        QuestData quests = AwakenedAttachments.quests(player);
        quests.setSlot(0, trial);
        QuestSystem.sync(player);
        MC.setScreen(new CardScreen());
        clickRow(trial, "Pin");
        // Slot 1's trial is whatever the slate already holds; pinning it as well gives two pins.
        clickRow(quests.slot(1), "Pin");
        return quests.slot(1);
    }

    @Test
    void tooltipsExplainTheSpawnerAdamantiumAndRelics() {
        awake(0);
        // Every registered item whose description id contains ".quavilor." must have a
        // translation, so its first tooltip line is never the raw id.
        for (Item item : BuiltInRegistries.ITEM) {
            String id = item.getDescriptionId();
            assertFalse(id.contains(".quavilor.") && tooltip(new ItemStack(item)).get(0).equals(id), id);
        }
        assertEquals(List.of("Cordon Spawner",
                "Spawns waves of Awakened's Cordon forces. Every one you defeat counts toward Ascension's Foes step.",
                "Right-click with an empty hand to open it. Right-click with an upgrade (ore blocks, a Nether Star or"
                        + " Dragon's Breath) to add it."),
                tooltip(new ItemStack(SpawnerRegistry.CORDON_SPAWNER_ITEM.get())));
        ItemStack chest = new ItemStack(Items.IRON_CHESTPLATE);
        // Plating three times fills all three rounds; withCharges 2 then shows "Shield 2/3".
        for (int i = 0; i < 3; i++) AdamantiumPlating.plate(chest);
        List<String> armour = tooltip(Adamantium.withCharges(chest, 2));
        assertTrue(armour.containsAll(List.of("Shield 2/3", "Surround it with 8 Adamantium Ingots to refill.")),
                armour.toString());
        List<String> hoe = tooltip(charged(Items.IRON_HOE, 3));
        assertTrue(hoe.containsAll(List.of("Adamantium plating 3/3", "Charges 3/3")), hoe.toString());
        assertTrue(hoe.get(hoe.size() - 1).startsWith("Ripe crops there replant themselves and drop x"));
        List<String> bow = tooltip(charged(Items.BOW, 1));
        assertTrue(bow.contains("While charged: kills (all their loot, rare drops too) drop x4."), bow.toString());
        List<String> plated = tooltip(AdamantiumGear.withRounds(new ItemStack(Items.BOW), 1));
        assertEquals("Surround it with 8 Adamantium Ingots for the next round.", plated.get(plated.size() - 1));
        assertTrue(plated.contains("Adamantium plating 1/3"));
        // A Max Health relic of 6 shows "+6%", while an Ability Power relic stores a fraction:
        // 0.05F shows "+5%".
        assertTrue(tooltip(RelicItem.create(AwakenedItems.RELIC.get(), Stat.MAX_HEALTH, 6)).contains("+6% Max Health"));
        assertTrue(tooltip(RelicItem.create(AwakenedItems.RELIC.get(), Stat.ABILITY_POWER, 0.05F))
                .contains("+5% Ability Power"));
        // With the percent setting off, the same Max Health relic shows a flat "+6".
        Game.with(Config.CHARM_PERCENT, false, () -> assertTrue(
                tooltip(RelicItem.create(AwakenedItems.RELIC.get(), Stat.MAX_HEALTH, 6)).contains("+6 Max Health")));
    }

    /** The item with all three plating rounds and this many charges. */
    static ItemStack charged(Item item, int charges) {
        // Plates all three rounds first, then sets the charges on the plated stack.
        return Adamantium.withCharges(AdamantiumGear.withRounds(new ItemStack(item), 3), charges);
    }

    static List<String> tooltip(ItemStack stack) {
        return Screen.getTooltipFromItem(MC, stack).stream().map(Component::getString).toList();
    }

    @Test
    void trialsCardShowsTheSlateTiersPinsRerollsAndThePoolPicker() {
        ServerPlayer player = awake(100);
        // The trials are pinned before the pool is kept and synced, so the card shows two "-
        // Pinned" rows.
        pinTwo(player, "ascension_apex_10");
        QuestData quests = AwakenedAttachments.quests(player);
        TrialPool.keep(player);
        QuestSystem.sync(player);
        MC.setScreen(new CardScreen());
        GuiGraphics g = frame();
        // The card lists all 12 slate slots by title.
        for (int i = 0; i < 12; i++) text(g, QuestRegistry.byId(quests.slot(i)).title().getString());
        assertEquals(2, g.visibleText().stream().filter(t -> t.endsWith("- Pinned")).count());
        text(g, "X");
        text(g, "Tier X trial · Rare");
        text(g, "Rerolls: 12 / 12");
        text(g, "Click the row's item icon to keep this open");
        // The reward line names the picked pool entry by its display name (index 1), starting with
        // entry 0 by default.
        assertTrue(rewardLine(g).startsWith("Reward: +3000 XP, " + pool(player).get(0)[1] + " x "), rewardLine(g));

        // The pool's offer icons are the last items drawn, so size − poolSize + i picks the i-th
        // offer; +1 gives the second, and +8,+8 is the centre of a 16 px icon.
        GuiGraphics.DrawnItem second = g.drawnItems().get(g.drawnItems().size() - pool(player).size() + 1);
        MC.click(second.x() + 8, second.y() + 8);
        assertEquals(1, TrialPool.pickedIn(pool(player)));
        assertTrue(rewardLine(frame()).startsWith("Reward: +3000 XP, " + pool(player).get(1)[1] + " x "));
        for (int i = 0; i < pool(player).size(); i++) {
            List<GuiGraphics.DrawnItem> offers = frame().drawnItems();
            GuiGraphics.DrawnItem offer = offers.get(offers.size() - pool(player).size() + i);
            MC.click(offer.x() + 8, offer.y() + 8);
            // Each offer, once picked, must show a translated name in the reward line.
            assertNamed(rewardLine(frame()));
        }
        Game.with(Config.UNLIMITED_REROLLS, true, () -> text(frame(), "Unlimited rerolls"));

        String before = quests.slot(2);
        // Rerolling slot 2 replaces its trial: the old id leaves the slate, the new one shows once
        // on the client, and the counter drops from 12 to 11.
        clickRow(before, "Reroll");
        String drawn = quests.slot(2);
        assertEquals(-1, quests.slotOf(before));
        assertEquals(1, ClientPowerState.get().questSlate().stream().filter(drawn::equals).count());
        text(frame(), QuestRegistry.byId(drawn).title().getString());
        text(frame(), "Rerolls: 11 / 12");
    }

    static List<String[]> pool(ServerPlayer player) {
        // The stored loot view parsed into lists keyed by trial id; index 0 of an entry is the
        // item id and index 1 its display name.
        return TrialPool.parseView(player.getData(AscensionAttachments.TRIAL_LOOT_VIEW)).get("ascension_apex_10");
    }

    /** Fails on a raw translation key such as "item.minecraft.stick" in the shown text. */
    static void assertNamed(String shown) {
        // (?s) lets the match span line breaks in joined text; any "item." or "block." followed by
        // a lowercase segment and another dot counts as raw.
        assertFalse(shown.matches("(?s).*\\b(item|block)\\.[a-z_]+\\..*"), shown);
    }

    static String rewardLine(GuiGraphics g) {
        // Returns "" when no reward line is drawn, so a startsWith check then fails with the empty
        // text shown.
        return g.visibleText().stream().filter(t -> t.startsWith("Reward:")).findFirst().orElse("");
    }

    @Test
    void trialsCardShowsTheRolledTrialLootWithThePoolOff() {
        ServerPlayer player = awake(12);
        String trial = "ascension_blitz_11";
        AwakenedAttachments.quests(player).setSlot(0, trial);
        QuestSystem.sync(player);
        // With the trial pool off, the card shows the rolled loot stored for each trial instead of
        // a pool picker.
        Game.with(Config.TRIAL_POOL, false, () -> {
            TrialLootStore.keep(player);
            MC.setScreen(new CardScreen());
            GuiGraphics g = frame();
            // Only item icons drawn more than 12 px below the progress line count as loot.
            int below = text(g, "Progress: 0 / " + QuestRegistry.byId(trial).required()).y() + 12;
            assertTrue(rewardLine(g).contains(", 1 x Ascension Catalyst"), rewardLine(g));
            Set<String> rolled = new HashSet<>();
            TrialLootStore.parseView(player.getData(AscensionAttachments.TRIAL_LOOT_VIEW)).get(trial)
                    .forEach(e -> rolled.add(e[0]));
            assertFalse(rolled.isEmpty());
            List<GuiGraphics.DrawnItem> loot = g.drawnItems().stream().filter(i -> i.y() > below).toList();
            // The drawn loot icons must match the stored rolled item ids as a set.
            assertEquals(rolled, loot.stream().map(GuiGraphics.DrawnItem::id).collect(Collectors.toSet()));
            for (GuiGraphics.DrawnItem item : loot) {
                // Hovers the icon's centre; the text of the following frame at the same spot must
                // contain no raw keys.
                MC.renderFrame(item.x() + 8, item.y() + 8);
                assertNamed(String.join("|", MC.renderFrame(item.x() + 8, item.y() + 8).visibleText()));
            }
        });
    }

    @Test
    void powerAndStatsCardsFollowTheMasteryGate() {
        awake(12);
        MC.setScreen(new CardScreen());
        GuiGraphics g = frame();
        text(g, "Grows through Ascension (K)");
        text(g, "0% of the Ascension steps");
        // From Mastery 12, the power card shows Ascension progress instead of the Mastery number.
        assertFalse(g.visibleText().contains("12"));
        awake(5);
        MC.setScreen(new CardScreen());
        g = frame();
        text(g, "5");
        // Below 10, the card shows the Mastery number and progress to the next level.
        text(g, "0% to Mastery 6");
        assertFalse(g.drew("Grows through Ascension"));
    }
}
