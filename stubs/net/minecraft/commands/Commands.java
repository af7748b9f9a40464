// Stand-in for Minecraft's Commands: the server's command dispatcher, builders for nodes, and command execution.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Commands {
    public static final int LEVEL_ALL = 0;
    public static final int LEVEL_MODERATORS = 1;
    public static final int LEVEL_GAMEMASTERS = 2;
    public static final int LEVEL_ADMINS = 3;
    public static final int LEVEL_OWNERS = 4;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a chat command ("/" optional); errors go to the source as failure messages. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        performCommand(dispatcher.parse(input, source), input);
    }

    public void performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            // The stub calls the dispatcher's execute directly and prints unexpected errors to
            // standard error. Minecraft runs the command through its own execution context and
            // logs through its logger.
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.sendFailure(fromMessage(e.getRawMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                source.sendFailure(context(e.getInput(), e.getCursor()));
            }
        } catch (Exception e) {
            source.sendFailure(Component.translatableWithFallback("command.failed",
                    "An unexpected error occurred trying to execute that command"));
            System.err.println("Command exception: /" + command);
            e.printStackTrace();
        }
    }

    private static Component fromMessage(Message message) {
        return message instanceof Component component ? component : Component.literal(message.getString());
    }

    /** The ten characters before the error, the rest underlined in red, then "<--[HERE]". */
    private static Component context(String input, int cursor) {
        int at = Math.min(input.length(), cursor);
        // Minecraft's version also gives this line a click event that suggests the command again.
        // This stub sets only the gray style.
        MutableComponent line = Component.empty().withStyle(ChatFormatting.GRAY);
        if (at > 10) {
            line.append("...");
        }
        line.append(input.substring(Math.max(0, at - 10), at));
        if (at < input.length()) {
            line.append(Component.literal(input.substring(at)).withStyle(ChatFormatting.RED, ChatFormatting.UNDERLINE));
        }
        line.append(Component.translatableWithFallback("command.context.here", "<--[HERE]")
                .withStyle(ChatFormatting.RED, ChatFormatting.ITALIC));
        return line;
    }

    public enum CommandSelection {
        ALL(true, true),
        DEDICATED(false, true),
        INTEGRATED(true, false);

        public final boolean includeIntegrated;
        public final boolean includeDedicated;

        CommandSelection(boolean includeIntegrated, boolean includeDedicated) {
            this.includeIntegrated = includeIntegrated;
            this.includeDedicated = includeDedicated;
        }
    }
}
