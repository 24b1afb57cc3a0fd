// Stand-in for Brigadier's CommandDispatcher (not the real library): parses a line against the
// registered trees, runs the deepest node reached and suggests the last, partial word.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {

    private final Map<String, CommandNode<S>> roots = new LinkedHashMap<>();

    /** Registers the tree under the given label (its name or an alias). */
    public void register(String label, LiteralCommandNode<S> node) {
        roots.put(label, node);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new LinkedHashMap<>();
        CommandNode<S> node = walk(input, source, args);
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    /**
     * Brigadier's dispatcher has no suggest(String, S); it completes from a parse result through
     * getCompletionSuggestions and returns a future, while this stub returns plain strings at
     * once.
     */
    public List<String> suggest(String input, S source) {
        List<String> result = new ArrayList<>();
        int space = input.lastIndexOf(' ');
        String partial = input.substring(space + 1);
        if (space < 0) {
            roots.forEach((label, node) -> {
                if (label.startsWith(partial) && node.canUse(source)) result.add(label);
            });
            return result;
        }
        Map<String, Object> args = new LinkedHashMap<>();
        try {
            CommandNode<S> node = walk(input.substring(0, space), source, args);
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                if (child instanceof LiteralCommandNode) {
                    if (child.getName().startsWith(partial)) result.add(child.getName());
                } else if (((ArgumentCommandNode<S, ?>) child).getCustomSuggestions() != null) {
                    result.addAll(((ArgumentCommandNode<S, ?>) child).getCustomSuggestions()
                            .getSuggestions(new CommandContext<>(source, args), new SuggestionsBuilder(partial))
                            .join().getList());
                }
            }
        } catch (CommandSyntaxException ignored) {
            // An unparsable line has nothing to suggest.
        }
        return result;
    }

    /** Follows the words of the line down the tree; a node whose requirement fails is not there. */
    private CommandNode<S> walk(String input, S source, Map<String, Object> args) throws CommandSyntaxException {
        String rest = input.trim();
        int space = rest.indexOf(' ');
        CommandNode<S> node = roots.get(space < 0 ? rest : rest.substring(0, space));
        if (node == null || !node.canUse(source)) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        rest = space < 0 ? "" : rest.substring(space + 1);
        while (!rest.isEmpty()) {
            String word = rest.contains(" ") ? rest.substring(0, rest.indexOf(' ')) : rest;
            CommandNode<S> next = null;
            String consumed = word;
            CommandSyntaxException error = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                if (child instanceof LiteralCommandNode) {
                    if (child.getName().equals(word)) next = child;
                } else {
                    ArgumentCommandNode<S, ?> argument = (ArgumentCommandNode<S, ?>) child;
                    String token = argument.getType().isGreedy() ? rest : word;
                    try {
                        args.put(child.getName(), argument.getType().parse(token));
                        next = child;
                        consumed = token;
                    } catch (CommandSyntaxException e) {
                        error = e;
                    }
                }
                // The first usable child in getChildren order that matches wins, so an argument
                // listed before a literal can claim that literal's word. Brigadier instead picks a
                // literal whose name matches over any argument.
                if (next != null) break;
            }
            if (next == null) {
                throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
            node = next;
            rest = rest.substring(consumed.length()).stripLeading();
        }
        return node;
    }
}
