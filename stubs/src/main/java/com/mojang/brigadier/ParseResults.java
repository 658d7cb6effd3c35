// Stand-in for Brigadier's ParseResults: the words of the input and the nodes they reached.
package com.mojang.brigadier;

import java.util.List;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.CommandNode;

/**
 * Brigadier's ParseResults holds a context builder, a reader and an exception map instead.
 */
public record ParseResults<S>(String[] words, List<CommandNode<S>> path, CommandContext<S> context) {
}
