/*
 * Plays bosses, minions, lairs and drops through the host in the shared overworld. Each test puts
 * its players and mobs in its own x range so their entities and attachments do not mix. playerAt
 * and spawn centre entities on a block at y 64, near finds live entities by BossRules id, and
 * results are read from attachments, health and the lines shown to players. Tests that change a
 * Config value restore it in a finally block, because WORLD and the config are shared by every
 * test.
 */
package com.quavilor;

import static com.quavilor.Game.dropped;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.awakenedmod.awakened.content.entity.boss.AwakenedBossEntity;
import com.awakenedmod.awakened.content.entity.boss.BossMove;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.AABB;

/** Bosses, minions, lairs and Awakened drops, driven through the host. Each test plays in its own far-off spot. */
class BossLairTest {
    /**
     * Static and shared, so entities left by one test stay in the world for the others; the spaced
     * coordinates keep them out of each other's range.
     */
    private static final ServerLevel WORLD = Game.HOST.server.overworld();

    /** A fresh player standing at (x, 64, z). */
    private static ServerPlayer playerAt(int mastery, double x, double z) {
        ServerPlayer player = Game.player(mastery);
        // The +0.5 stands the player in the middle of the block.
        player.setPos(x + 0.5, 64, z + 0.5);
        return player;
    }

    private static <T extends LivingEntity> T spawn(String id, double x, double z) {
        return Game.HOST.spawn(id, WORLD, x + 0.5, 64, z + 0.5);
    }

    private static List<LivingEntity> near(String id, int x, int z) {
        // The box spans 64 blocks each way and y 0 to 128, and counts only live entities, so a
        // boss killed earlier is not counted.
        return WORLD.getEntitiesOfClass(LivingEntity.class, new AABB(x - 64, 0, z - 64, x + 64, 128, z + 64),
                e -> e.isAlive() && BossRules.id(e).equals(id));
    }

    private static void sigil(ServerPlayer player) {
        // Two sigils, so a test can tell whether one was used (2 becomes 1) or not.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AscensionItems.LAIR_SIGIL.get(), 2));
    }

    private static int defeats(ServerPlayer player) {
        return player.getData(AscensionAttachments.BOSS_DEFEATS);
    }

    @Test
    void aFallenBossCreditsEveryActiveFighterWithAFullStep() {
        ServerPlayer first = playerAt(30, 4000, 0);
        ServerPlayer second = playerAt(30, 4000, 10);
        ServerPlayer idle = playerAt(30, 4000, -10);
        LivingEntity boss = spawn("awakened:arbiter", 4010, 0);
        // Both fighters land a hit before the kill. The third player never hits, so it gets no
        // credit.
        Game.HOST.hurt(first, boss, 1e6f);
        Game.HOST.tick(61);
        Game.HOST.hurt(second, boss, 1e6f);
        boss.kill();
        // A full credit is 10 defeats for each fighter and brings boss progress to 2, which is
        // what mastery 30 needs.
        assertEquals(10, defeats(first));
        assertEquals(10, defeats(second));
        assertEquals(2, Progression.needs(30).bosses());
        assertEquals(2, first.getData(AscensionAttachments.KILL_PROGRESS).bosses());
        assertEquals(0, idle.getData(AscensionAttachments.KILL_PROGRESS).bosses());
    }

    @Test
    void aHalfCreditBossAddsHalfADefeat() {
        ServerPlayer player = playerAt(30, 4300, 0);
        LivingEntity overseer = spawn("awakened:overseer", 4310, 0);
        Game.HOST.hurt(player, overseer, 1e6f);
        overseer.kill();
        // Half credit: 5 defeats and boss progress 1.
        assertEquals(5, defeats(player));
        assertEquals(1, player.getData(AscensionAttachments.KILL_PROGRESS).bosses());
    }

    @Test
    void aBossGrowsWithTheMasteryAndNumberOfPlayersNearIt() {
        ServerPlayer strong = playerAt(24, 4600, 0);
        // The arbiter's base max health is 400. Health 200 is set before scaling so the test can
        // check that the fraction is kept.
        LivingEntity boss = spawn("awakened:arbiter", 4620, 0);
        boss.setHealth(200);
        Game.HOST.tick(20);
        BossMark mark = boss.getData(AscensionAttachments.BOSS_MARK);
        assertEquals(24, mark.level());
        // Max health modifier 19 gives 400 * (1 + 19) = 8000, and the half-health state carries
        // over as 4000.
        assertEquals(2000, boss.getData(AscensionAttachments.BOSS_STRENGTH));
        assertEquals(8000, boss.getMaxHealth(), 1e-3);
        assertEquals(4000, boss.getHealth(), 1e-3);
        assertEquals(19, boss.getAttribute(Attributes.MAX_HEALTH)
                .getModifier(ResourceLocation.parse("quavilor:boss_scaling")).amount(), 1e-6);

        // A second player, even at mastery 0, counts as a fighter. The level stays 24 and max
        // health rises to 12000, with health kept at half (6000).
        playerAt(0, 4600, 20);
        Game.HOST.tick(20);
        assertEquals(2, boss.getData(AscensionAttachments.BOSS_MARK).fighters());
        assertEquals(24, boss.getData(AscensionAttachments.BOSS_MARK).level());
        assertEquals(12000, boss.getMaxHealth(), 1e-3);

        // Level 24 gives the boss an innate 10% reduction.
        Game.HOST.hurt(strong, boss, 100);
        // A hit of 100 lands as 90 because of the 10% reduction at level 24.
        assertEquals(6000 - 90, boss.getHealth(), 1e-2);
    }

    @Test
    void bossHitsTakeAShareOfRealMaxHealthAsTrueDamageAndBlockHealing() {
        ServerPlayer player = playerAt(0, 4900, 0);
        // 20 armour would normally cut the hit; losing exactly 2 = 0.1 (the default hit percent) *
        // 20 max health shows the damage ignores armour.
        player.getAttribute(Attributes.ARMOR).setBaseValue(20);
        LivingEntity boss = spawn("awakened:sentinel", 4910, 0);
        Game.HOST.hurt(boss, player, 10);
        assertEquals(20 - 2, player.getHealth(), 1e-4);

        // The heal is refused while the boss's hit blocks healing, and the player sees why.
        player.heal(5);
        assertEquals(18, player.getHealth(), 1e-4);
        assertEquals("actionbar: Your wounds won't close!", Game.last(player));

        // After the 11 ticks, 1 fire damage lands with 0.4 more on top.
        Game.HOST.tick(11);
        player.hurt(player.damageSources().onFire(), 1);
        assertEquals(18 - 1 - 0.4, player.getHealth(), 1e-4);
    }

    @Test
    void withoutHitPercentBossesAndMinionsHitByTheirMultiplier() {
        ServerPlayer player = playerAt(0, 5000, 0);
        LivingEntity boss = spawn("awakened:leviathan", 5010, 0);
        LivingEntity clone = spawn("awakened:archevoker_clone", 5010, 10);
        // Restored to the default 0.1 in finally, since other tests rely on it.
        Config.BOSS_HIT_PERCENT.set(0.0);
        try {
            Game.HOST.hurt(boss, player, 0.1f);
            // The leviathan takes 0.1 * 10 + 0.2 = 1.2, leaving 18.8. The clone then takes 0.1 *
            // 3.25 + 0.2 * 0.25 = 0.375.
            assertEquals(20 - (0.1 * 10 + 0.2), player.getHealth(), 1e-4);
            Game.HOST.tick(11);
            Game.HOST.hurt(clone, player, 0.1f);
            assertEquals(18.8 - (0.1 * 3.25 + 0.2 * 0.25), player.getHealth(), 1e-4);
        } finally {
            Config.BOSS_HIT_PERCENT.set(0.1);
        }
    }

    @Test
    void hitsOnABossAreCappedAndItSteelsItselfWithAGlow() {
        ServerPlayer player = playerAt(0, 5200, 0);
        LivingEntity boss = spawn("awakened:arbiter", 5300, 0);
        Game.HOST.hurt(player, boss, 1e4f);
        // 10000 damage is capped at the 0.05 default hit cap * 400 = 20, leaving 380, and the boss
        // starts glowing.
        assertEquals(380, boss.getHealth(), 1e-3);
        assertTrue(boss.hasEffect(MobEffects.GLOWING));
        Game.HOST.tick(15);
        // 15 ticks later a hit is still refused (hurt returns false); after 50 more ticks the next
        // capped hit takes it to 360.
        assertFalse(Game.HOST.hurt(player, boss, 1e4f));
        Game.HOST.tick(50);
        Game.HOST.hurt(player, boss, 1e4f);
        assertEquals(360, boss.getHealth(), 1e-3);
    }

    @Test
    void pastATenthOfItsHealthInASecondABossKeepsOnlyATenthOfTheRest() {
        ServerPlayer player = playerAt(0, 5400, 0);
        LivingEntity boss = spawn("awakened:arbiter", 5500, 0);
        Config.BOSS_HIT_CAP.set(0.08);
        // With no invulnerability after a share, the second hit goes through at once, so the
        // per-second limit is what shows.
        Config.BOSS_INVULNERABILITY_AFTER_SHARE.set(0.0);
        try {
            Game.HOST.hurt(player, boss, 1e4f);
            Game.HOST.tick(11);
            Game.HOST.hurt(player, boss, 1e4f);
            // The first hit is capped at 0.08 * 400 = 32. The second is capped at 32 too, but only
            // 8 fits under a tenth of 400 (40) for that second, and the other 24 counts at a
            // tenth, 2.4: 400 - 32 - 10.4 = 357.6.
            assertEquals(400 - 32 - (8 + 24 * 0.1), boss.getHealth(), 1e-3);
        } finally {
            Config.BOSS_HIT_CAP.set(0.05);
            Config.BOSS_INVULNERABILITY_AFTER_SHARE.set(0.05);
        }
    }

    @Test
    void aBossRevivesEnragedOnlyOnce() {
        ServerPlayer player = playerAt(0, 5700, 0);
        LivingEntity boss = spawn("awakened:varkos", 5756, 0);
        boss.setHealth(10);
        // A killing blow at 10 health revives Varkos at 225 and announces both the revival and the
        // rage.
        Game.HOST.hurt(player, boss, 50);
        assertEquals(225, boss.getHealth(), 1e-3);
        assertTrue(Game.saw(player, "chat: Varkos refuses to fall. It rises again, enraged!"));
        assertTrue(Game.saw(player, "chat: Varkos is enraged!"));

        Game.HOST.tick(61);
        boss.setHealth(10);
        Game.HOST.hurt(player, boss, 50);
        assertFalse(boss.isAlive());
        // A second lethal hit after 61 ticks kills it, and the revival line appears only once.
        assertEquals(1, player.shown.stream().filter(l -> l.contains("refuses to fall")).count());
    }

    @Test
    void phasesSpeedTheBossAndAreAnnouncedOnlyAsTheyRise() {
        ServerPlayer player = playerAt(0, 5900, 0);
        AwakenedBossEntity boss = spawn("awakened:arbiter", 5956, 0);
        var speed = boss.getAttribute(Attributes.MOVEMENT_SPEED);
        boss.setHealth(310);
        // The hit takes health from 310 to 290, which raises the phase: restless, speed x1.1 and
        // move tempo 0.9.
        Game.HOST.hurt(player, boss, 20);
        assertEquals("chat: Cordon Arbiter grows restless.", Game.last(player));
        assertEquals(speed.getBaseValue() * 1.1, speed.getValue(), 1e-9);
        assertEquals(0.9f, boss.moves().tempo(), 1e-6);

        // Healing back lowers the phase; the speed returns to base, and no new Arbiter line is
        // shown for a falling phase.
        boss.heal(200);
        Game.HOST.tick(61);
        Game.HOST.hurt(player, boss, 20);
        assertEquals(1, player.shown.stream().filter(l -> l.contains("Arbiter")).count());
        assertEquals(speed.getBaseValue(), speed.getValue(), 1e-9);

        Game.HOST.tick(61);
        boss.setHealth(150);
        Game.HOST.hurt(player, boss, 20);
        assertEquals("chat: Cordon Arbiter grows frantic.", Game.last(player));
        // The frantic phase at 130 health sets tempo 0.8 * 0.8 = 0.64.
        assertEquals(0.8f * 0.8f, boss.moves().tempo(), 1e-6);
    }

    @Test
    void scaledBossesChainTheirMovesWithNoCooldown() {
        AwakenedBossEntity boss = spawn("awakened:archevoker", 3600, 0);
        Game.HOST.tick(1);
        BossMove<?> slam = boss.moves().current();
        // With no-cooldown on (the default restored below), a move is ready 20 ticks after the
        // current time; turning it off adds a 60-tick cooldown, to 80.
        assertEquals(WORLD.getGameTime() + 20, boss.moves().readyAt(slam));
        Config.BOSS_NO_COOLDOWNS.set(false);
        try {
            boss.moves().start(slam);
            assertEquals(WORLD.getGameTime() + 20 + 60, boss.moves().readyAt(slam));
        } finally {
            Config.BOSS_NO_COOLDOWNS.set(true);
        }
    }

    @Test
    void aMinionJoiningNearAScaledBossTakesItsShareOfTheBossStrength() {
        playerAt(24, 6100, 0);
        spawn("awakened:arbiter", 6110, 0);
        // The ticks let the boss scale to the mastery-24 player before the minion joins.
        Game.HOST.tick(20);
        LivingEntity minion = spawn("awakened:suppressor", 6110, 20);
        assertEquals(5750, minion.getData(AscensionAttachments.MINION));
        // MINION 5750 reads as a 5.75 multiplier: 26 * 5.75 max health, and the minion spawns at
        // full health.
        assertEquals(26 * 5.75, minion.getMaxHealth(), 1e-3);
        assertEquals(minion.getMaxHealth(), minion.getHealth(), 1e-3);

        // 100 blocks away the suppressor is out of the boss's range and gets no minion data.
        LivingEntity stray = spawn("awakened:suppressor", 6110, 100);
        assertFalse(stray.hasData(AscensionAttachments.MINION));
    }

    @Test
    void awakenedEnemiesGrowWithTheMasteryOfNearbyPlayers() {
        ServerPlayer player = playerAt(60, 6400, 0);
        LivingEntity enforcer = spawn("awakened:enforcer", 6410, 0);
        // A mastery-60 player nearby gives the enforcer mastery 60, 60 max health, and a 5 hit
        // that costs the player 10.
        assertEquals(60, enforcer.getData(AscensionAttachments.ENEMY_MASTERY));
        assertEquals(60, enforcer.getMaxHealth(), 1e-3);
        assertEquals(60, enforcer.getHealth(), 1e-3);
        Game.HOST.hurt(enforcer, player, 5);
        assertEquals(20 - 10, player.getHealth(), 1e-4);
    }

    @Test
    void aLairBossReturnsADayAfterItFallsOnceAPlayerIsNear() {
        ServerPlayer player = playerAt(0, 6700, 60);
        LivingEntity sentinel = spawn("awakened:sentinel", 6700, 0);
        BossMark mark = sentinel.getData(AscensionAttachments.BOSS_MARK);
        assertTrue(mark.hasHome());
        assertEquals(6700, mark.homeX());
        LivingEntity copy = (LivingEntity) sentinel.getType().create(WORLD);
        // Saving and loading a copy must give an equal mark, so the lair home survives a world
        // save.
        copy.load(sentinel.saveWithoutId(new CompoundTag()));
        assertEquals(mark, copy.getData(AscensionAttachments.BOSS_MARK));

        // 100 ticks instead of the default 24000 lets the respawn fall inside the test; the
        // default is restored in finally.
        Config.LAIR_RESPAWN_TICKS.set(100);
        try {
            sentinel.kill();
            Game.HOST.saveAndReload();
            player.setPos(6700.5, 64, 40.5);
            // Standing 40 blocks away for 60 ticks is too soon for a respawn.
            Game.HOST.tick(60);
            assertTrue(near("awakened:sentinel", 6700, 0).isEmpty());
            player.setPos(6700.5, 64, 60.5);
            // At 120 ticks the respawn is due, but 60 blocks away is too far, so nothing appears.
            Game.HOST.tick(60);
            assertTrue(near("awakened:sentinel", 6700, 0).isEmpty());
            player.setPos(6700.5, 64, 40.5);
            // Back at 40 blocks, the boss returns at its home block and the player is told.
            Game.HOST.tick(20);
        } finally {
            Config.LAIR_RESPAWN_TICKS.set(24000);
        }
        assertEquals(new BlockPos(6700, 64, 0), near("awakened:sentinel", 6700, 0).get(0).blockPosition());
        assertEquals("chat: Something stirs in its lair again.", Game.last(player));
    }

    @Test
    void aSigilAtAKnownLairCallsItsBossBackAtOnce() {
        ServerPlayer player = playerAt(0, 7000, 30);
        sigil(player);
        // Killing a lair boss records its lair, so a sigil 30 blocks away at that spot knows it.
        spawn("awakened:sentinel", 7000, 0).kill();
        Game.HOST.rightClick(player, new BlockPos(7000, 63, 30), Direction.UP);
        assertEquals("actionbar: The lair answers. Sentinel returns.", Game.last(player));
        assertEquals(1, near("awakened:sentinel", 7000, 0).size());
        // Long.MAX_VALUE asks for every pending respawn; none left at x 7000 means the sigil's
        // return also cleared the scheduled one, so no second boss comes later.
        assertTrue(LairData.get(Game.HOST.server).due("minecraft:overworld", Long.MAX_VALUE).stream()
                .noneMatch(e -> e.x() == 7000));
    }

    @Test
    void sigilInALairStructureCallsItsBossBackOnce() {
        ServerPlayer player = playerAt(0, 3000, 0);
        sigil(player);
        Game.HOST.placeStructure(WORLD, "awakened:arbiter_arena", new BlockPos(2990, 60, -10), new BlockPos(3010, 80, 10));

        // Inside the placed arena the sigil succeeds, uses one of the two, and calls the arbiter
        // one block above the clicked block.
        assertEquals(InteractionResult.SUCCESS, Game.HOST.rightClick(player, new BlockPos(3002, 63, 2), Direction.UP));
        assertEquals("actionbar: The lair answers. Cordon Arbiter returns.", Game.last(player));
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(new BlockPos(3002, 64, 2), near("awakened:arbiter", 3000, 0).get(0).blockPosition());

        // A second use with the boss alive is refused without using the sigil, and no second
        // arbiter appears.
        Game.HOST.rightClick(player, new BlockPos(3002, 63, 2), Direction.UP);
        assertEquals("actionbar: It's already here.", Game.last(player));
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(1, near("awakened:arbiter", 3000, 0).size());
    }

    @Test
    void sigilAnswersNothingOutsideALairButAnswersInAnEvokerSpire() {
        ServerPlayer player = playerAt(0, 3300, 0);
        sigil(player);
        // Away from any lair the use fails with a hint, and the sigil is not used.
        assertEquals(InteractionResult.FAIL, Game.HOST.rightClick(player, new BlockPos(3300, 63, 0), Direction.UP));
        assertEquals("actionbar: No lair answers here. Use it where a lair boss lives.", Game.last(player));

        Game.HOST.placeStructure(WORLD, "awakened:evoker_spire", new BlockPos(3290, 60, -10), new BlockPos(3310, 80, 10));
        Game.HOST.rightClick(player, new BlockPos(3300, 63, 0), Direction.UP);
        assertEquals("actionbar: The lair answers. Arch-Evoker returns.", Game.last(player));

        List<String> lines = new ItemStack(AscensionItems.LAIR_SIGIL.get())
                .getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL).stream().map(c -> c.getString()).toList();
        assertEquals(List.of("Lair Sigil",
                "Use it in a boss's lair to call the boss back right away, instead of waiting a day.",
                "Works where the Cordon Arbiter, the Arch-Evoker or the Sentinel lives."), lines);
    }

    @Test
    void awakenedFoesAndBossesDropBonusLoot() {
        ServerPlayer player = playerAt(0, 7300, 0);
        LivingEntity foe = spawn("awakened:stalker", 7310, 0);
        LivingEntity boss = spawn("awakened:archevoker", 7310, 30);
        // Diamonds always drop 2; emeralds drop 1 to 3 at chance 0.0.
        Config.AWAKENED_BONUS_DROPS.set("minecraft:diamond=2@1.0,minecraft:emerald=1-3@0.0");
        try {
            Game.HOST.hurt(player, foe, 1000);
            assertEquals(2, dropped(Items.DIAMOND, foe));
            assertEquals(0, dropped(Items.EMERALD, foe));
            // The ordinary foe gets 2 diamonds, no emerald, and keeps its own iron ingot.
            assertEquals(1, dropped(Items.IRON_INGOT, foe));

            // The 1-damage hit credits the player before the kill.
            Game.HOST.hurt(player, boss, 1);
            boss.kill();
            // The boss gets 5 * 2 diamonds and at least 5 emeralds despite chance 0.0, plus 1 or 2
            // runes.
            assertEquals(5 * 2, dropped(Items.DIAMOND, boss));
            assertTrue(dropped(Items.EMERALD, boss) >= 5);
            int runes = dropped(BuiltInRegistries.ITEM.get(ResourceLocation.parse("quavilor:evoker_rune")), boss);
            assertTrue(runes >= 1 && runes <= 2, "runes " + runes);
        } finally {
            Config.AWAKENED_BONUS_DROPS.set(Config.AWAKENED_BONUS_DROPS.getDefault());
        }
    }

    @Test
    void cordonSpawnerFoesKeepTheirLootOnlyByChanceAndGetNoBonus() {
        ServerPlayer player = playerAt(0, 7600, 0);
        LivingEntity kept = spawn("awakened:enforcer", 7610, 0);
        LivingEntity thinned = spawn("awakened:enforcer", 7610, 20);
        kept.setData(AscensionAttachments.FROM_CORDON_SPAWNER, true);
        thinned.setData(AscensionAttachments.FROM_CORDON_SPAWNER, true);
        Config.AWAKENED_BONUS_DROPS.set("minecraft:diamond=1");
        try {
            // Chance 1.0 keeps the spawner foe's own loot but adds no bonus diamond; chance 0.0
            // leaves nothing.
            Config.SPAWNER_DROP_CHANCE.set(1.0);
            Game.HOST.hurt(player, kept, 1000);
            Config.SPAWNER_DROP_CHANCE.set(0.0);
            Game.HOST.hurt(player, thinned, 1000);
        } finally {
            Config.SPAWNER_DROP_CHANCE.set(0.25);
            Config.AWAKENED_BONUS_DROPS.set(Config.AWAKENED_BONUS_DROPS.getDefault());
        }
        assertEquals(1, dropped(Items.IRON_INGOT, kept));
        assertEquals(0, dropped(Items.DIAMOND, kept));
        assertEquals(0, dropped(Items.IRON_INGOT, thinned));
    }

    @Test
    void aPlayerIsInCombatForTenSecondsAfterAHitAndForgottenOnLogout() {
        ServerPlayer player = playerAt(0, 7900, 0);
        LivingEntity boss = spawn("awakened:arbiter", 7910, 0);
        Game.HOST.hurt(player, boss, 1);
        assertTrue(CombatTracker.inCombat(player));
        // 201 ticks is just over 10 seconds at 20 ticks per second, so the combat flag has run
        // out.
        Game.HOST.tick(201);
        assertFalse(CombatTracker.inCombat(player));
        Game.HOST.hurt(boss, player, 1);
        // A boss hitting the player starts combat again and blocks healing; leaving clears both.
        assertTrue(CombatTracker.inCombat(player) && BossFury.healBlocked(player));
        Game.HOST.leave(player);
        assertFalse(CombatTracker.inCombat(player) || BossFury.healBlocked(player));
    }
}
