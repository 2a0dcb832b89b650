// Stand-in for brigadier's IntegerArgumentType: a bounded integer.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public record IntegerArgumentType(int min, int max) implements ArgumentType<Integer> {
    public static IntegerArgumentType integer(int min) { return new IntegerArgumentType(min, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }
    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

    @Override public Integer parse(String word) throws CommandSyntaxException {
        // A non-numeric word throws NumberFormatException here; brigadier reports a
        // CommandSyntaxException instead.
        int value = Integer.parseInt(word);
        if (value < min || value > max) throw new CommandSyntaxException("Integer must be between " + min + " and " + max + ", found " + value);
        return value;
    }
}
