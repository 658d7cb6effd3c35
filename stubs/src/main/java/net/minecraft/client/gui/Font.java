// Stand-in for Minecraft's Font: a 9 px line of Java2D text.
package net.minecraft.client.gui;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;

public class Font {
	final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);

	/**
	 * These are Java2D widths, not the game's glyph widths.
	 */
	public int width(String text) {
		return (int) Math.ceil(awt.getStringBounds(text, new FontRenderContext(null, false, false)).getWidth());
	}

	void draw(Graphics2D graphics, String text, int x, int y) {
		graphics.setFont(awt);
		graphics.drawString(text, x, y + 8);
	}
}
