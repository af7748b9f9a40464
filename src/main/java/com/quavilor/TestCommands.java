/*
 * Registers the /quavilor command tree and runs its three actions on the calling player's
 * attachment data: give writes a test override for one stat or all of them (creative only), reset
 * clears that override, and allocate sets how many earned levels each stat uses. A null kind means
 * every StatOverrides.Kind constant. Each action saves the new data with setData and then calls
 * refresh, which reapplies max health and syncs power data. Nothing takes effect on the player
 * until that refresh runs.
 */
package com.quavilor;

import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.skill.Stat;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Creative-only test commands for trying stat values:
 *   /quavilor give <health|ability_power|stamina|stamina_regen|omni> <points>
 *   /quavilor reset            (undoes all /give overrides)
 *
 * The applied amount of a test grant is capped at the mastery gate, and the
 * command shows what it actually applied. It only works while the player is in
 * creative mode, and layers on top of the real K-panel levels.
 */
public final class TestCommands {
    private TestCommands() {}

    /**
     * Event hook that passes the server's command dispatcher to register.
     */
    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Builds the whole tree under one root literal and registers it once at the end. The give and
     * reset nodes need permission level 2, while the allocate branch has no requires check.
     */
    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root =
                Commands.literal("quavilor");

        // Creative-only stat-value tester.
        LiteralArgumentBuilder<CommandSourceStack> give =
                Commands.<CommandSourceStack>literal("give")
                        .requires(s -> s.hasPermission(2));
        give.then(stat("health", StatOverrides.Kind.HEALTH));
        give.then(stat("ability_power", StatOverrides.Kind.ABILITY_POWER));
        give.then(stat("stamina", StatOverrides.Kind.STAMINA));
        give.then(stat("stamina_regen", StatOverrides.Kind.STAMINA_REGEN));
        // A null kind stands for omni. give and allocate both expand it to every Kind constant.
        give.then(stat("omni", null));
        root.then(give);

        // Creative-only: clears the test overrides set by /give.
        root.then(Commands.<CommandSourceStack>literal("reset")
                .requires(s -> s.hasPermission(2))
                .executes(ctx -> reset(ctx.getSource())));

        // Survival: choose which stats to raise (number of levels, or "max").
        LiteralArgumentBuilder<CommandSourceStack> alloc =
                Commands.literal("allocate");
        alloc.then(allocStat("health", StatOverrides.Kind.HEALTH));
        alloc.then(allocStat("ability_power", StatOverrides.Kind.ABILITY_POWER));
        alloc.then(allocStat("stamina", StatOverrides.Kind.STAMINA));
        alloc.then(allocStat("stamina_regen", StatOverrides.Kind.STAMINA_REGEN));
        alloc.then(allocStat("omni", null));
        root.then(alloc);

        dispatcher.register(root);
    }

    /**
     * One stat literal followed by a required amount argument. longArg(0) rejects negative values
     * at parse time.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> stat(
            String name, StatOverrides.Kind kind) {
        return Commands.<CommandSourceStack>literal(name)
                .then(RequiredArgumentBuilder.<CommandSourceStack, Long>
                        argument("amount", LongArgumentType.longArg(0))
                        .executes(ctx -> give(ctx.getSource(), kind,
                                LongArgumentType.getLong(ctx, "amount"))));
    }

    /** {@code allocate health max} / {@code allocate health 5}. */
    private static LiteralArgumentBuilder<CommandSourceStack> allocStat(
            String name, StatOverrides.Kind kind) {
        // "max" and the numeric amount are sibling branches. Because longArg(0) blocks negatives,
        // -1 can only come from "max", so allocate can treat any negative value as the max
        // sentinel.
        return Commands.<CommandSourceStack>literal(name)
                .then(Commands.<CommandSourceStack>literal("max")
                        .executes(ctx -> allocate(ctx.getSource(), kind, -1)))
                .then(RequiredArgumentBuilder
                        .<CommandSourceStack, Long>argument("amount",
                                LongArgumentType.longArg(0))
                        .executes(ctx -> allocate(ctx.getSource(), kind,
                                LongArgumentType.getLong(ctx, "amount"))));
    }

    /**
     * Set the per-stat allocation: how many levels to raise the stat (or
     * {@code -1} for max). Bounded by the levels available for that stat.
     */
    private static int allocate(CommandSourceStack source, StatOverrides.Kind one, long amount) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }
        // A null kind selects every Kind, so the loop below runs once per constant.
        StatOverrides.Kind[] targets = one == null
                ? StatOverrides.Kind.values() : new StatOverrides.Kind[] {one};
        // Starts from the player's current allocation, so stats that aren't targeted keep their
        // settings. Reassigning the result of with lets each pass build on the one before.
        Allocation allocation = PermanentPowerTracker.allocation(player);
        StringBuilder msg = new StringBuilder();
        for (StatOverrides.Kind k : targets) {
            long unlocked = PermanentPowerTracker.available(player, k);
            // Requests are clamped to the levels earned. For example, 10 with 4 unlocked stores 4
            // and prints "4 of 4", while max stores -1 and prints "all 4".
            long set = amount < 0 ? -1 : Math.min(amount, unlocked);
            allocation = allocation.with(k.stat(), set);
            // Turns the constant name into display text, e.g. STAMINA_REGEN becomes "stamina
            // regen".
            msg.append(' ').append(k.name().toLowerCase(Locale.ROOT).replace('_', ' '))
                    .append(": ")
                    .append(set < 0 ? "all " + unlocked : set + " of " + unlocked)
                    .append(';');
        }
        // The updated allocation is written once, after all targets are folded in, and refresh
        // then makes it take effect.
        player.setData(AscensionAttachments.ALLOCATION, allocation);
        refresh(player);
        String summary = "Stat levels set (can't exceed what you've earned):" + msg;
        source.sendSuccess(() -> Component.literal(summary), false);
        return 1;
    }

    /** Reapply max health and sync the power data. */
    private static void refresh(ServerPlayer player) {
        AbilityBonusHandler.applyMaxHealth(player);
        try {
            // A failed sync is swallowed, so the command still reports success even when the
            // client was not updated.
            PowerService.sync(player);
        } catch (Throwable ignored) {
            // A failed sync is ignored.
        }
    }

    /**
     * Returns null after sending its own failure message, so callers only need to return 0.
     */
    private static ServerPlayer testPlayer(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal(
                    "Awakening Ascension test commands must be run by a player."));
            return null;
        }
        if (!player.isCreative()) {
            source.sendFailure(Component.literal(
                    "Awakening Ascension test commands only work in creative mode."));
            return null;
        }
        return player;
    }

    /** Grant the amount to one stat, or all four for omni. */
    private static int give(CommandSourceStack source, StatOverrides.Kind one, long amount) {
        ServerPlayer player = testPlayer(source);
        if (player == null) {
            return 0;
        }
        // The applied amount is capped at the gate set by the player's mastery level.
        long cap = PermanentPowerTracker.gateCap(
                PowerService.data(player).masteryLevel(), Config.UNLOCK_MASTERY.get());
        StatOverrides.Kind[] targets = one == null
                ? StatOverrides.Kind.values() : new StatOverrides.Kind[] {one};
        // Builds on the existing override, so giving health and then stamina keeps both values.
        Allocation test = PermanentPowerTracker.testOverride(player);
        for (StatOverrides.Kind k : targets) {
            // Stores the raw requested amount, not the capped one. The cap below only shapes the
            // message.
            test = test.with(k.stat(), amount);
        }
        player.setData(AscensionAttachments.TEST_OVERRIDE, test);
        refresh(player);

        // For example, a request of 500 with a cap of 200 gives applied 200, and the "held at your
        // Mastery Level" note is added.
        long applied = Math.min(amount, cap);
        StringBuilder msg = new StringBuilder("Test grant of ")
                .append(String.format(Locale.ROOT, "%,d", amount))
                .append(" points; applying ")
                .append(String.format(Locale.ROOT, "%,d", applied)).append(":");
        for (StatOverrides.Kind k : targets) {
            msg.append(' ').append(describe(k, applied)).append(';');
        }
        if (amount > cap) {
            msg.append(" (held at your Mastery Level - it rises automatically "
                    + "as your mastery does)");
        }
        msg.append(" Your K-panel levels still apply on top; /quavilor reset undoes the grant.");
        source.sendSuccess(() -> Component.literal(msg.toString()), false);
        return 1;
    }

    /** Clear every test override; the stats return to the real values. */
    private static int reset(CommandSourceStack source) {
        ServerPlayer player = testPlayer(source);
        if (player == null) {
            return 0;
        }
        // Computed before the override is overwritten, because after that line it would always
        // compare equal to EMPTY.
        boolean had = !PermanentPowerTracker.testOverride(player).equals(Allocation.EMPTY);
        player.setData(AscensionAttachments.TEST_OVERRIDE, Allocation.EMPTY);
        refresh(player);
        // The reported pool is the health availability only and stands for all stats in the
        // message.
        long pool = PermanentPowerTracker.available(player, StatOverrides.Kind.HEALTH);
        source.sendSuccess(() -> Component.literal(had
                ? "Test overrides cleared - back to your real values ("
                        + pool + " points currently applied)."
                : "No test overrides were set - your stats are already your real values."), false);
        return 1;
    }

    /** Human-readable effect of the given points on a stat. */
    private static String describe(StatOverrides.Kind kind, long points) {
        // The switch has no default, so it must name every Kind constant. Adding a new Kind will
        // not compile until a case is added here.
        return switch (kind) {
            case HEALTH -> String.format(Locale.ROOT, "Max Health +%.0f",
                    points * Stat.MAX_HEALTH.perPoint());
            // Scaled by 100 to print a percentage. For example, a per-point value of 0.01 times 5
            // points gives 0.05 × 100 = 5, which prints as "+5%". "%.0f" rounds to a whole number.
            case ABILITY_POWER -> String.format(Locale.ROOT, "Ability Power +%.0f%%",
                    points * Stat.ABILITY_POWER.perPoint() * 100F);
            case STAMINA -> String.format(Locale.ROOT, "Max Stamina +%.0f",
                    points * Stat.MAX_STAMINA.perPoint());
            case STAMINA_REGEN -> String.format(Locale.ROOT, "Stamina Regen +%.0f",
                    points * Stat.STAMINA_REGEN.perPoint());
        };
    }
}
