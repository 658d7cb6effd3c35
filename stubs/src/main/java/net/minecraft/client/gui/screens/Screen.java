// Stand-in for Minecraft's Screen: a titled set of widgets; clicks go to the widget under the mouse, typed
// text to the focused text field.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public abstract class Screen {
	public final Component f_96539_;
	public int f_96543_, f_96544_;
	public Font f_96547_;
	private final List<AbstractWidget> widgets = new ArrayList<>();
	private AbstractWidget focused;

	protected Screen(Component title) {
		this.f_96539_ = title;
	}

	public void init(Minecraft client, int width, int height) {
		f_96543_ = width;
		f_96544_ = height;
		f_96547_ = client.font;
		m_169413_();
		m_7856_();
	}

	protected void m_7856_() {
	}

	protected void m_169413_() {
		widgets.clear();
		focused = null;
	}

	protected <T extends AbstractWidget> T m_142416_(T widget) {
		widgets.add(widget);
		return widget;
	}

	public void m_280273_(GuiGraphics graphics) {
		graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xFF101018);
	}

	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		for (AbstractWidget widget : List.copyOf(widgets))
			widget.render(graphics, mouseX, mouseY);
	}

	public boolean m_6375_(double mouseX, double mouseY, int button) {
		for (AbstractWidget widget : List.copyOf(widgets))
			if (button == 0 && widget.isMouseOver(mouseX, mouseY)) {
				if (focused instanceof EditBox box)
					box.setFocused(false);
				focused = widget;
				widget.onClick();
				return true;
			}
		return false;
	}

	public boolean m_6050_(double mouseX, double mouseY, double delta) {
		// The game passes scrolling to the child under the mouse; here nothing receives it.
		return false;
	}

	public boolean m_7043_() {
		return true;
	}

	/**
	 * Typed text goes to the focused text field, if any.
	 */
	public boolean charTyped(String text) {
		// A whole string arrives at once, where the game calls charTyped once per character with a
		// modifiers argument.
		if (focused instanceof EditBox box && box.isFocused()) {
			box.insertText(text);
			return true;
		}
		return false;
	}
}
