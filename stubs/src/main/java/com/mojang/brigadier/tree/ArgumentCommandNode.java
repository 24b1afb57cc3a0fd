// Stand-in for Brigadier's ArgumentCommandNode (not the real library).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {

    private final ArgumentType<T> type;
    private final SuggestionProvider<S> customSuggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, SuggestionProvider<S> customSuggestions,
                               Command<S> command, Predicate<S> requirement, List<CommandNode<S>> children) {
        super(name, command, requirement, children);
        this.type = type;
        this.customSuggestions = customSuggestions;
    }

    public ArgumentType<T> getType() {
        return type;
    }

    /**
     * May be null; unlike Brigadier, nothing here falls back to the argument type's suggestions.
     */
    public SuggestionProvider<S> getCustomSuggestions() {
        return customSuggestions;
    }
}
