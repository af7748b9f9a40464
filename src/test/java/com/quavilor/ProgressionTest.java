/*
 * Tests how the game's own events reach the Ascension progression: log-in migration, respawn,
 * kills and assists, spawner rules, deaths, eating, being well fed, mob hits, completed steps,
 * unlocks, the worthy announcement and the once-a-second resync. Tests build players through Game,
 * write attachments directly to set up a state, and then drive the host through joins, hurts, eats
 * and ticks. They read the results back from the attachments and from the player's shown lines.
 * Config changes go through Game.with, so each one is undone after its test body.
 */
package com.quavilor;

import static com.quavilor.Game.with;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.data.AwakenedAttachments;
import com.awakenedmod.awakened.core.quest.Quest;
import com.awakenedmod.awakened.core.quest.QuestRegistry;
import com.awakenedmod.awakened.core.skill.Stat;
import com.awakenedmod.awakened.core.stamina.StaminaSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;

/** The game's events reaching the mod: log-ins, kills, deaths, respawns, training, steps, unlocks. */
class ProgressionTest {

    static LivingEntity foe(ServerPlayer near, MobSpawnType reason) {
        // The foe is spawned two blocks along x from the player, with the given spawn reason, so
        // tests can tell natural mobs from spawner mobs.
        return Game.HOST.spawn("awakened:enforcer", near.serverLevel(), near.getX() + 2, near.getY(), near.getZ(), reason);
    }

    /** A player at Mastery 12 with every stat unlocked, carrying the burden of the one stat to train. */
    static ServerPlayer trainee(BonusStat stat) {
        ServerPlayer player = Game.player(12);
        Game.unlockAll(player);
        // BURDENS is a bit mask by stat ordinal, so exactly the trained stat's bit is set and no
        // other burden applies.
        player.setData(AscensionAttachments.BURDENS, 1 << stat.ordinal());
        return player;
    }

    static double bar(ServerPlayer player, BonusStat stat) {
        return player.getData(AscensionAttachments.STAT_TRACKS).get(stat).bar();
    }

    /** Saves what the change leaves, logs the player out and back in. */
    static ServerPlayer relog(ServerPlayer player, Consumer<ServerPlayer> change) {
        // The change runs before leaving, so it is saved with the player. Callers must use the
        // returned player, a new object for the same profile.
        change.accept(player);
        Game.HOST.leave(player);
        return Game.HOST.join(player.getGameProfile(), true);
    }

    @Test
    void loginResetsUnmigratedDataOnceAndAppliesMaxHealth() {
        ServerPlayer player = relog(Game.player(12), p -> {
            // Shared kill counts are wiped on the first migrating log-in, but the trailing two
            // fields survive: (0, 3, 2, 1, 7, 1) becomes (0, 0, 0, 0, 7, 1).
            p.setData(AscensionAttachments.KILL_PROGRESS, new KillProgress(0, 3, 2, 1, 7, 1));
            p.setData(AscensionAttachments.STAT_TRACKS, StatTracks.EMPTY.with(BonusStat.MAX_HEALTH,
                    new StatTracks.Track(4, 30, false)));
            p.setData(AscensionAttachments.ALLOCATION, Allocation.EMPTY.with(BonusStat.MAX_HEALTH, 2));
            Game.unlockAll(p);
        });
        assertEquals(new KillProgress(0, 0, 0, 0, 7, 1), player.getData(AscensionAttachments.KILL_PROGRESS));
        assertEquals(StatTracks.EMPTY.asMigrated(), player.getData(AscensionAttachments.STAT_TRACKS));
        assertEquals(Allocation.EMPTY, player.getData(AscensionAttachments.ALLOCATION));
        assertEquals(0, player.getData(AscensionAttachments.UNLOCKED_STATS));
        // Max health is applied during log-in, so it already reads the stock 20 without any tick.
        assertEquals(20, player.getMaxHealth(), 1e-6);

        player = relog(player, p -> {
            // Tracks already marked migrated are not reset again, so the earned level survives the
            // log-in. The unlock then gives the expected 20 + 11 × 2 = 42 max health.
            p.setData(AscensionAttachments.STAT_TRACKS, StatTracks.EMPTY.asMigrated().with(BonusStat.MAX_HEALTH,
                    new StatTracks.Track(1, 30, false)));
            Game.unlockAll(p);
        });
        assertEquals(1, player.getData(AscensionAttachments.STAT_TRACKS).get(BonusStat.MAX_HEALTH).earned());
        assertEquals(20 + 11 * 2, player.getMaxHealth(), 1e-6);
    }

    @Test
    void respawnKeepsCopyOnDeathDataAndReappliesMaxHealth() {
        ServerPlayer player = Game.player(12);
        Game.unlockAll(player);
        player.setData(AscensionAttachments.TEST_OVERRIDE, Allocation.EMPTY.with(BonusStat.MAX_HEALTH, 4));
        // A client is connected, so the respawned player's synced data can be checked on the
        // client side too.
        Minecraft.getInstance().connect(player);
        try {
            Game.HOST.hurt(foe(player, MobSpawnType.NATURAL), player, 1000);
            assertTrue(player.isDeadOrDying());
            ServerPlayer respawned = Game.HOST.respawn(player);
            assertEquals(0b1111, respawned.getData(AscensionAttachments.UNLOCKED_STATS));
            // TEST_OVERRIDE is expected to be cleared by the respawn while the unlocks carry over.
            // Max health is still reapplied to the expected 20 + 10 × 2 = 40.
            assertEquals(Allocation.EMPTY, respawned.getData(AscensionAttachments.TEST_OVERRIDE));
            assertEquals(20 + 10 * 2, respawned.getMaxHealth(), 1e-6);
            assertEquals(0b1111, Minecraft.getInstance().player.getData(AscensionAttachments.UNLOCKED_STATS));
        } finally {
            Minecraft.getInstance().disconnect();
        }
    }

    @Test
    void logoutForgetsTheCombatWindow() {
        with(Config.WELL_FED_NEEDS_ACTIVITY, true, () -> {
            ServerPlayer player = trainee(BonusStat.MAX_STAMINA);
            Game.HOST.hurt(foe(player, MobSpawnType.NATURAL), player, 1);
            Game.HOST.tick(20);
            // Taking a mob hit opens the combat window that well-fed training needs. One second at
            // full food then adds 0.2.
            assertEquals(0.2, bar(player, BonusStat.MAX_STAMINA), 1e-9);
            player = relog(player, p -> { });
            Game.HOST.tick(20);
            // After the relog the window is gone, so another second adds nothing and the bar stays
            // at 0.2.
            assertEquals(0.2, bar(player, BonusStat.MAX_STAMINA), 1e-9);
        });
    }

    @Test
    void killingAnAwakenedFoeCreditsTheKillerAndTheAssist() {
        ServerPlayer killer = Game.player(12);
        ServerPlayer helper = Game.player(12);
        LivingEntity foe = foe(killer, MobSpawnType.NATURAL);
        // The helper's hit must land for it to count as an assist. The killer's 100 then finishes
        // the foe, and each player is credited one mob.
        assertTrue(Game.HOST.hurt(helper, foe, 10));
        Game.HOST.hurt(killer, foe, 100);
        assertFalse(foe.isAlive());
        for (ServerPlayer player : new ServerPlayer[] {killer, helper}) {
            KillProgress progress = player.getData(AscensionAttachments.KILL_PROGRESS);
            assertEquals(1, progress.mobs());
            assertEquals(1, progress.lifetimeMobs());
        }
    }

    @Test
    void spawnerBornFoesCountOnlyWhenTheConfigSaysSo() {
        ServerPlayer player = trainee(BonusStat.MAX_HEALTH);
        LivingEntity farmed = foe(player, MobSpawnType.SPAWNER);
        Game.HOST.hurt(farmed, player, 8);
        // A spawner-born foe hitting the player trains nothing, and killing it adds no lifetime
        // mob while SPAWNER_MOBS_COUNT is off.
        assertEquals(0, bar(player, BonusStat.MAX_HEALTH));
        Game.HOST.hurt(player, farmed, 100);
        assertEquals(0, player.getData(AscensionAttachments.KILL_PROGRESS).lifetimeMobs());

        with(Config.SPAWNER_MOBS_COUNT, true, () -> {
            // With the setting on, a trial-spawner foe counts as a kill.
            Game.HOST.hurt(player, foe(player, MobSpawnType.TRIAL_SPAWNER), 100);
            assertEquals(1, player.getData(AscensionAttachments.KILL_PROGRESS).lifetimeMobs());
        });
    }

    @Test
    void deathShrinksUnfullBarsAndKeepsFullOnes() {
        with(Config.DEATH_KEEPS, 0.5, () -> {
            ServerPlayer player = Game.player(12);
            Game.unlockAll(player);
            player.setData(AscensionAttachments.STAT_TRACKS, StatTracks.EMPTY.asMigrated()
                    .with(BonusStat.MAX_HEALTH, new StatTracks.Track(0, 7.35, false))
                    .with(BonusStat.ABILITY_POWER, new StatTracks.Track(2, 100, true)));
            Game.HOST.hurt(foe(player, MobSpawnType.NATURAL), player, 1000);
            StatTracks tracks = player.getData(AscensionAttachments.STAT_TRACKS);
            // With DEATH_KEEPS at 0.5, half of 7.35 is 3.675, and the expected 3.6 is that figure
            // cut down to one decimal. The full ability-power track is left exactly as it was.
            assertEquals(new StatTracks.Track(0, 3.6, false), tracks.get(BonusStat.MAX_HEALTH));
            assertEquals(new StatTracks.Track(2, 100, true), tracks.get(BonusStat.ABILITY_POWER));
        });
    }

    @Test
    void eatingTrainsStaminaRegen() {
        ServerPlayer player = trainee(BonusStat.STAMINA_REGEN);
        player.getFoodData().setFoodLevel(10);
        // The ticks before and after the meal let the eat be seen and credited, so the 6 food it
        // restores shows as 6 on the bar.
        Game.HOST.tick(1);
        Game.HOST.eat(player, 6, 0.6F);
        Game.HOST.tick(1);
        assertEquals(6, bar(player, BonusStat.STAMINA_REGEN), 1e-9);
    }

    @Test
    void beingWellFedTrainsMaxStaminaEachSecond() {
        ServerPlayer player = trainee(BonusStat.MAX_STAMINA);
        Game.HOST.tick(40);
        // Two seconds at full food give 0.2 each. At food 19, the next second adds nothing.
        assertEquals(0.4, bar(player, BonusStat.MAX_STAMINA), 1e-9);
        player.getFoodData().setFoodLevel(19);
        Game.HOST.tick(20);
        assertEquals(0.4, bar(player, BonusStat.MAX_STAMINA), 1e-9);
    }

    @Test
    void hitsFromMobsTrainMaxHealth() {
        ServerPlayer player = trainee(BonusStat.MAX_HEALTH);
        Game.HOST.hurt(foe(player, MobSpawnType.NATURAL), player, 5);
        float dealt = 20 - player.getHealth();
        // The enforcer's own damage can exceed the 5 requested, so the real loss is measured from
        // health and not assumed.
        assertTrue(dealt >= 5);
        // one unit of training per tenth of the (real) max health taken
        assertEquals(Math.floor(dealt / 2.0), bar(player, BonusStat.MAX_HEALTH), 1e-9);
    }

    @Test
    void noTrainingInCreativeSpectatorOrPeaceful() {
        for (String mode : new String[] {"creative", "spectator", "peaceful"}) {
            ServerPlayer player = trainee(BonusStat.STAMINA_REGEN);
            // All four burden bits are set, so the max-stamina bar could train too and is checked
            // below.
            player.setData(AscensionAttachments.BURDENS, 0b1111);
            player.getFoodData().setFoodLevel(10);
            if (mode.equals("peaceful")) {
                Game.HOST.server.setDifficulty(Difficulty.PEACEFUL, true);
            } else {
                Game.HOST.command(player, "/gamemode " + mode);
            }
            try {
                Game.HOST.tick(1);
                Game.HOST.eat(player, 10, 1F);
                Game.HOST.tick(20);
            } finally {
                // Difficulty is reset even for the game-mode cases, so a peaceful run never leaks
                // into the next iteration or test.
                Game.HOST.server.setDifficulty(Difficulty.NORMAL, true);
            }
            assertEquals(0, bar(player, BonusStat.STAMINA_REGEN), mode);
            if (!mode.equals("peaceful")) assertEquals(0, bar(player, BonusStat.MAX_STAMINA), mode);
        }
    }

    @Test
    void aCompletedStepGrantsOneMasteryAndFullBarsRise() {
        ServerPlayer player = Game.player(12);
        Game.unlockAll(player);
        Progression.Needs needs = Progression.needs(12);
        // Filling the shared counts to the Mastery-12 needs completes a step on the next second. A
        // full ability-power bar then rises one level and starts empty again.
        player.setData(AscensionAttachments.KILL_PROGRESS,
                KillProgress.EMPTY.withShared(needs.trials(), needs.mobs(), needs.bosses()));
        player.setData(AscensionAttachments.STAT_TRACKS, StatTracks.EMPTY.asMigrated()
                .with(BonusStat.ABILITY_POWER, new StatTracks.Track(0, needs.bar(), true)));
        Game.HOST.tick(20);
        assertEquals(13, PowerService.data(player).masteryLevel());
        assertTrue(Game.saw(player, "chat: Ascension: Mastery 13 reached. Your stats can now train up to it."));
        assertTrue(Game.saw(player, "chat: Ascension: Ability Power rose to 11."));
        assertTrue(Game.saw(player, "sound: minecraft:entity.player.levelup"));
        StatTracks tracks = player.getData(AscensionAttachments.STAT_TRACKS);
        assertEquals(1, tracks.steps());
        assertEquals(new StatTracks.Track(1, 0, false), tracks.get(BonusStat.ABILITY_POWER));
        // The shared kill counts go back to empty once the step is taken.
        assertEquals(KillProgress.EMPTY, player.getData(AscensionAttachments.KILL_PROGRESS));
    }

    @Test
    void maxedSkillsAndEveryGoalUnlockTheStats() {
        ServerPlayer player = Game.player(12);
        // Maxing every skill alone unlocks nothing. The unlock below happens only after every goal
        // for the power is also complete.
        for (Stat stat : Stat.values()) AwakenedAttachments.skill(player).setPoints(stat, stat.maxPoints());
        Game.HOST.tick(20);
        assertEquals(0, player.getData(AscensionAttachments.UNLOCKED_STATS));

        for (Quest goal : QuestRegistry.goalsFor("regenerator")) AwakenedAttachments.quests(player).markComplete(goal.id());
        Game.HOST.tick(20);
        // All four unlock bits are set at once, and the chat points the player to the Ascension
        // panel.
        assertEquals(0b1111, player.getData(AscensionAttachments.UNLOCKED_STATS));
        assertTrue(Game.saw(player, "chat: Max Health is unlocked! Open the Ascension panel and click its card"));
    }

    @Test
    void worthyOfAscensionIsAnnouncedOncePerPowerAfterTheWait() {
        ServerPlayer player = Game.player(10);
        // The announcement comes at exactly 100 ticks: not after 99, but after one more.
        Game.HOST.tick(99);
        assertFalse(Game.saw(player, "title:"));
        Game.HOST.tick(1);
        assertTrue(Game.saw(player, "title: You are worthy of Ascension"));
        assertTrue(Game.saw(player, "subtitle: Press K to open Awakening Ascension"));
        assertTrue(Game.saw(player, "sound: minecraft:block.beacon.activate"));
        assertTrue(Game.last(player).startsWith("chat: You are worthy of Ascension. Press K to open it."));
        // 200 more ticks bring no second title, so it is shown once per power.
        Game.HOST.tick(200);
        assertEquals(1, player.shown.stream().filter(line -> line.startsWith("title:")).count());

        PowerService.setPower(player, "pyromancer");
        // Switching power and setting the new power's Mastery to 10 lets the announcement fire
        // again, for two titles in all.
        PowerService.data(player).currentMastery().set(10, 0);
        Game.HOST.tick(200);
        assertEquals(2, player.shown.stream().filter(line -> line.startsWith("title:")).count());
    }

    @Test
    void liveValuesAreResyncedEachSecond() {
        with(Config.DEBUG_READOUT, true, () -> {
            ServerPlayer player = trainee(BonusStat.MAX_STAMINA);
            Game.HOST.tick(20);
            // The live regen copy matches the server's stamina regen after one second. The debug
            // readout shows the 0.2 well-fed gain and a ceiling of 12.
            assertEquals(StaminaSystem.regenPerSecond(player), (float) player.getData(AscensionAttachments.LIVE_REGEN));
            assertTrue(Game.saw(player, "actionbar: Well fed +0.2 | ceiling 12 |"));

            AwakenedAttachments.skill(player).setPoints(Stat.STAMINA_REGEN, 3);
            player.setData(AscensionAttachments.ALLOCATION, Allocation.EMPTY.with(BonusStat.MAX_HEALTH, 3));
            // Skill points and allocation written directly show up in the live regen and max
            // health only after the next second's resync. Three health levels give 20 + 3 × 2 =
            // 26.
            Game.HOST.tick(20);
            assertEquals(StaminaSystem.regenPerSecond(player), (float) player.getData(AscensionAttachments.LIVE_REGEN));
            assertEquals(20 + 3 * 2, player.getMaxHealth(), 1e-6);
        });
    }
}
