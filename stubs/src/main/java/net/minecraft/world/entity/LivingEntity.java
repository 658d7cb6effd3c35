// Stand-in for Minecraft's LivingEntity: what it holds in its hands.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
	protected LivingEntity(UUID uuid, Level level) {
		super(uuid, level);
	}

	/**
	 * Minecraft's LivingEntity implements both hand methods through its equipment slots; this stub
	 * leaves them abstract.
	 */
	public abstract ItemStack m_21120_(InteractionHand hand);

	public abstract void m_21008_(InteractionHand hand, ItemStack stack);

	public ItemStack m_21206_() {
		return m_21120_(InteractionHand.OFF_HAND);
	}
}
