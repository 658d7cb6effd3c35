/*
 * Keeps a core's alien DNA in two places: a JSON string under storedAllDNA whose keys "1" to "10"
 * are active playlists of slots "1" to "10", each slot an object with alienId and alienName, and a
 * parked compound inside playlistManagerData that holds the same objects as JSON strings under
 * keys dna1, dna2 and so on. Each public call reparses the JSON through root, which first moves
 * old playlists 11 to 20 into the parked compound and drops repeated active ids, storing the
 * string again if either changed it. Mutating methods edit that parsed tree, move entries between
 * it and the parked compound, then write the whole tree back with save. An alienId that is
 * missing, unreadable or not positive marks a slot as empty everywhere.
 */
package net.mcreator.playlistconfigoverfixes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

public final class CorePlaylistData {
	public static final String STORED_ALL_DNA = "storedAllDNA";
	private static final String MANAGER_DATA = "playlistManagerData";
	private static final String PARKED_DNA = "parkedDna";
	private static final String CORE_ID = "coreId";
	private static final String LEGACY_PARKED_DNA = "playlistManagerParkedDna";
	/**
	 * Playlist keys in this range are the old storage area; root empties them into the parked
	 * compound and deletes them, so only 1 to 10 remain.
	 */
	private static final int FIRST_OLD_STORAGE_PLAYLIST = 11;
	private static final int LAST_OLD_STORAGE_PLAYLIST = 20;

	private CorePlaylistData() {
	}

	/**
	 * Returns null when core or the key is absent, the text is not a JSON object, or any step
	 * throws, which callers treat as having no stored DNA. Even a read can alter core:
	 * parked(core, true) runs on every successful parse and may attach manager and parked
	 * compounds.
	 */
	private static JsonObject root(CompoundTag core) {
		if (core == null || !core.m_128441_(STORED_ALL_DNA))
			return null;
		try {
			JsonElement parsed = JsonParser.parseString(core.m_128461_(STORED_ALL_DNA));
			if (!parsed.isJsonObject())
				return null;
			JsonObject root = parsed.getAsJsonObject();
			CompoundTag parked = parked(core, true);
			boolean migrated = false;
			// Old storage playlists are moved into the parked DNA compound
			for (int p = FIRST_OLD_STORAGE_PLAYLIST; p <= LAST_OLD_STORAGE_PLAYLIST; p++) {
				JsonObject old = playlist(root, p, false);
				if (old == null)
					continue;
				// Only object entries are carried over; anything else in an old playlist is lost
				// when the key is removed below.
				for (JsonElement entry : old.asMap().values())
					if (entry.isJsonObject())
						parked.m_128359_(nextParkedKey(parked), entry.getAsJsonObject().toString());
				root.remove(Integer.toString(p));
				migrated = true;
			}
			if (normalizeActivePlaylists(root))
				migrated = true;
			// The JSON string is rewritten only when migration or de-duplication changed the tree.
			if (migrated)
				core.m_128359_(STORED_ALL_DNA, root.toString());
			return root;
		} catch (RuntimeException ignored) {
			return null;
		}
	}

	/**
	 * With create set, a key holding a non-object value is replaced by a new empty object.
	 */
	private static JsonObject playlist(JsonObject root, int index, boolean create) {
		String key = Integer.toString(index);
		JsonElement old = root.get(key);
		if (old != null && old.isJsonObject())
			return old.getAsJsonObject();
		if (!create)
			return null;
		JsonObject result = new JsonObject();
		root.add(key, result);
		return result;
	}

	/**
	 * Manager data that passes the check with 10 is used directly; with 8 it is run through
	 * TagParser and the result stored back in its place, and text that fails to parse becomes a
	 * new empty compound only when create is set. An existing parkedDna compound wins; otherwise
	 * entries under playlistManagerParkedDna seed it. With create false nothing new is attached
	 * and null is returned, so read-only callers see no legacy entries until some create call has
	 * moved them.
	 */
	private static CompoundTag parked(CompoundTag core, boolean create) {
		CompoundTag manager;
		if (core.m_128425_(MANAGER_DATA, 10)) {
			manager = core.m_128469_(MANAGER_DATA);
		} else if (core.m_128425_(MANAGER_DATA, 8)) {
			try {
				manager = TagParser.m_129359_(core.m_128461_(MANAGER_DATA));
				core.m_128365_(MANAGER_DATA, manager);
			} catch (Exception ignored) {
				if (!create)
					return null;
				manager = new CompoundTag();
				core.m_128365_(MANAGER_DATA, manager);
			}
		} else {
			if (!create)
				return null;
			manager = new CompoundTag();
			core.m_128365_(MANAGER_DATA, manager);
		}
		if (manager.m_128425_(PARKED_DNA, 10))
			return manager.m_128469_(PARKED_DNA);
		CompoundTag result = new CompoundTag();
		if (core.m_128425_(LEGACY_PARKED_DNA, 10)) {
			result = core.m_128469_(LEGACY_PARKED_DNA).m_6426_();
			if (create)
				core.m_128473_(LEGACY_PARKED_DNA);
		}
		if (create)
			manager.m_128365_(PARKED_DNA, result);
		return create ? result : null;
	}

	public static boolean hasStoredDna(CompoundTag core) {
		return root(core) != null;
	}

	/**
	 * root runs first so that migration has attached playlistManagerData before it is read here;
	 * returns an empty string when there is no stored DNA.
	 */
	public static String ensureCoreId(CompoundTag core) {
		if (root(core) == null || core == null)
			return "";
		CompoundTag manager = core.m_128469_(MANAGER_DATA);
		String id = ensureManagerCoreId(manager);
		core.m_128365_(MANAGER_DATA, manager);
		return id;
	}

	/**
	 * An existing coreId is kept only if UUID.fromString accepts it; a blank or malformed one,
	 * such as "abc", is replaced by a random UUID that is stored on manager and returned.
	 */
	public static String ensureManagerCoreId(CompoundTag manager) {
		if (manager == null)
			return "";
		String id = manager.m_128461_(CORE_ID);
		try {
			if (!id.isBlank()) {
				UUID.fromString(id);
				return id;
			}
		} catch (IllegalArgumentException ignored) {
		}
		id = UUID.randomUUID().toString();
		manager.m_128359_(CORE_ID, id);
		return id;
	}

	/**
	 * Unlike ensureManagerCoreId this never writes; a blank or malformed coreId gives false.
	 */
	public static boolean hasCoreId(CompoundTag managerData) {
		if (managerData == null)
			return false;
		try {
			UUID.fromString(managerData.m_128461_(CORE_ID));
			return true;
		} catch (IllegalArgumentException ignored) {
			return false;
		}
	}

	/**
	 * Yields an empty tag both when core has no stored DNA and when the manager data cannot be
	 * read, so hasManagerData treats those cases alike.
	 */
	public static CompoundTag managerDataBackup(CompoundTag core) {
		if (core == null || root(core) == null)
			return new CompoundTag();
		if (core.m_128425_(MANAGER_DATA, 10))
			return core.m_128469_(MANAGER_DATA).m_6426_();
		if (core.m_128425_(MANAGER_DATA, 8))
			try {
				return TagParser.m_129359_(core.m_128461_(MANAGER_DATA));
			} catch (Exception ignored) {
			}
		return new CompoundTag();
	}

	/**
	 * An empty backup is ignored, so restoring one never replaces the manager data target already
	 * has.
	 */
	public static void restoreManagerData(CompoundTag target, CompoundTag managerData) {
		if (target != null && managerData != null && !managerData.m_128456_())
			target.m_128365_(MANAGER_DATA, managerData.m_6426_());
	}

	public static boolean hasManagerData(CompoundTag core) {
		return !managerDataBackup(core).m_128456_();
	}

	/**
	 * Counts every parked key, including entries whose JSON would not parse or whose id is not
	 * positive.
	 */
	public static int parkedDnaCount(CompoundTag managerData) {
		return managerData != null && managerData.m_128425_(PARKED_DNA, 10)
				? managerData.m_128469_(PARKED_DNA).m_128431_().size()
				: 0;
	}

	/**
	 * Flattens playlists 1 to 10 into 100 ids at index (p - 1) * 10 + s - 1; playlist 3 slot 4
	 * lands at index 23. Missing playlists, empty slots and unreadable entries stay 0.
	 */
	public static int[] slots(CompoundTag core) {
		int[] result = new int[100];
		JsonObject root = root(core);
		if (root == null)
			return result;
		for (int p = 1; p <= 10; p++) {
			JsonObject list = playlist(root, p, false);
			if (list == null)
				continue;
			for (int s = 1; s <= 10; s++)
				result[(p - 1) * 10 + s - 1] = alienId(list.get(Integer.toString(s)));
		}
		return result;
	}

	/**
	 * Active playlists are scanned before parked entries, and putIfAbsent keeps the first name
	 * seen for an id; a blank or absent alienName falls back to AlienCatalog.fallbackName.
	 */
	public static Map<Integer, String> names(CompoundTag core) {
		Map<Integer, String> result = new LinkedHashMap<>();
		JsonObject root = root(core);
		if (root == null)
			return result;
		for (int p = 1; p <= 10; p++)
			addNames(result, playlist(root, p, false));
		CompoundTag parked = parked(core, false);
		if (parked != null)
			for (String key : parked.m_128431_())
				addName(result, parse(parked.m_128461_(key)));
		return result;
	}

	/**
	 * Reads only the parked compound and skips root, so no migration runs and old playlists 11 to
	 * 20 not yet moved are not counted.
	 */
	public static Set<Integer> storedIds(CompoundTag core) {
		Set<Integer> result = new HashSet<>();
		CompoundTag parked = core == null ? null : parked(core, false);
		if (parked != null)
			for (String key : parked.m_128431_()) {
				JsonObject dna = parse(parked.m_128461_(key));
				int id = alienId(dna);
				if (id > 0)
					result.add(id);
			}
		return result;
	}

	private static void addNames(Map<Integer, String> names, JsonObject list) {
		if (list == null)
			return;
		for (JsonElement value : list.asMap().values())
			addName(names, value != null && value.isJsonObject() ? value.getAsJsonObject() : null);
	}

	private static void addName(Map<Integer, String> names, JsonObject dna) {
		int id = alienId(dna);
		if (id > 0) {
			String name = dna.has("alienName") ? dna.get("alienName").getAsString() : "";
			names.putIfAbsent(id, name.isBlank() ? AlienCatalog.fallbackName(id) : name);
		}
	}

	public static int activeDnaCount(CompoundTag core) {
		int count = 0;
		for (int id : slots(core))
			if (id > 0)
				count++;
		return count;
	}

	/**
	 * Returns the highest playlist number holding at least one valid id, never less than 1: ids in
	 * playlists 2 and 5 only give 5, counting the empty ones between.
	 */
	public static int activePlaylistCount(CompoundTag core) {
		JsonObject root = root(core);
		if (root == null)
			return 1;
		int highest = 1;
		for (int p = 1; p <= 10; p++) {
			JsonObject list = playlist(root, p, false);
			if (list == null)
				continue;
			for (JsonElement value : list.asMap().values())
				if (alienId(value) > 0) {
					highest = p;
					break;
				}
		}
		return highest;
	}

	public static int storedDnaCount(CompoundTag core) {
		CompoundTag parked = parked(core, false);
		return parked == null ? 0 : parked.m_128431_().size();
	}

	/**
	 * Split of one catalog add: ids placed into free active slots and ids that found no slot and
	 * were parked.
	 */
	public static record CatalogAddResult(int playlistAdded, int parkedOverflow) {
		public int totalAdded() {
			return playlistAdded + parkedOverflow;
		}
	}

	/**
	 * Ids already active or parked are collected first, so the catalog adds only new positive ids,
	 * in the catalog map's iteration order. New entries fill free slots from playlist 1 slot 1
	 * onward and the rest are parked: with 3 free slots and 5 new ids the result is (3, 2).
	 * Returns null when core has no stored DNA.
	 */
	public static CatalogAddResult addCatalogDnaToPlaylists(CompoundTag core, Map<Integer, String> catalog) {
		JsonObject root = root(core);
		if (root == null)
			return null;
		Set<Integer> existing = new HashSet<>();
		for (int p = 1; p <= 10; p++) {
			JsonObject list = playlist(root, p, false);
			if (list == null)
				continue;
			for (JsonElement value : list.asMap().values()) {
				int id = alienId(value);
				if (id > 0)
					existing.add(id);
			}
		}
		CompoundTag parked = parked(core, true);
		for (String key : parked.m_128431_()) {
			int id = alienId(parse(parked.m_128461_(key)));
			if (id > 0)
				existing.add(id);
		}
		List<JsonObject> newDna = new ArrayList<>();
		for (Map.Entry<Integer, String> entry : catalog.entrySet()) {
			int id = entry.getKey();
			if (id > 0 && existing.add(id)) {
				JsonObject dna = new JsonObject();
				dna.addProperty("alienId", id);
				dna.addProperty("alienName", entry.getValue());
				newDna.add(dna);
			}
		}
		Iterator<JsonObject> pending = newDna.iterator();
		int playlistAdded = 0;
		for (int p = 1; p <= 10 && pending.hasNext(); p++) {
			JsonObject list = playlist(root, p, true);
			for (int s = 1; s <= 10 && pending.hasNext(); s++) {
				String slot = Integer.toString(s);
				// A slot counts as free when it is missing or lacks a positive alienId, so an
				// unreadable value there is overwritten.
				if (alienId(list.get(slot)) <= 0) {
					list.add(slot, pending.next());
					playlistAdded++;
				}
			}
		}
		int parkedOverflow = 0;
		while (pending.hasNext()) {
			parked.m_128359_(nextParkedKey(parked), pending.next().toString());
			parkedOverflow++;
		}
		// Saved even when nothing was added.
		save(core, root);
		return new CatalogAddResult(playlistAdded, parkedOverflow);
	}

	/**
	 * An id already active moves to the target slot and whatever held that slot goes back to the
	 * id's old slot, or that slot is removed if the target was empty. Otherwise the id is taken
	 * from the parked compound and any object it displaces is parked. False means no stored DNA,
	 * the id was in neither place, or its parked JSON did not parse.
	 */
	public static boolean swapInto(CompoundTag core, int targetPlaylist, int targetSlot, int alienId) {
		JsonObject root = root(core);
		if (root == null)
			return false;
		JsonObject target = playlist(root, targetPlaylist, true);
		String targetKey = Integer.toString(targetSlot);
		ActiveLocation active = findActive(root, alienId);
		if (active != null) {
			// Identity comparison works because both objects come from the same parsed tree.
			if (active.list == target && active.key.equals(targetKey))
				return true;
			JsonElement displaced = target.get(targetKey);
			target.add(targetKey, active.value);
			if (displaced == null || displaced.isJsonNull())
				active.list.remove(active.key);
			else
				active.list.add(active.key, displaced);
			save(core, root);
			return true;
		}
		CompoundTag parked = parked(core, false);
		String parkedKey = findParkedKey(parked, alienId);
		if (parkedKey == null)
			return false;
		JsonObject dna = parse(parked.m_128461_(parkedKey));
		if (dna == null)
			return false;
		JsonElement displaced = target.get(targetKey);
		target.add(targetKey, dna);
		// Removing the parked entry first lets the displaced object reuse its key when it was the
		// lowest free one: moving dna1 out of dna1 and dna2 parks the displaced entry as dna1.
		parked.m_128473_(parkedKey);
		if (displaced != null && displaced.isJsonObject()) {
			CompoundTag destination = parked(core, true);
			destination.m_128359_(nextParkedKey(destination), displaced.getAsJsonObject().toString());
		}
		save(core, root);
		return true;
	}

	/**
	 * Moves one active slot to the parked compound; false when there is no stored DNA, the
	 * playlist is missing or the slot has no positive id.
	 */
	public static boolean storeFrom(CompoundTag core, int activePlaylist, int activeSlot) {
		JsonObject root = root(core);
		if (root == null)
			return false;
		JsonObject list = playlist(root, activePlaylist, false);
		if (list == null)
			return false;
		String key = Integer.toString(activeSlot);
		JsonElement value = list.get(key);
		if (alienId(value) <= 0)
			return false;
		CompoundTag parked = parked(core, true);
		parked.m_128359_(nextParkedKey(parked), value.getAsJsonObject().toString());
		list.remove(key);
		save(core, root);
		return true;
	}

	public static int storeAllActiveDna(CompoundTag core) {
		JsonObject root = root(core);
		if (root == null)
			return 0;
		CompoundTag parked = parked(core, true);
		int moved = 0;
		for (int p = 1; p <= 10; p++) {
			JsonObject list = playlist(root, p, false);
			if (list == null)
				continue;
			// Keys are copied first because entries are removed from list while looping.
			List<String> keys = new ArrayList<>(list.keySet());
			for (String key : keys) {
				// Reparsing the slot's JSON text turns a non-object value into null, which alienId
				// then skips.
				JsonObject dna = parse(list.get(key).toString());
				if (alienId(dna) <= 0)
					continue;
				parked.m_128359_(nextParkedKey(parked), dna.toString());
				list.remove(key);
				moved++;
			}
		}
		if (moved > 0)
			save(core, root);
		return moved;
	}

	/**
	 * Fills free active slots from playlist 1 slot 1 onward with parked entries in the parked
	 * compound's key order, stopping when keys run out or all 100 slots have been passed. Returns
	 * how many moved, and 0 without changes when there is no stored DNA or no parked compound.
	 */
	public static int fillAllStoredDna(CompoundTag core) {
		JsonObject root = root(core);
		CompoundTag parked = parked(core, false);
		if (root == null || parked == null)
			return 0;
		// A snapshot of the keys, since entries are removed from parked inside the loop.
		Iterator<String> keys = new ArrayList<>(parked.m_128431_()).iterator();
		int moved = 0;
		for (int p = 1; p <= 10 && keys.hasNext(); p++) {
			JsonObject list = playlist(root, p, true);
			for (int s = 1; s <= 10 && keys.hasNext(); s++) {
				String slot = Integer.toString(s);
				if (alienId(list.get(slot)) > 0)
					continue;
				String key = keys.next();
				JsonObject dna = parse(parked.m_128461_(key));
				// Invalid parked entries stay parked, and the slot is tried with the next entry.
				if (alienId(dna) <= 0) {
					s--;
					continue;
				}
				list.add(slot, dna);
				parked.m_128473_(key);
				moved++;
			}
		}
		if (moved > 0)
			save(core, root);
		return moved;
	}

	/**
	 * Returns the first match by playlist number, then key order; after normalizeActivePlaylists
	 * in root there is at most one.
	 */
	private static ActiveLocation findActive(JsonObject root, int id) {
		for (int p = 1; p <= 10; p++) {
			JsonObject list = playlist(root, p, false);
			if (list == null)
				continue;
			for (Map.Entry<String, JsonElement> entry : list.entrySet())
				if (alienId(entry.getValue()) == id)
					return new ActiveLocation(list, entry.getKey(), entry.getValue());
		}
		return null;
	}

	private static String findParkedKey(CompoundTag parked, int id) {
		if (parked == null)
			return null;
		for (String key : parked.m_128431_())
			if (alienId(parse(parked.m_128461_(key))) == id)
				return key;
		return null;
	}

	/**
	 * Probes dna1, dna2 and onward and returns the first name not found, so gaps are reused: with
	 * dna1 and dna3 present it returns dna2.
	 */
	private static String nextParkedKey(CompoundTag parked) {
		int i = 1;
		while (parked.m_128441_("dna" + i))
			i++;
		return "dna" + i;
	}

	/**
	 * Keeps the first slot holding each id, scanning playlists 1 to 10, and removes later repeats;
	 * returns true if anything was removed. Keys are gathered before removal so the entry set is
	 * not changed while iterated.
	 */
	private static boolean normalizeActivePlaylists(JsonObject root) {
		Set<Integer> seen = new HashSet<>();
		boolean changed = false;
		for (int p = 1; p <= 10; p++) {
			JsonObject list = playlist(root, p, false);
			if (list == null)
				continue;
			List<String> remove = new ArrayList<>();
			for (Map.Entry<String, JsonElement> entry : list.entrySet()) {
				int id = alienId(entry.getValue());
				if (id > 0 && !seen.add(id))
					remove.add(entry.getKey());
			}
			for (String key : remove) {
				list.remove(key);
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Malformed text, and valid JSON that is not an object, both give null.
	 */
	private static JsonObject parse(String raw) {
		try {
			JsonElement parsed = JsonParser.parseString(raw);
			return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
		} catch (RuntimeException ignored) {
			return null;
		}
	}

	private static int alienId(JsonElement raw) {
		return raw != null && raw.isJsonObject() ? alienId(raw.getAsJsonObject()) : 0;
	}

	/**
	 * A missing alienId, or one that getAsInt rejects, gives 0, which every caller treats as
	 * empty.
	 */
	private static int alienId(JsonObject dna) {
		try {
			return dna != null && dna.has("alienId") ? dna.get("alienId").getAsInt() : 0;
		} catch (RuntimeException ignored) {
			return 0;
		}
	}

	/**
	 * Replaces the whole storedAllDNA string with the current tree; parked changes are made on the
	 * tag directly and need no save.
	 */
	private static void save(CompoundTag core, JsonObject root) {
		core.m_128359_(STORED_ALL_DNA, root.toString());
	}

	/**
	 * list is the live playlist object from the parsed tree, so swapInto edits it in place before
	 * saving.
	 */
	private static record ActiveLocation(JsonObject list, String key, JsonElement value) {
	}
}
