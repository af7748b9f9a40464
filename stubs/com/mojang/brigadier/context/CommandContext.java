// Stand-in for Brigadier's CommandContext: the source, parsed arguments and command of one execution.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.Map;

public class CommandContext<S> {
    private static final Map<Class<?>, Class<?>> BOXES = Map.of(
            boolean.class, Boolean.class, byte.class, Byte.class, short.class, Short.class,
            char.class, Character.class, int.class, Integer.class, long.class, Long.class,
            float.class, Float.class, double.class, Double.class);

    private final S source;
    private final String input;
    private final Map<String, ParsedArgument<S, ?>> arguments;
    private final Command<S> command;
    private final List<CommandNode<S>> nodes;

    public CommandContext(S source, String input, Map<String, ParsedArgument<S, ?>> arguments,
                          Command<S> command, List<CommandNode<S>> nodes) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.command = command;
        this.nodes = nodes;
    }

    public S getSource() { return source; }
    public String getInput() { return input; }
    public Command<S> getCommand() { return command; }
    /**
     * Nodes are plain CommandNodes without the input range each matched; Brigadier's context
     * returns ParsedCommandNode entries that hold a StringRange.
     */
    public List<CommandNode<S>> getNodes() { return nodes; }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        ParsedArgument<S, ?> argument = arguments.get(name);
        if (argument == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Object result = argument.getResult();
        Class<?> wanted = BOXES.getOrDefault(clazz, clazz);
        if (wanted.isInstance(result)) {
            return (V) result;
        }
        throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                + result.getClass().getSimpleName() + ", not " + clazz);
    }
}
