/*
 * Keeps one CompoundTag per player, keyed by the player's UUID string, in saved data named
 * playlist_manager_backups; get(ServerLevel) loads or creates it from the given level, and load
 * and m_7176_ read and write everything under the "players" key.
 */
package net.mcreator.playlistconfigoverfixes;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class PlaylistManagerSavedData extends SavedData {
	private static final String NAME = "playlist_manager_backups";
	private final CompoundTag players = new CompoundTag();

	private static PlaylistManagerSavedData load(CompoundTag tag) {
		PlaylistManagerSavedData data = new PlaylistManagerSavedData();
		data.players.m_128391_(tag.m_128469_("players"));
		return data;
	}

	public static PlaylistManagerSavedData get(ServerLevel overworld) {
		return overworld.m_8895_().m_164861_(PlaylistManagerSavedData::load, PlaylistManagerSavedData::new, NAME);
	}

	/**
	 * A player with no entry gets a new empty tag, so callers need no null check.
	 */
	public CompoundTag get(UUID playerId) {
		return players.m_128441_(playerId.toString()) ? players.m_128469_(playerId.toString()).m_6426_() : new CompoundTag();
	}

	/**
	 * A later put for the same player replaces the earlier tag; m_77762_ follows every put.
	 */
	public void put(UUID playerId, CompoundTag transport) {
		players.m_128365_(playerId.toString(), transport.m_6426_());
		m_77762_();
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		tag.m_128365_("players", players.m_6426_());
		return tag;
	}
}
