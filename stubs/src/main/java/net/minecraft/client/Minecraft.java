// Stand-in for Minecraft's client: its resources (the pack's assets), its font and the open screen (960x540).
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
	private static Minecraft instance;
	public Screen f_91080_;
	public final Font font = new Font();
	private final ResourceManager resources;

	public Minecraft(ResourceManager resources) {
		this.resources = resources;
	}

	/**
	 * The client of this process, or null where there is none.
	 */
	public static Minecraft m_91087_() {
		return instance;
	}

	public static void setInstance(Minecraft client) {
		instance = client;
	}

	public ResourceManager m_91098_() {
		return resources;
	}

	/**
	 * Unlike the game, the old screen gets no removed() call, and null is never replaced by a
	 * title or death screen.
	 */
	public void m_91152_(Screen screen) {
		f_91080_ = screen;
		if (screen != null)
			screen.init(this, 960, 540);
	}
}
