// Stand-in for Brigadier's ArgumentType (not the real library): turns the words of a line into a value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {

    /** @param token one word, or the rest of the line when greedy */
    T parse(String token) throws CommandSyntaxException;

    default boolean isGreedy() {
        return false;
    }
}
