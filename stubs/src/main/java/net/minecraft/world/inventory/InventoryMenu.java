// Stand-in for Minecraft's InventoryMenu; the stand-in client reads the server's stacks, so there is nothing to resend.
package net.minecraft.world.inventory;

public class InventoryMenu {
	public void m_38946_() {
	}
}
