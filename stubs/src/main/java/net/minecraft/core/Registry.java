// Stand-in for Minecraft's registry: ids of blocks or items, both ways.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
	private final Map<ResourceLocation, T> byId = new HashMap<>();
	private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

	public ResourceLocation m_7981_(T value) {
		// An unregistered value gives null; Minecraft's block and item registries give their
		// default id.
		return value == null ? null : ids.get(value);
	}

	/**
	 * The value registered under the id; the launcher registers the other mods' blocks and items as
	 * they are first named.
	 */
	public T getOrRegister(ResourceLocation id, Supplier<T> factory) {
		return byId.computeIfAbsent(id, key -> {
			T value = factory.get();
			ids.put(value, key);
			return value;
		});
	}
}
