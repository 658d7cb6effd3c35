// Stand-in for Palladium's power handler: an entity's holders by power id, saved as one compound.
package net.threetag.palladium.power;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class PowerHandler {
	private final Map<ResourceLocation, DefaultPowerHolder> holders = new LinkedHashMap<>();

	public Map<ResourceLocation, DefaultPowerHolder> getPowerHolders() {
		return holders;
	}

	public CompoundTag toNBT() {
		CompoundTag tag = new CompoundTag();
		holders.forEach((id, holder) -> tag.m_128365_(id.toString(), holder.toNBT(true)));
		return tag;
	}

	public void fromNBT(CompoundTag tag) {
		holders.forEach((id, holder) -> {
			if (tag.m_128425_(id.toString(), 10))
				holder.fromNBT(tag.m_128469_(id.toString()));
		});
	}
}
