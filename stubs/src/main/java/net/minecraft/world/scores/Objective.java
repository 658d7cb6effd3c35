// Stand-in for Minecraft's scoreboard Objective.
package net.minecraft.world.scores;

/**
 * Holds only a name, unlike Minecraft's Objective, which also keeps its scoreboard, criteria,
 * display name and render type.
 */
public record Objective(String name) {
}
