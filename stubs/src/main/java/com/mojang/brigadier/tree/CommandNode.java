// Stand-in for brigadier's CommandNode: a literal word (no type) or a typed argument, with its children.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() { return name; }
    public ArgumentType<?> getType() { return type; }
    public Command<S> getCommand() { return command; }
    public List<CommandNode<S>> getChildren() { return children; }
    public boolean canUse(S source) { return requirement.test(source); }
    public void addChild(CommandNode<S> child) { children.add(child); }

    /** The word's value for this node, or null when it does not fit. */
    public Object parse(String word) {
        if (type == null) return word.equals(name) ? word : null;
        try {
            return type.parse(word);
        } catch (RuntimeException | com.mojang.brigadier.exceptions.CommandSyntaxException e) {
            return null;
        }
    }
}
