// Stand-in for Brigadier's RequiredArgumentBuilder: a one-word argument with its suggestions.
package com.mojang.brigadier.builder;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.CommandNode;

public class RequiredArgumentBuilder<S> extends ArgumentBuilder<S, RequiredArgumentBuilder<S>> {
	private final String name;
	private Function<CommandContext<S>, Collection<String>> suggestions = context -> List.of();

	private RequiredArgumentBuilder(String name) {
		this.name = name;
	}

	/**
	 * Unlike Brigadier's argument(name, type), there is no ArgumentType here: every value is a
	 * single word kept as a string.
	 */
	public static <S> RequiredArgumentBuilder<S> argument(String name) {
		return new RequiredArgumentBuilder<>(name);
	}

	public RequiredArgumentBuilder<S> suggests(Function<CommandContext<S>, Collection<String>> suggestions) {
		this.suggestions = suggestions;
		return this;
	}

	@Override
	protected RequiredArgumentBuilder<S> getThis() {
		return this;
	}

	@Override
	public CommandNode<S> build() {
		return withChildren(new CommandNode<>(name, true, requirement, command, suggestions));
	}
}
