// Stand-in for a Palladium power: its id and its abilities (name to buyable), read from a power file.
package net.threetag.palladium.power;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Power {
	private final ResourceLocation id;
	private final Map<String, Boolean> abilities;

	public Power(ResourceLocation id, Map<String, Boolean> abilities) {
		this.id = id;
		this.abilities = abilities;
	}

	public ResourceLocation getId() {
		return id;
	}

	public Map<String, Boolean> getAbilities() {
		return abilities;
	}
}
