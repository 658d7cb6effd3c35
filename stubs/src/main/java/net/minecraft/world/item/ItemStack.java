// Stand-in for Minecraft's ItemStack: an item with an optional NBT tag (one item a stack).
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public final class ItemStack {
	public static final ItemStack f_41583_ = new ItemStack(null);
	private final Item item;
	private CompoundTag tag;

	public ItemStack(Item item) {
		this.item = item;
	}

	public boolean m_41619_() {
		// Only a null item counts as empty; there is no count.
		return item == null;
	}

	public Item m_41720_() {
		return item;
	}

	public CompoundTag m_41783_() {
		return tag;
	}

	public CompoundTag m_41784_() {
		if (tag == null)
			tag = new CompoundTag();
		return tag;
	}

	public void m_41751_(CompoundTag tag) {
		if (!m_41619_())
			this.tag = tag;
	}
}
