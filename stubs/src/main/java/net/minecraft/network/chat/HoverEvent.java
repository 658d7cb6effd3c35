// Stand-in for Minecraft's HoverEvent: text shown when hovering a chat line.
package net.minecraft.network.chat;

public final class HoverEvent {
	private final Component value;

	/**
	 * Only the show-text action exists here.
	 */
	public HoverEvent(Action action, Component value) {
		// The action argument is not kept.
		this.value = value;
	}

	public Component getValue() {
		return value;
	}

	public static final class Action {
		public static final Action f_130831_ = new Action();

		private Action() {
		}
	}
}
