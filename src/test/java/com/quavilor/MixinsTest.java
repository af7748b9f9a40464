/*
 * Tests the rules the common mixins add to the Awakened powers: stat bonuses past the usual caps,
 * stamina spending that trains a bar, the burdens, the Mastery gate, the skill level tied to
 * Mastery, and charms that multiply. Every test shares the one host from Game, builds fresh
 * players through it and advances the whole server with ticks. Each test changes stats, burdens or
 * config and then checks numbers and the chat, action-bar and title lines collected in the
 * player's shown list. Config changes go through Game.with, so a failing assertion still puts the
 * setting back.
 */
package com.quavilor;

import static com.quavilor.Game.with;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.ref.WeakReference;

import org.junit.jupiter.api.Test;

import com.awakenedmod.awakened.content.AwakenedItems;
import com.awakenedmod.awakened.content.relic.RelicItem;
import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.PowerSuppression;
import com.awakenedmod.awakened.core.data.MasteryData;
import com.awakenedmod.awakened.core.data.PowerData;
import com.awakenedmod.awakened.core.data.SkillData;
import com.awakenedmod.awakened.core.power.Ability;
import com.awakenedmod.awakened.core.power.PowerRegistry;
import com.awakenedmod.awakened.core.progression.MasteryScaling;
import com.awakenedmod.awakened.core.progression.MasterySystem;
import com.awakenedmod.awakened.core.relic.RelicSystem;
import com.awakenedmod.awakened.core.skill.SkillFormula;
import com.awakenedmod.awakened.core.skill.SkillSystem;
import com.awakenedmod.awakened.core.skill.Stat;
import com.awakenedmod.awakened.core.stamina.StaminaSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** The jobs the common mixins carry: stat bonuses, stamina training, burdens, the gate, the level tie, charms. */
class MixinsTest {
    /**
     * The host has one clock, so this advances every joined player and mob together, not just the
     * given player.
     */
    private static void tick(ServerPlayer player, int ticks) {
        Game.HOST.tick(ticks);
    }

    /** Ticks up to the player's next once-a-second tick. */
    private static void second(ServerPlayer player) {
        // The do-while always takes at least one tick, so a player already on a second boundary
        // moves a full 20 ticks. For example, tickCount 40 goes on to 60, not staying at 40.
        do tick(player, 1); while (player.tickCount % 20 != 0);
    }

    /** A hit as the damage path posts it: incoming, each reduction taking {@code reduction}, then Post. */
    private static float hit(ServerPlayer player, DamageSource source, float amount, float reduction) {
        // The hit is built and posted here instead of through a real attack, so the caller sets
        // the reduction amounts and the result does not depend on armour or effects.
        DamageContainer hit = new DamageContainer(source, amount);
        NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(player, hit));
        // Reductions are set after the incoming event and before Post, so listeners on the
        // incoming event see the full amount. With 1 per type, a stock hit of 10 comes out at 5,
        // as the creative test expects.
        for (DamageContainer.Reduction type : DamageContainer.Reduction.values()) hit.setReduction(type, reduction);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(player, hit));
        // The result is the damage left after the reductions and after whatever the event
        // listeners changed.
        return hit.getNewDamage();
    }

    /** A Mastery 12 player with every stat unlocked, a full stamina pool and these burdens taken up. */
    private static ServerPlayer burdened(String... burdens) {
        ServerPlayer player = Game.player(12);
        Game.unlockAll(player);
        // Burdens are taken through the player's command, so the real command path sets them.
        for (String burden : burdens) Game.HOST.command(player, "/quavilor burden " + burden);
        // Stamina is filled after the burdens are taken, so the pool matches the max as it stands
        // with those burdens.
        PowerService.data(player).setStamina(StaminaSystem.max(player));
        return player;
    }

    /** The regenerator's abilities: 0 bleed (cost 20, Mastery 0), 1 mend (35, Mastery 5), 2 frenzy (50, Mastery 10). */
    private static Ability ability(int index) {
        return PowerRegistry.get("regenerator").abilities().get(index);
    }

    private static void equip(ServerPlayer player, Stat stat, float value) {
        // The equip result is asserted, so a refused relic fails here instead of showing up later
        // as a wrong stat value.
        assertTrue(RelicSystem.equip(player, RelicItem.create(AwakenedItems.RELIC.get(), stat, value)));
    }

    @Test
    void appliedLevelsRaiseAbilityPowerStaminaAndMaxHealthPastTheCap() {
        ServerPlayer player = Game.player(12);
        // The baselines are read before unlocking and allocating, so each assertion below checks
        // only what the allocation adds.
        float power = MasteryScaling.abilityPower(player);
        float max = StaminaSystem.max(player);
        float regen = StaminaSystem.regenPerSecond(player);
        Game.unlockAll(player);
        with(Config.AP_SCALE, 2.0, () -> {
            Game.HOST.command(player, "/quavilor allocate omni 4");
            // With AP_SCALE at 2, each applied level adds 0.05 × 2 ability power, 10 max stamina
            // and 1 regen per second. Four levels give +0.4, +40 and +4.
            assertEquals(power + 4 * 0.05F * 2, MasteryScaling.abilityPower(player), 1e-5);
            assertEquals(max + 4 * 10, StaminaSystem.max(player), 1e-4);
            assertEquals(regen + 4, StaminaSystem.regenPerSecond(player), 1e-5);
        });
        with(Config.HEALTH_SCALE, 100.0, () -> {
            Game.HOST.command(player, "/quavilor allocate health max");
            // With HEALTH_SCALE at 100 the expected max health is 20 + 10 × 2 × 100 = 2020. That
            // is past the 1024 this setup reaches when LIFT_HEALTH_CAP is off.
            assertEquals(20 + 10 * 2 * 100, player.getMaxHealth(), 1e-3);
        });
    }

    @Test
    void staminaSpentFillsTheAbilityPowerBar() {
        ServerPlayer player = burdened("ability_power");
        PowerData data = PowerService.data(player);
        // One tick passes before the cast, and the stamina to compare against is read only after
        // it.
        tick(player, 1);
        float before = data.stamina();
        assertTrue(ability(0).use(player));
        float spent = before - data.stamina();
        // The spent stamina is credited on the once-a-second tick, so the bar is read only after
        // that tick.
        second(player);
        double bar = Progression.needs(12).bar();
        // The credit is scaled to the Mastery-12 bar, so spending exactly
        // STAMINA_PER_ABILITY_POWER stamina fills one whole bar.
        assertEquals(spent * bar / Config.STAMINA_PER_ABILITY_POWER.get(),
                player.getData(AscensionAttachments.STAT_TRACKS).get(BonusStat.ABILITY_POWER).bar(), 1e-9);

        // Once the player has left, the tracking holds neither it nor its power data.
        WeakReference<ServerPlayer> gone = new WeakReference<>(player);
        Game.HOST.leave(player);
        // The client side also holds a connection to the player, so it is closed too before
        // checking that the player object can be collected.
        Minecraft.getInstance().disconnect();
        Game.HOST.tick(101); // mobs the ability hit forget their attacker
        // The local references are cleared, so only references outside the test could keep the
        // player alive.
        player = null;
        data = null;
        // A garbage collection is only a request, so it is retried up to 50 times until the weak
        // reference clears.
        for (int i = 0; i < 50 && gone.get() != null; i++) System.gc();
        assertNull(gone.get());
    }

    @Test
    void overdrawnCostsAQuarterOrThreeQuartersOfMaxStamina() {
        ServerPlayer player = burdened("ability_power");
        PowerData data = PowerService.data(player);
        float max = StaminaSystem.max(player);
        // Under the ability_power burden the cost follows max stamina and not the ability's own
        // cost. Frenzy, at a base of 50, costs three quarters of the max.
        assertEquals(0.75F * max, ability(2).effectiveCost(player), 1e-4);
        float before = data.stamina();
        assertTrue(ability(0).use(player));
        // Bleed, at a base of 20, draws a quarter of the max.
        assertEquals(before - 0.25F * max, data.stamina(), 1e-3);
        Minecraft client = Minecraft.getInstance();
        try {
            // The cost the connected client shows must match the quarter the server charges.
            assertEquals(0.25F * max, ability(0).shownCost(client.connect(player)), 1e-4);
        } finally {
            // The client is disconnected in finally, so later tests do not start with a connected
            // client.
            client.disconnect();
        }
    }

    @Test
    void rawFleshStripsReductionsGrowsHitsAndLocksHealing() {
        ServerPlayer player = burdened("health");
        tick(player, 1);
        DamageSource generic = player.damageSources().generic();
        // With all reductions set to 1, the first hit still deals the full 10, so reductions are
        // stripped. Each later hit adds 25% of the base: 10, then 12.5, then 15.
        assertEquals(10F, hit(player, generic, 10, 1), 1e-4);
        assertEquals(12.5F, hit(player, generic, 10, 1), 1e-4);
        assertEquals(15F, hit(player, generic, 10, 1), 1e-4);

        player.setHealth(10);
        // The rise from 10 to 15 right after a hit is refused, and health stays at 10.
        player.setHealth(15);
        assertEquals(10F, player.getHealth());
        while (player.tickCount % 20 != 0) tick(player, 1);
        LivingHealEvent heal = NeoForge.EVENT_BUS.post(new LivingHealEvent(player, 5));
        assertTrue(heal.isCanceled());
        assertEquals("actionbar: Raw Flesh: nothing heals you until 5 s pass unhit.", Game.last(player));

        // 100 ticks is the 5 s without a hit that the action-bar message names, after which
        // raising health works again.
        tick(player, 100);
        player.setHealth(15);
        assertEquals(15F, player.getHealth());
    }

    @Test
    void ravenousHungersStacksFromCastsAndStarves() {
        ServerPlayer player = burdened("stamina");
        FoodData food = player.getFoodData();
        food.setExhaustion(0);
        player.causeFoodExhaustion(1);
        player.causeFoodExhaustion(1);
        // Two calls of 1 exhaustion leave 5, so the burden adds 3 on top of the 2 asked for.
        assertEquals(2 + 3, food.getExhaustionLevel(), 1e-5);

        tick(player, 1);
        assertTrue(ability(0).use(player));
        // The hunger-stack message is checked at the next 100-tick boundary after the cast.
        do tick(player, 1); while (player.tickCount % 100 != 0);
        assertTrue(Game.saw(player, "actionbar: Ravenous: 1 hunger stack is eating at you"));

        Game.HOST.command(player, "/quavilor allocate health 4");
        // A starvation hit of 1 is expected to deal a tenth of the max health after the
        // allocation, 0.1 × 40 = 4, whatever amount is passed in.
        assertEquals(0.1F * (20 + 10 * 2), hit(player, player.damageSources().starve(), 1, 0), 1e-4);
        Game.HOST.server.setDifficulty(Difficulty.EASY, true);
        try {
            food.setFoodLevel(0);
            player.setHealth(8);
            // On Easy, stock starvation does not hurt a player at 8 health, so any drop shows the
            // burden's starvation.
            tick(player, 80);
            float starved = player.getHealth();
            assertTrue(starved < 8, "starved to " + starved);
            player.setHealth(starved + 2);
            // The 2 health added after starving is refused, so starving also locks healing.
            assertEquals(starved, player.getHealth());
        } finally {
            // The server difficulty is shared by later tests, so finally puts it back to Normal.
            Game.HOST.server.setDifficulty(Difficulty.NORMAL, true);
        }
    }

    @Test
    void shortBreathPausesAndSlowsRegenAndACrashBurnsOut() {
        ServerPlayer player = Game.player(12);
        Game.unlockAll(player);
        // The regen is read before the burden is taken, so it is the unburdened rate that comes
        // back after the pause.
        float regen = StaminaSystem.regenPerSecond(player);
        Game.HOST.command(player, "/quavilor burden stamina_regen");
        PowerData data = PowerService.data(player);
        data.setStamina(StaminaSystem.max(player));
        tick(player, 1);
        assertTrue(ability(0).use(player));
        assertEquals(0F, StaminaSystem.regenPerSecond(player));
        // Sixty ticks, or 3 s after the cast, is enough for the paused regen to come back at full
        // rate.
        tick(player, 60);
        assertEquals(regen, StaminaSystem.regenPerSecond(player), 1e-5);
        player.getFoodData().setFoodLevel(10);
        // At food 10 of 20 the regen is scaled by 0.5 × 10 / 20, a quarter of the full rate.
        assertEquals(regen * 0.5F * 10 / 20, StaminaSystem.regenPerSecond(player), 1e-5);
        player.getFoodData().setFoodLevel(20);

        data.setStamina(35);
        // Mend costs 35, so a pool of exactly 35 runs dry and sets off burnout.
        assertTrue(ability(1).use(player));
        assertTrue(Game.saw(player, "chat: Burnout! Your stamina ran dry."));
        assertTrue(PowerSuppression.suppressed(player));
        data.setStamina(StaminaSystem.max(player));
        // Burnout blocks casting even with a full stamina pool.
        assertFalse(ability(0).use(player));
        // 1200 ticks is one minute, after which the burnout-over message is the newest line and
        // casting works again.
        tick(player, 1200);
        assertEquals("chat: The burnout has passed. Your powers are back.", Game.last(player));
        assertTrue(ability(0).use(player));
    }

    @Test
    void masteryStopsAtTheGateButAscensionStepsStillRaiseIt() {
        ServerPlayer player = Game.player(9);
        MasteryData mastery = PowerService.data(player).currentMastery();
        MasterySystem.grant(player, 1e6);
        // From Mastery 9, a huge grant stops at level 10 with its progress reset to 0. A second
        // grant changes nothing.
        assertEquals(10, mastery.level());
        assertEquals(0.0, mastery.progress());
        MasterySystem.grant(player, 1e6);
        assertEquals(10, mastery.level());
        assertEquals(0.0, mastery.progress());

        Game.unlockAll(player);
        Progression.Needs needs = Progression.needs(10);
        // Filling the shared trial, mob and boss counts to what level 10 needs completes an
        // Ascension step. That step raises Mastery on the next second even with the gate closed.
        player.setData(AscensionAttachments.KILL_PROGRESS,
                KillProgress.EMPTY.withShared(needs.trials(), needs.mobs(), needs.bosses()));
        second(player);
        assertEquals(11, mastery.level());
    }

    @Test
    void levelFollowsMasteryWithFlatBarsAndNoCharacterXp() {
        ServerPlayer player = Game.player(12);
        SkillData skills = SkillSystem.data(player);
        second(player);
        assertEquals(12, skills.level());
        // Points for a level are no longer derived from XP: level 12 gives 40 and level 7 gives
        // 28. Every level costs a flat 100 XP to pass.
        assertEquals(40, SkillFormula.pointsForLevel(12));
        assertEquals(28, SkillFormula.pointsForLevel(7));
        assertEquals(100.0, SkillFormula.xpForNext(3));
        // Ten points go into every stat, so the refund below has something to return.
        for (Stat stat : Stat.values()) for (int i = 0; i < 10; i++) assertTrue(SkillSystem.spend(player, stat));

        PowerService.data(player).currentMastery().set(3, 0);
        // Lowering Mastery makes the skill level follow it on the next second and refunds all
        // spent points.
        second(player);
        assertEquals(3, skills.level());
        assertEquals(0, skills.totalSpent());
        assertTrue(Game.saw(player, "Your Level now follows your Mastery (level 3), so your skill points have been refunded."));
        // Awarding XP neither raises the level nor keeps the XP, because the level comes only from
        // Mastery.
        SkillSystem.award(player, 1000);
        assertEquals(3, skills.level());
        assertEquals(0.0, skills.xp());
    }

    @Test
    void charmsMultiplyTheirStatsInsteadOfAddingFlat() {
        ServerPlayer player = Game.player(12);
        float max = StaminaSystem.max(player);
        float regen = StaminaSystem.regenPerSecond(player);
        float health = player.getMaxHealth();
        equip(player, Stat.MAX_HEALTH, 20);
        equip(player, Stat.MAX_STAMINA, 20);
        equip(player, Stat.STAMINA_REGEN, 50);
        // With charm percentages on, the flat bonus a relic reports for max stamina is 0. Its 20
        // becomes ×1.2 max stamina, and a 50 regen charm becomes ×1.5.
        assertEquals(0F, RelicSystem.bonus(player, Stat.MAX_STAMINA));
        assertEquals(max * 1.2F, StaminaSystem.max(player), 1e-3);
        assertEquals(regen * 1.5F, StaminaSystem.regenPerSecond(player), 1e-4);
        // The max-health charm is applied as an attribute modifier on the once-a-second tick, so
        // it is checked only after that tick.
        second(player);
        assertNotNull(player.getAttribute(Attributes.MAX_HEALTH)
                .getModifier(ResourceLocation.fromNamespaceAndPath("quavilor", "charm_max_health")));
        assertEquals(health * 1.2F, player.getMaxHealth(), 1e-4);

        ServerPlayer other = Game.player(12);
        float power = MasteryScaling.abilityPower(other);
        equip(other, Stat.ABILITY_POWER, 0.15F);
        // The ability-power charm multiplies rather than adds: 0.15 × (1 + massBonus(12) + power)
        // is added to the stock ability power.
        assertEquals(power + 0.15F * (1 + MasteryScaling.massBonus(12) + power), MasteryScaling.abilityPower(other), 1e-5);
    }

    @Test
    void eachSwitchOffRestoresTheStockValue() {
        ServerPlayer player = burdened("ability_power", "health", "stamina_regen");
        tick(player, 1);
        with(Config.BURDENS, false, () -> {
            assertEquals(20F, ability(0).effectiveCost(player));
            // This hit leaves no result to check. It is here so that the heal right after it shows
            // healing is not locked with burdens off.
            hit(player, player.damageSources().generic(), 10, 1);
            player.setHealth(10);
            player.setHealth(15);
            assertEquals(15F, player.getHealth());
            assertTrue(ability(0).use(player));
            assertTrue(StaminaSystem.regenPerSecond(player) > 0);
        });

        ServerPlayer charmed = Game.player(12);
        float max = StaminaSystem.max(charmed);
        equip(charmed, Stat.MAX_STAMINA, 20);
        with(Config.CHARM_PERCENT, false, () -> {
            // With CHARM_PERCENT off, the relic's 20 counts as a flat +20 max stamina.
            assertEquals(20F, RelicSystem.bonus(charmed, Stat.MAX_STAMINA));
            assertEquals(max + 20, StaminaSystem.max(charmed), 1e-4);
        });

        with(Config.HEALTH_SCALE, 100.0, () -> with(Config.LIFT_HEALTH_CAP, false, () -> {
            Game.unlockAll(charmed);
            Game.HOST.command(charmed, "/quavilor allocate health 9");
            // With the cap kept, nine health levels at scale 100 stop at the stock max-health
            // limit of 1024.
            assertEquals(1024F, charmed.getMaxHealth());
        }));

        ServerPlayer ungated = Game.player(10);
        // The grant runs only while the gate is off. The check after it needs Mastery past 11,
        // more than the gated stop at 10 allows.
        with(Config.MASTERY_GATE, false, () -> MasterySystem.grant(ungated, 1e6));
        assertTrue(PowerService.data(ungated).masteryLevel() > 11);

        with(Config.LEVEL_IS_MASTERY, false, () -> {
            assertEquals(22, SkillFormula.pointsForLevel(12));
            assertEquals(150.0, SkillFormula.xpForNext(3));
            SkillSystem.award(ungated, 100);
            // With the level tie off, the stock values come back: 22 points at level 12 and 150 XP
            // to pass level 3. A 100 XP award then lifts the player to level 2.
            assertEquals(2, SkillSystem.data(ungated).level());
        });
    }

    @Test
    void creativePlayersAreSparedTheBurdens() {
        ServerPlayer player = burdened("ability_power", "health", "stamina_regen");
        // Burdens are taken before the switch to creative, so this checks that creative mode alone
        // turns them off.
        Game.HOST.command(player, "/gamemode creative");
        tick(player, 1);
        assertEquals(20F, ability(0).effectiveCost(player));
        // A hit of 10 with each reduction at 1 comes out at 5, so reductions apply and the hit
        // does not grow.
        assertEquals(5F, hit(player, player.damageSources().generic(), 10, 1), 1e-4);
        player.setHealth(10);
        player.setHealth(15);
        assertEquals(15F, player.getHealth());
        PowerService.data(player).setStamina(20);
        // A cast that drains a pool of exactly 20 to zero, without burnout.
        assertTrue(ability(0).use(player));
        assertFalse(Game.saw(player, "Burnout!"));
        assertTrue(StaminaSystem.regenPerSecond(player) > 0);
    }
}
