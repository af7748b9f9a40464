// Stand-in for Brigadier's LiteralCommandNode: a node matched by a fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() { return literal; }
    @Override public String getName() { return literal; }
    @Override public String getUsageText() { return literal; }

    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException {
        int start = reader.getCursor();
        String input = reader.getString();
        int end = start + literal.length();
        if (input.startsWith(literal, start) && (end == input.length() || input.charAt(end) == ' ')) {
            // A match only moves the cursor past the word and leaves contextBuilder untouched,
            // whereas Brigadier's node records itself and its range with withNode.
            reader.setCursor(end);
            return;
        }
        throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.literalIncorrect().createWithContext(reader, literal);
    }

    @Override
    public LiteralArgumentBuilder<S> createBuilder() {
        LiteralArgumentBuilder<S> builder = LiteralArgumentBuilder.<S>literal(literal)
                .requires(getRequirement()).executes(getCommand());
        getChildren().forEach(builder::then);
        return builder;
    }

    @Override
    public String toString() {
        return "<literal " + literal + ">";
    }
}
