// Stand-in for Minecraft's HoverEvent: text shown when hovering a chat line.
package net.minecraft.network.chat;

public final class HoverEvent {
	private final Action action;
	private final Component value;

	public HoverEvent(Action action, Component value) {
		this.action = action;
		this.value = value;
	}

	public Action getAction() {
		return action;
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
