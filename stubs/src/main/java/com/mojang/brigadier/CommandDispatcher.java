// Stand-in for Brigadier's CommandDispatcher: a tree of commands parsed word by word.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
	private final CommandNode<S> root = new CommandNode<>("", false, source -> true, null, null);

	public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
		CommandNode<S> node = command.build();
		root.addChild(node);
		return root.getChild(node.getName());
	}

	public CommandNode<S> getRoot() {
		return root;
	}

	public ParseResults<S> parse(String input, S source) {
		// Input is split on single spaces with each word matching one node, unlike Brigadier,
		// whose arguments can read quoted or greedy text across spaces.
		String[] words = input.split(" ", -1);
		CommandContext<S> context = new CommandContext<>(source);
		List<CommandNode<S>> path = new ArrayList<>(List.of(root));
		for (String word : words) {
			CommandNode<S> next = path.get(path.size() - 1).match(word, source, context);
			if (next == null)
				break;
			path.add(next);
		}
		return new ParseResults<>(words, path, context);
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		ParseResults<S> parse = parse(input, source);
		// These errors carry plain messages, not Brigadier's built-in exception types with a
		// cursor position.
		if (parse.path().size() <= parse.words().length)
			throw new CommandSyntaxException(parse.path().size() == 1 ? "Unknown command: " + input
					: "Incorrect argument for command: " + parse.words()[parse.path().size() - 1]);
		Command<S> command = parse.path().get(parse.path().size() - 1).getCommand();
		if (command == null)
			throw new CommandSyntaxException("Unknown or incomplete command: " + input);
		return command.run(parse.context());
	}

	/**
	 * Completes the last word: the names of the usable children of the node that the words before
	 * it reach, which start with that word.
	 */
	public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
		int last = parse.words().length - 1;
		List<Suggestion> result = new ArrayList<>();
		if (parse.path().size() > last) {
			String prefix = parse.words()[last];
			for (String text : parse.path().get(last).suggest(parse.context().getSource(), parse.context()))
				if (text.startsWith(prefix))
					result.add(new Suggestion(text));
		}
		return CompletableFuture.completedFuture(new Suggestions(result));
	}
}
