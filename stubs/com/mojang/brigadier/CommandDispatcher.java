// Stand-in for Mojang's brigadier CommandDispatcher (not served here): holds the command tree, runs a line
// through it word by word and offers completions for a partly typed line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        root.then(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return walk(root, input, 0, new CommandContext<>(source), null);
    }

    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        List<String> suggestions = new ArrayList<>();
        walk(root, input, 0, new CommandContext<>(source), suggestions);
        return suggestions;
    }

    /**
     * Follows input from start through the children of node that the source may use. Without a
     * suggestions list, the line must end on an executable node, which is run; with one, the
     * completions for the last, partly typed word are added to it.
     */
    private int walk(ArgumentBuilder<S, ?> node, String input, int start, CommandContext<S> context, List<String> suggestions) throws CommandSyntaxException {
        CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command: " + input);
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (!child.getRequirement().test(context.getSource())) {
                continue;
            }
            if (suggestions != null && input.indexOf(' ', start) < 0) {
                suggestions.addAll(child.listSuggestions(context, new SuggestionsBuilder(input, start)).join().getList());
                continue;
            }
            try {
                int end = child.parse(input, start, context);
                if (suggestions == null && end == input.length() && child.getCommand() != null) {
                    return child.getCommand().run(context);
                }
                if (end >= 0 && end < input.length() && input.charAt(end) == ' ') {
                    return walk(child, input, end + 1, context, suggestions);
                }
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        if (suggestions != null) {
            return suggestions.size();
        }
        throw error;
    }
}
