// Stand-in for Minecraft's ServerLevel: a server-side level with its saved data.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
	private final DimensionDataStorage storage;

	public ServerLevel(DimensionDataStorage storage) {
		super(false);
		this.storage = storage;
	}

	public DimensionDataStorage m_8895_() {
		return storage;
	}
}
