// Stand-in for Brigadier's CommandNode: a literal (matched by name) or a one-word argument, with children,
// a requirement and a command.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;

public class CommandNode<S> {
	private final String name;
	private final boolean argument;
	private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
	private final Predicate<S> requirement;
	private final Function<CommandContext<S>, Collection<String>> suggestions;
	private Command<S> command;

	public CommandNode(String name, boolean argument, Predicate<S> requirement, Command<S> command,
			Function<CommandContext<S>, Collection<String>> suggestions) {
		this.name = name;
		this.argument = argument;
		this.requirement = requirement;
		this.command = command;
		this.suggestions = suggestions;
	}

	public String getName() {
		return name;
	}

	public Command<S> getCommand() {
		return command;
	}

	public CommandNode<S> getChild(String name) {
		return children.get(name);
	}

	public boolean canUse(S source) {
		return requirement.test(source);
	}

	/**
	 * A node with the same name is merged into the one already there: its command, if any, replaces
	 * the old one and its children are merged in turn.
	 */
	public void addChild(CommandNode<S> node) {
		CommandNode<S> existing = children.get(node.name);
		if (existing == null) {
			children.put(node.name, node);
			return;
		}
		if (node.command != null)
			existing.command = node.command;
		node.children.values().forEach(existing::addChild);
	}

	/**
	 * The child that takes this word for the source, storing an argument's value; null when none
	 * does. Literals are tried before arguments.
	 */
	public CommandNode<S> match(String word, S source, CommandContext<S> context) {
		CommandNode<S> literal = children.get(word);
		if (literal != null && !literal.argument && literal.canUse(source))
			return literal;
		// Only the first usable argument child is taken, and nothing is parsed; Brigadier tries
		// every candidate and keeps the best parse.
		for (CommandNode<S> child : children.values())
			if (child.argument && !word.isEmpty() && child.canUse(source)) {
				context.putArgument(child.name, word);
				return child;
			}
		return null;
	}

	/**
	 * The words a child could take here: a literal's name or an argument's suggestions.
	 */
	public List<String> suggest(S source, CommandContext<S> context) {
		// Literal names are offered whatever has been typed, while Brigadier's literal nodes
		// suggest only names that match the typed prefix.
		return children.values().stream().filter(child -> child.canUse(source))
				.flatMap(child -> child.argument ? child.suggestions.apply(context).stream() : java.util.stream.Stream.of(child.name))
				.toList();
	}
}
