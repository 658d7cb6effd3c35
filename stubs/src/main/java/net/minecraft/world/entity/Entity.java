// Stand-in for Minecraft's Entity: id, level, Forge's persistent data and the saved-data tag.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public abstract class Entity {
	private final UUID uuid;
	private final Level level;
	private final CompoundTag persistentData = new CompoundTag();
	private final Map<String, Supplier<CompoundTag>> capabilities = new LinkedHashMap<>();

	protected Entity(UUID uuid, Level level) {
		this.uuid = uuid;
		this.level = level;
	}

	public UUID m_20148_() {
		return uuid;
	}

	public Level m_9236_() {
		return level;
	}

	public MinecraftServer m_20194_() {
		// Always null for entities other than players here; Minecraft's returns the server of the
		// entity's level.
		return null;
	}

	public abstract String m_6302_();

	public CompoundTag getPersistentData() {
		return persistentData;
	}

	/**
	 * Data a mod attaches to the entity, saved under "ForgeCaps" with the given id.
	 */
	public void attachCapability(String id, Supplier<CompoundTag> data) {
		capabilities.put(id, data);
	}

	public CompoundTag m_20240_(CompoundTag tag) {
		// A string here; Minecraft's stores the UUID as an int array.
		tag.m_128359_("UUID", uuid.toString());
		tag.m_128365_("ForgeData", persistentData.m_6426_());
		if (!capabilities.isEmpty()) {
			CompoundTag caps = new CompoundTag();
			capabilities.forEach((id, data) -> caps.m_128365_(id, data.get()));
			tag.m_128365_("ForgeCaps", caps);
		}
		return tag;
	}
}
