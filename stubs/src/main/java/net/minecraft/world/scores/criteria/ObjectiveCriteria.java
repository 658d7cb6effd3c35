// Stand-in for Minecraft's ObjectiveCriteria: only the dummy criterion.
package net.minecraft.world.scores.criteria;

public final class ObjectiveCriteria {
	public static final ObjectiveCriteria f_83588_ = new ObjectiveCriteria();

	private ObjectiveCriteria() {
	}

	public enum RenderType {
		/**
		 * Minecraft also has HEARTS.
		 */
		INTEGER
	}
}
