// Stand-in for Minecraft's EditBox: a text field that takes typed text and tells its responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private Component hint;
	private Consumer<String> responder;
	private boolean focused;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public void m_257771_(Component hint) {
		this.hint = hint;
	}

	public void m_94151_(Consumer<String> responder) {
		this.responder = responder;
	}

	public void m_94144_(String value) {
		// The game's box cuts values to its maximum length, 32 by default; no limit applies here.
		this.value = value;
		if (responder != null)
			responder.accept(value);
	}

	public String m_94155_() {
		return value;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	public boolean isFocused() {
		return focused;
	}

	public void insertText(String text) {
		// The game inserts at the cursor instead, replacing any selection.
		m_94144_(value + text);
	}

	@Override
	public void onClick() {
		focused = true;
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY) {
		graphics.m_280509_(x, y, x + width, y + height, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
		graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
		if (value.isEmpty() && hint != null)
			graphics.m_280488_(font, hint.getString(), x + 4, y + (height - 8) / 2, 0x707070);
		else
			graphics.m_280488_(font, value + (focused ? "_" : ""), x + 4, y + (height - 8) / 2, 0xE0E0E0);
	}
}
