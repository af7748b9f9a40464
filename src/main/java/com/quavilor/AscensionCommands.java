package com.quavilor;

import com.awakenedmod.awakened.core.PowerService;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /quavilor ...}. Subcommands:
 * <ul>
 *   <li>{@code allocate} - sets the player's chosen per-stat levels, up to what is available.</li>
 *   <li>{@code burden} - toggles a burden on one stat; open to every player.</li>
 *   <li>{@code give} and {@code reset} (op, creative only) - set or clear a test grant.</li>
 *   <li>{@code train} (op) - adds training to one stat or to all of them.</li>
 * </ul>
 */
public final class AscensionCommands {

    /**
     * Literal for the branch that passes a null stat, which targets() expands to every BonusStat.
     */
    private static final String OMNI = "omni";

    private AscensionCommands() {}

    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Builds the whole /quavilor tree; onRegister calls this with the server's
     * dispatcher.
     */
    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Build the shared per-stat subcommands once and attach them to more than one parent.
        var allocate = Commands.literal("allocate");
        var give = Commands.<CommandSourceStack>literal("give").requires(s -> s.hasPermission(2));
        var train = Commands.<CommandSourceStack>literal("train").requires(s -> s.hasPermission(2));

        // `burden` needs no permission and works outside creative mode.
        var burden = Commands.<CommandSourceStack>literal("burden");

        // Every stat gets a branch under allocate, burden, give and train, keyed by its
        // commandName(); the omni branches are added after the loop.
        for (BonusStat stat : BonusStat.values()) {
            // One bare toggle per stat under `burden`.
            burden.then(Commands.literal(stat.commandName()).executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayer();
                if (player != null) Burdens.toggle(player, stat);
                // Console and command-block sources get result 0 with no failure message.
                return player == null ? 0 : 1;
            }));

            allocate.then(allocateBranch(stat.commandName(), stat));
            give.then(giveBranch(stat.commandName(), stat));
            train.then(trainBranch(stat.commandName(), stat));
        }

        allocate.then(allocateBranch(OMNI, null));
        give.then(giveBranch(OMNI, null));
        train.then(trainBranch(OMNI, null));

        dispatcher.register(Commands.<CommandSourceStack>literal("quavilor")
                .then(allocate)
                .then(burden)
                .then(give)
                .then(train)
                .then(Commands.<CommandSourceStack>literal("reset")
                        .requires(s -> s.hasPermission(2))
                        .executes(ctx -> reset(ctx.getSource()))));
    }

    /**
     * "max" passes the -1 sentinel. The amount argument starts at 0, so -1 can only come from
     * "max".
     */
    private static LiteralArgumentBuilder<CommandSourceStack> allocateBranch(String name, BonusStat stat) {
        return Commands.<CommandSourceStack>literal(name)
                .then(Commands.literal("max").executes(ctx -> allocate(ctx.getSource(), stat, -1)))
                .then(Commands.argument("amount", LongArgumentType.longArg(0))
                        .executes(ctx -> allocate(ctx.getSource(), stat, LongArgumentType.getLong(ctx, "amount"))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> giveBranch(String name, BonusStat stat) {
        return Commands.<CommandSourceStack>literal(name)
                .then(Commands.argument("amount", LongArgumentType.longArg(0))
                        .executes(ctx -> give(ctx.getSource(), stat, LongArgumentType.getLong(ctx, "amount"))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> trainBranch(String name, BonusStat stat) {
        return Commands.<CommandSourceStack>literal(name)
                .then(Commands.argument("amount", LongArgumentType.longArg(1))
                        .executes(ctx -> train(ctx.getSource(), stat, LongArgumentType.getLong(ctx, "amount"))));
    }

    /**
     * Records training on the target stat and runs {@link ProgressionEvents#afterProgress} for it.
     * A {@code null} target trains every stat by the full amount.
     */
    private static int train(CommandSourceStack source, BonusStat stat, long amount) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }
        for (BonusStat s : targets(stat)) {
            // With omni, every stat gets the full amount rather than a share of it.
            ProgressionEvents.afterProgress(player, Progression.recordTraining(player, s, amount), "Command", amount);
        }
        // Locale.ROOT with %,d always groups with commas, e.g. 12,500.
        String msg = String.format(Locale.ROOT, "Added %,d training to %s.", amount,
                stat == null ? "every stat" : stat.label());
        source.sendSuccess(() -> Component.literal(msg), false);
        return 1;
    }

    private static BonusStat[] targets(BonusStat stat) {
        return stat == null ? BonusStat.values() : new BonusStat[]{stat};
    }

    /**
     * Writes the player's REAL per-stat levels, clamped to what is available for each stat.
     * {@code max} (stored as -1) always uses everything available.
     */
    private static int allocate(CommandSourceStack source, BonusStat stat, long amount) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }

        Allocation chosen = Progression.chosenLevels(player);
        StringBuilder note = new StringBuilder();
        for (BonusStat target : targets(stat)) {
            long available = Progression.available(player, target);
            // Amounts above the cap are clamped. For example, 500 with 120 available stores 120.
            // The -1 for "max" is stored as is, not replaced by the current available value.
            long level = amount < 0 ? -1 : Math.min(amount, available);
            chosen = chosen.with(target, level);
            // Builds " Ability Power 120/120, Max Stamina max (40)": the first entry gets a space,
            // and later entries get ", ".
            note.append(note.isEmpty() ? " " : ", ").append(target.label()).append(' ')
                    .append(level < 0 ? "max (" + available + ")" : level + "/" + available);
        }
        // All targets are folded into one Allocation so the attachment is written once.
        player.setData(AscensionAttachments.ALLOCATION, chosen);
        // Health and the Awakened sync run after the write so they see the new levels.
        refresh(player);

        String msg = "Stat levels set:" + note;
        source.sendSuccess(() -> Component.literal(msg), false);
        return 1;
    }

    /**
     * Stores TEST levels, unclamped, in a separate override. The reply reports how many of them are
     * usable at the player's current Mastery Level.
     */
    private static int give(CommandSourceStack source, BonusStat stat, long amount) {
        ServerPlayer player = creativePlayer(source);
        if (player == null) return 0;

        Allocation grant = Progression.testGrant(player);
        for (BonusStat target : targets(stat)) {
            // Not clamped to available, unlike allocate. The raw amount is stored.
            grant = grant.with(target, amount);
        }
        player.setData(AscensionAttachments.TEST_OVERRIDE, grant);
        refresh(player);

        // Report the gated value next to the granted one.
        long usable = Progression.gate(amount, Progression.masteryLevel(player), Progression.unlockLevel());
        StringBuilder msg = new StringBuilder(String.format(Locale.ROOT,
                "Test grant: %,d points, %,d usable at your Mastery Level:", amount, usable));
        for (BonusStat target : targets(stat)) {
            msg.append(' ').append(describe(target, usable)).append(';');
        }
        msg.append(" Your K panel levels still apply. /quavilor reset undoes it.");
        source.sendSuccess(() -> Component.literal(msg.toString()), false);
        return 1;
    }

    /** Drops the test grant. Your live levels aren't touched. */
    private static int reset(CommandSourceStack source) {
        ServerPlayer player = creativePlayer(source);
        if (player == null) return 0;

        // Read before the overwrite, so the reply can tell whether there was a grant to clear.
        boolean had = !Progression.testGrant(player).equals(Allocation.EMPTY);
        player.setData(AscensionAttachments.TEST_OVERRIDE, Allocation.EMPTY);
        refresh(player);

        source.sendSuccess(() -> Component.literal(had
                ? "Test grant cleared - back to your real earned values."
                : "No test grant was set."), false);
        return 1;
    }

    /**
     * Returns null after sending the reason to the source, so callers just return 0.
     */
    private static ServerPlayer creativePlayer(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return null;
        }
        if (!player.isCreative()) {
            source.sendFailure(Component.literal("Awakening Ascension test commands only work in creative mode."));
            return null;
        }
        return player;
    }

    /**
     * Reapplies max health, then pushes state through Awakened. Any failure in the sync is
     * swallowed so the command still replies.
     */
    private static void refresh(ServerPlayer player) {
        ProgressionEvents.applyMaxHealth(player);
        try {
            PowerService.sync(player);
        } catch (Throwable ignored) {
        }
    }

    private static String describe(BonusStat stat, long level) {
        float bonus = stat.bonus(level);
        // Ability Power's bonus is shown as a percentage (0.25 shows "+25%"); the other stats show
        // the rounded raw value.
        return stat == BonusStat.ABILITY_POWER
                ? String.format(Locale.ROOT, "%s +%.0f%%", stat.label(), bonus * 100.0f)
                : String.format(Locale.ROOT, "%s +%.0f", stat.label(), bonus);
    }
}
