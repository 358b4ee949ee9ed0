// Stand-in for Mojang's brigadier CommandSyntaxException (not served here): a line the tree refuses.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
