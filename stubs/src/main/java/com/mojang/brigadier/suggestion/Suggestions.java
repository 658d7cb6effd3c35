// Stand-in for Brigadier's Suggestions: the completions of an input.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<Suggestion> list) {
	public List<Suggestion> getList() {
		return list;
	}
}
