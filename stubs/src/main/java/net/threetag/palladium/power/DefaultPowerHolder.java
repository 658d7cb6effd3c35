// Stand-in for Palladium's DefaultPowerHolder: one power held by an entity, with an entry for each ability.
package net.threetag.palladium.power;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public class DefaultPowerHolder {
	private final Map<String, AbilityEntry> abilities = new LinkedHashMap<>();

	public DefaultPowerHolder(LivingEntity entity, Power power, IPowerValidator validator) {
		// The entity and validator are ignored, while Palladium's holder keeps both.
		power.getAbilities().forEach((name, buyable) -> abilities.put(name, new AbilityEntry(buyable)));
	}

	public Map<String, AbilityEntry> getAbilities() {
		return abilities;
	}

	public void fromNBT(CompoundTag tag) {
		abilities.forEach((name, entry) -> entry.fromNBT(tag.m_128469_(name)));
	}

	public CompoundTag toNBT(boolean toDisk) {
		CompoundTag tag = new CompoundTag();
		abilities.forEach((name, entry) -> tag.m_128365_(name, entry.toNBT()));
		return tag;
	}
}
