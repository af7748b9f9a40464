// Stand-in for Brigadier's ArgumentCommandNode: a node that parses a typed value into a named argument.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    /**
     * Unlike Brigadier's node, the constructor takes no redirect, modifier, fork flag or
     * suggestion provider, so createBuilder copies only the requirement, command and children.
     */
    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.name = name;
        this.type = type;
    }

    public ArgumentType<T> getType() { return type; }
    @Override public String getName() { return name; }
    @Override public String getUsageText() { return "<" + name + ">"; }

    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException {
        int start = reader.getCursor();
        T result = type.parse(reader);
        // Only the argument is recorded here; Brigadier's node also adds itself and the parsed
        // range to the context builder through withNode.
        contextBuilder.withArgument(name, new ParsedArgument<>(start, reader.getCursor(), result));
    }

    @Override
    public RequiredArgumentBuilder<S, T> createBuilder() {
        RequiredArgumentBuilder<S, T> builder = RequiredArgumentBuilder.<S, T>argument(name, type)
                .requires(getRequirement()).executes(getCommand());
        getChildren().forEach(builder::then);
        return builder;
    }

    @Override
    public String toString() {
        return "<argument " + name + ":" + type + ">";
    }
}
