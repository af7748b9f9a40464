/*
 * Runs the /quavilor subcommands allocate, burden, give, reset and train through the host's
 * dispatcher. Most run as players made by Game.player at a given Mastery; one runs from a console
 * source. Each test checks the chat reply through Game.last or Game.saw and the player's Ascension
 * attachments. give and reset need creative mode, burden needs Mastery 10, and give, reset and
 * train are refused to non-operators.
 */
package com.quavilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/** The /quavilor commands, typed by players into the host's dispatcher. */
class CommandsTest {

    @Test
    void allocateStoresClampedLevelsAndRaisesMaxHealth() {
        ServerPlayer player = Game.player(12);
        Game.unlockAll(player);
        Game.HOST.command(player, "/quavilor allocate health 4");
        assertEquals("chat: Stat levels set: Max Health 4/10", Game.last(player));
        assertEquals(4, player.getData(AscensionAttachments.ALLOCATION).get(BonusStat.MAX_HEALTH));
        // Four Max Health levels at 2 each: 20 + 8 = 28.
        assertEquals(20 + 4 * 2, player.getMaxHealth(), 1e-6);

        Game.HOST.command(player, "/quavilor allocate health 500");
        // A request of 500 is clamped to the cap of 10.
        assertEquals(10, player.getData(AscensionAttachments.ALLOCATION).get(BonusStat.MAX_HEALTH));
        Game.HOST.command(player, "/quavilor allocate omni max");
        for (BonusStat stat : BonusStat.values()) {
            // "max" is stored as -1 for every stat rather than as a number; Max Health then counts
            // it as the cap, so health becomes 20 + 20 = 40.
            assertEquals(-1, player.getData(AscensionAttachments.ALLOCATION).get(stat));
        }
        assertEquals(20 + 10 * 2, player.getMaxHealth(), 1e-6);
    }

    @Test
    void allocateFromTheConsoleIsRefused() throws Exception {
        List<String> said = new ArrayList<>();
        var server = Game.HOST.server;
        // A console source with permission level 4 and no entity, whose replies go into said; it
        // passes the permission check but is refused as a non-player.
        CommandSourceStack console = new CommandSourceStack(message -> said.add(message.getString()), Vec3.ZERO,
                Vec2.ZERO, server.overworld(), 4, "Server", Component.literal("Server"), server, null);
        server.getCommands().performPrefixedCommand(console, "quavilor allocate omni 1");
        assertEquals(List.of("This command must be run by a player."), said);
    }

    @Test
    void burdenTogglesOnceUnlocked() {
        ServerPlayer player = Game.player(9);
        Game.unlockAll(player);
        Game.HOST.command(player, "/quavilor burden health");
        // At Mastery 9, even unlocked stats stay locked for burdens.
        assertEquals("chat: Max Health is still locked for Ascension.", Game.last(player));

        com.awakenedmod.awakened.core.PowerService.data(player).currentMastery().set(10, 0);
        Game.HOST.command(player, "/quavilor burden health");
        assertTrue(Game.saw(player, "You've taken up Max Health, and with it Raw Flesh."));
        // Burdens are a bitmask with one bit per stat ordinal; a second toggle clears the bit back
        // to 0.
        assertEquals(1 << BonusStat.MAX_HEALTH.ordinal(), (int) player.getData(AscensionAttachments.BURDENS));
        Game.HOST.command(player, "/quavilor burden health");
        assertTrue(Game.last(player).startsWith("chat: You've put down Max Health. Raw Flesh lifts"));
        assertEquals(0, (int) player.getData(AscensionAttachments.BURDENS));
    }

    @Test
    void giveAndResetWorkOnlyInCreative() {
        ServerPlayer player = Game.player(4);
        Game.HOST.command(player, "/quavilor give omni 5");
        assertEquals("chat: Awakening Ascension test commands only work in creative mode.", Game.last(player));

        Game.HOST.command(player, "/gamemode creative");
        Game.HOST.command(player, "/quavilor give stamina 5");
        // In creative, give 5 records 5 points, of which 0 are usable at Mastery 4.
        assertTrue(Game.last(player).startsWith("chat: Test grant: 5 points, 0 usable at your Mastery Level: Max Stamina +0;"));
        assertEquals(5, player.getData(AscensionAttachments.TEST_OVERRIDE).get(BonusStat.MAX_STAMINA));
        Game.HOST.command(player, "/quavilor reset");
        assertEquals("chat: Test grant cleared - back to your real earned values.", Game.last(player));
        assertEquals(Allocation.EMPTY, player.getData(AscensionAttachments.TEST_OVERRIDE));
        // A second reset finds no override and says so.
        Game.HOST.command(player, "/quavilor reset");
        assertEquals("chat: No test grant was set.", Game.last(player));
    }

    @Test
    void trainFillsTheBarAndRaisesTheLevel() {
        ServerPlayer player = Game.player(12);
        Game.unlockAll(player);
        // 0b1111 sets the four lowest bits, taking up the stats at ordinals 0 to 3 as burdens.
        player.setData(AscensionAttachments.BURDENS, 0b1111);
        Game.HOST.command(player, "/quavilor train health 1000000");
        assertTrue(Game.saw(player, "Ascension: Max Health rose to 11."));
        assertEquals("chat: Added 1,000,000 training to Max Health.", Game.last(player));
        // A million training points take Max Health past the cap of 10, to 11, and record one
        // earned level.
        assertEquals(1, player.getData(AscensionAttachments.STAT_TRACKS).get(BonusStat.MAX_HEALTH).earned());
    }

    @Test
    void nonOperatorsCannotReachTheTestCommands() {
        ServerPlayer player = Game.HOST.join("Guest", false);
        for (String command : List.of("/quavilor give omni 5", "/quavilor reset", "/quavilor train omni 5")) {
            Game.HOST.command(player, command);
            assertTrue(Game.saw(player, "Incorrect argument for command"), command);
            // Clears the shown messages so that Game.saw checks only the next command's reply.
            player.shown.clear();
        }
        Game.HOST.command(player, "/quavilor allocate omni 1");
        // allocate stays open to non-operators.
        assertTrue(Game.last(player).startsWith("chat: Stat levels set:"));
    }
}
