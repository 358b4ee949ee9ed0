// Stand-in for Mojang's brigadier ArgumentType (not served here): reads one argument of a command line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Where this argument, starting at start, ends: by default at the next space. */
    default int end(String input, int start) {
        int space = input.indexOf(' ', start);
        return space < 0 ? input.length() : space;
    }

    T parse(String text) throws CommandSyntaxException;
}
