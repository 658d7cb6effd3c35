// Stand-in for a Palladium ability entry: its configuration and its bought/unlocked properties.
package net.threetag.palladium.power;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;

public class AbilityEntry {
	private final Configuration configuration;
	private final Map<String, Boolean> properties = new LinkedHashMap<>(Map.of("bought", false, "unlocked", false));

	public AbilityEntry(boolean buyable) {
		this.configuration = new Configuration(buyable);
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * True when the property existed and its value changed.
	 */
	public boolean setUniquePropertyByName(String name, Object value) {
		if (!properties.containsKey(name) || !(value instanceof Boolean flag))
			return false;
		return !Objects.equals(properties.put(name, flag), flag);
	}

	CompoundTag toNBT() {
		CompoundTag tag = new CompoundTag();
		properties.forEach(tag::m_128379_);
		return tag;
	}

	void fromNBT(CompoundTag tag) {
		properties.replaceAll((name, value) -> tag.m_128441_(name) ? tag.m_128471_(name) : value);
	}

	public static class Configuration {
		private final boolean buyable;

		Configuration(boolean buyable) {
			this.buyable = buyable;
		}

		public boolean isBuyable() {
			return buyable;
		}
	}
}
