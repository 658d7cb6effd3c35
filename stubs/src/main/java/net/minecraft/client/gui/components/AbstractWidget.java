// Stand-in for Minecraft's AbstractWidget: a rectangle on a screen that can be drawn and clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
	protected final int x, y, width, height;
	protected final Component message;

	protected AbstractWidget(int x, int y, int width, int height, Component message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	public boolean isMouseOver(double mouseX, double mouseY) {
		// The game also requires the widget to be active and visible.
		return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
	}

	public abstract void onClick();

	public abstract void render(GuiGraphics graphics, int mouseX, int mouseY);
}
