// Stand-in for Minecraft's GuiGraphics: draws with Java2D onto an image; textures come from the client's
// resources, and a texture that no pack holds draws as a blank grey placeholder.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class GuiGraphics {
	private final BufferedImage image;
	private final Graphics2D graphics;
	private final ResourceManager resources;
	/**
	 * Each text drawn, as "text #RRGGBB", in drawing order.
	 */
	public final List<String> texts = new ArrayList<>();

	public GuiGraphics(BufferedImage image, ResourceManager resources) {
		this.image = image;
		this.graphics = image.createGraphics();
		this.resources = resources;
		graphics.setComposite(AlphaComposite.SrcOver);
	}

	public BufferedImage image() {
		return image;
	}

	public void m_280509_(int x1, int y1, int x2, int y2, int color) {
		graphics.setColor(new Color(color, true));
		graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	public int m_280488_(Font font, String text, int x, int y, int color) {
		// A colour without alpha is drawn opaque.
		graphics.setColor(new Color((color & 0xFC000000) == 0 ? color | 0xFF000000 : color, true));
		// No drop shadow is drawn, whereas the game draws this call's text with a shadow.
		font.draw(graphics, text, x, y);
		texts.add(String.format("%s #%06X", text, color & 0xFFFFFF));
		return x + font.width(text);
	}

	public void m_280137_(Font font, String text, int centerX, int y, int color) {
		m_280488_(font, text, centerX - font.width(text) / 2, y, color);
	}

	public void m_280653_(Font font, Component text, int centerX, int y, int color) {
		m_280137_(font, text.getString(), centerX, y, color);
	}

	public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
		Resource resource = resources == null ? null : resources.getResource(texture);
		BufferedImage source = null;
		if (resource != null)
			try (InputStream in = resource.m_215507_()) {
				source = ImageIO.read(in);
			} catch (IOException ignored) {
			}
		if (source == null) {
			// The game draws its magenta and black missing texture here instead.
			m_280509_(x, y, x + width, y + height, 0xFF808080);
			return;
		}
		// u, v, width and height are in texture pixels of a textureWidth x textureHeight texture.
		double sx = source.getWidth() / (double) textureWidth, sy = source.getHeight() / (double) textureHeight;
		graphics.drawImage(source, x, y, x + width, y + height, (int) (u * sx), (int) (v * sy), (int) ((u + width) * sx),
				(int) ((v + height) * sy), null);
	}
}
