// Stand-in for Mojang's brigadier StringArgumentType (not served here): one word, or the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    /** Takes the rest of the line as it is, even when that is empty or blank. */
    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public int end(String input, int start) {
        return greedy ? input.length() : ArgumentType.super.end(input, start);
    }

    @Override
    public String parse(String text) throws CommandSyntaxException {
        if (!greedy && text.isEmpty()) {
            throw new CommandSyntaxException("Expected a word");
        }
        return text;
    }
}
