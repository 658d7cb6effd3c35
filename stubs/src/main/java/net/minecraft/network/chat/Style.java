// Stand-in for Minecraft's chat Style: only the hover event is kept.
package net.minecraft.network.chat;

public final class Style {
	public static final Style f_131099_ = new Style(null);
	private final HoverEvent hoverEvent;

	private Style(HoverEvent hoverEvent) {
		this.hoverEvent = hoverEvent;
	}

	public Style m_131144_(HoverEvent event) {
		return new Style(event);
	}

	public HoverEvent getHoverEvent() {
		return hoverEvent;
	}
}
