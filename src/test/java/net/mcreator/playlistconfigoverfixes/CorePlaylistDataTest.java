/*
 * Exercises CorePlaylistData directly on core tags, with no game running. A core keeps its
 * playlists as JSON text under STORED_ALL_DNA: an object keyed "1" to "10" by playlist, each keyed
 * by slot number to DNA objects with alienId and alienName. DNA held outside any playlist sits as
 * dnaN text entries under playlistManagerData.parkedDna. The helpers build such cores and read
 * both places back, so each test can make a call and then check where every id ended up. The slots
 * view flattens playlists into 100 ints at index (playlist − 1) × 10 + (slot − 1), so playlist 3
 * slot 4 is index 23.
 */
package net.mcreator.playlistconfigoverfixes;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

import org.junit.jupiter.api.Test;

class CorePlaylistDataTest {
	/**
	 * The name is spliced in without escaping, so callers pass names free of quotes and
	 * backslashes.
	 */
	static String dna(int id, String name) {
		return "{\"alienId\":" + id + ",\"alienName\":\"" + name + "\"}";
	}

	/**
	 * The JSON is kept as text, exactly as written, and is only parsed by the code under test.
	 */
	static CompoundTag core(String storedDna) {
		CompoundTag core = new CompoundTag();
		core.m_128359_(CorePlaylistData.STORED_ALL_DNA, storedDna);
		return core;
	}

	/**
	 * Parked DNA is looked up two levels down, under playlistManagerData and then parkedDna, where
	 * the normalizing reads put it.
	 */
	static CompoundTag parked(CompoundTag core) {
		return core.m_128469_("playlistManagerData").m_128469_("parkedDna");
	}

	static JsonObject stored(CompoundTag core) {
		return JsonParser.parseString(core.m_128461_(CorePlaylistData.STORED_ALL_DNA)).getAsJsonObject();
	}

	@Test
	void readingMovesOldPlaylistsToParkedDnaAndDropsDuplicates() {
		// Playlist 1 holds id 1 twice, playlist 2 holds it a third time, and playlist "12" lies
		// outside the ten playlists with one valid DNA (id 5) and a bare number.
		CompoundTag core = core("{\"1\":{\"1\":" + dna(1, "Heatblast") + ",\"2\":" + dna(1, "Again") + "},"
				+ "\"2\":{\"1\":" + dna(1, "Third") + "},\"12\":{\"1\":" + dna(5, "Grey Matter") + ",\"2\":7}}");
		// hasStoredDna both answers and rewrites the core, and the asserts after it check the
		// rewritten data.
		assertTrue(CorePlaylistData.hasStoredDna(core));
		JsonObject root = stored(core);
		// Expected: playlist "12" is removed, only the first id 1 stays (playlist 1 slot 1),
		// playlist 2 is left as an empty object, id 5 is parked as dna1 and the bare 7 is dropped.
		assertFalse(root.has("12"));
		assertEquals(Set.of("1"), root.getAsJsonObject("1").keySet());
		assertEquals(0, root.getAsJsonObject("2").size());
		assertEquals(Set.of("dna1"), parked(core).m_128431_());
		assertEquals(Set.of(5), CorePlaylistData.storedIds(core));
		// A JSON array, unparsable text and a missing key all count as having no stored DNA.
		assertFalse(CorePlaylistData.hasStoredDna(core("[1,2]")));
		assertFalse(CorePlaylistData.hasStoredDna(core("{broken")));
		assertFalse(CorePlaylistData.hasStoredDna(new CompoundTag()));
	}

	@Test
	void managerDataAsTextIsParsedAndLegacyParkedDnaMovedUnderIt() {
		CompoundTag core = core("{}");
		// Manager data is given as SNBT text, with the DNA's quotes escaped so it fits inside the
		// quoted dna1 value.
		core.m_128359_("playlistManagerData", "{coreId:\"x\",parkedDna:{dna1:\"" + dna(3, "Diamondhead").replace("\"", "\\\"") + "\"}}");
		assertEquals(Set.of(3), CorePlaylistData.storedIds(core));
		// After the read the key holds a compound tag (NBT type 10), and other fields such as
		// coreId are kept.
		assertTrue(core.m_128425_("playlistManagerData", 10));
		assertEquals("x", core.m_128469_("playlistManagerData").m_128461_("coreId"));

		CompoundTag legacy = core("{}");
		CompoundTag old = new CompoundTag();
		old.m_128359_("dna4", dna(8, "Ripjaws"));
		legacy.m_128365_("playlistManagerParkedDna", old);
		// storedIds does not move the old top-level playlistManagerParkedDna, so it finds nothing
		// parked. hasStoredDna does the move, after which id 8 is found under
		// playlistManagerData.parkedDna with its text unchanged.
		assertEquals(Set.of(), CorePlaylistData.storedIds(legacy));
		assertTrue(legacy.m_128441_("playlistManagerParkedDna"), "a read-only caller leaves the legacy key");
		assertTrue(CorePlaylistData.hasStoredDna(legacy));
		assertFalse(legacy.m_128441_("playlistManagerParkedDna"));
		assertEquals(Set.of(8), CorePlaylistData.storedIds(legacy));
		assertEquals(dna(8, "Ripjaws"), parked(legacy).m_128461_("dna4"));
	}

	@Test
	void snapshotViews() {
		// Playlist 1 slot 2 holds id 4 with an empty name, and playlist 3 holds id 31 in slot 4
		// and a non-numeric alienId in slot 5.
		CompoundTag core = core("{\"1\":{\"2\":" + dna(4, "") + "},\"3\":{\"4\":" + dna(31, "Swampfire") + ",\"5\":{\"alienId\":\"x\"}}}");
		// Parks id 4, swaps it back into playlist 1 slot 1 and parks it again, so it ends parked
		// and playlist 1 is left empty.
		CorePlaylistData.storeFrom(core, 1, 2);
		CorePlaylistData.swapInto(core, 1, 1, 4);
		CorePlaylistData.storeFrom(core, 1, 1);
		int[] slots = CorePlaylistData.slots(core);
		assertEquals(100, slots.length);
		assertEquals(31, slots[23]);
		// Slot 5 of playlist 3 reads 0 because "x" is not a valid id.
		assertEquals(0, slots[24]);
		assertEquals(1, CorePlaylistData.activeDnaCount(core));
		// Names cover active and parked ids, and the empty stored name of id 4 comes back as XLR8.
		assertEquals(Map.of(31, "Swampfire", 4, "XLR8"), CorePlaylistData.names(core));
		assertEquals(Set.of(4), CorePlaylistData.storedIds(core));
		// Gives 3, the highest playlist in the data, though playlist 1 is empty; a core with no
		// playlists still reports 1.
		assertEquals(3, CorePlaylistData.activePlaylistCount(core));
		assertEquals(1, CorePlaylistData.activePlaylistCount(core("{}")));
		assertEquals(0, CorePlaylistData.slots(null)[0]);
	}

	@Test
	void swapIntoMovesSwapsAndTakesFromParkedDna() {
		CompoundTag core = core("{\"1\":{\"1\":" + dna(1, "A") + ",\"2\":" + dna(2, "B") + "}}");
		// Moves id 1 from playlist 1 slot 1 to the empty playlist 2 slot 3 (index 12), leaving
		// index 0 at 0.
		assertTrue(CorePlaylistData.swapInto(core, 2, 3, 1));
		assertEquals(1, CorePlaylistData.slots(core)[12]);
		assertEquals(0, CorePlaylistData.slots(core)[0]);
		// Playlist 1 slot 2 already holds id 2, so the two swap: id 1 goes to index 1 and id 2 to
		// index 12.
		assertTrue(CorePlaylistData.swapInto(core, 1, 2, 1));
		int[] slots = CorePlaylistData.slots(core);
		assertEquals(1, slots[1]);
		assertEquals(2, slots[12]);

		CompoundTag parked = new CompoundTag();
		parked.m_128359_("dna1", dna(9, "Upgrade"));
		core.m_128469_("playlistManagerData").m_128365_("parkedDna", parked);
		// Taking id 9 frees dna1, and the displaced id 1 is parked under that same key.
		assertTrue(CorePlaylistData.swapInto(core, 1, 2, 9));
		assertEquals(9, CorePlaylistData.slots(core)[1]);
		assertEquals(dna(1, "A"), parked(core).m_128461_("dna1"));
		assertFalse(CorePlaylistData.swapInto(core, 1, 1, 77));
		assertEquals(Set.of(1), CorePlaylistData.storedIds(core));
	}

	@Test
	void storeFromParksAFilledSlotOnly() {
		CompoundTag core = core("{\"1\":{\"1\":" + dna(6, "Four Arms") + "}}");
		// An empty slot and a playlist with no data are both refused.
		assertFalse(CorePlaylistData.storeFrom(core, 1, 2));
		assertFalse(CorePlaylistData.storeFrom(core, 4, 1));
		assertTrue(CorePlaylistData.storeFrom(core, 1, 1));
		assertEquals(0, CorePlaylistData.activeDnaCount(core));
		assertEquals(Set.of(6), CorePlaylistData.storedIds(core));
	}

	@Test
	void storeAllThenFillAllRoundTrip() {
		// Playlist 1 slot 2 holds a string instead of an object, and id 2 sits in slot 9 of
		// playlist 2.
		CompoundTag core = core("{\"1\":{\"1\":" + dna(1, "A") + ",\"2\":\"junk\"},\"2\":{\"9\":" + dna(2, "B") + "}}");
		assertEquals(2, CorePlaylistData.storeAllActiveDna(core));
		assertEquals(0, CorePlaylistData.activeDnaCount(core));
		assertEquals("\"junk\"", stored(core).getAsJsonObject("1").get("2").toString(), "non-object entries stay");
		parked(core).m_128359_("dna3", "not json");
		// Parked entries are counted whether valid or not: the two stored ids plus the unparsable
		// dna3 make 3.
		assertEquals(3, CorePlaylistData.storedDnaCount(core));

		// Slots fill in index order: ids 1 and 2 go to indexes 0 and 1, the junk slot counting as
		// empty, and only the unparsable dna3 stays parked.
		assertEquals(2, CorePlaylistData.fillAllStoredDna(core));
		int[] slots = CorePlaylistData.slots(core);
		assertEquals(List.of(1, 2, 0), List.of(slots[0], slots[1], slots[2]), "a non-object entry counts as a free slot");
		assertEquals(Set.of("dna3"), parked(core).m_128431_());
		parked(core).m_128359_("dna4", dna(5, "E"));
		assertEquals(1, CorePlaylistData.fillAllStoredDna(core));
		assertEquals(5, CorePlaylistData.slots(core)[2], "an invalid parked entry leaves its slot to the next one");
		assertEquals(0, CorePlaylistData.fillAllStoredDna(core("{}")));
	}

	@Test
	void catalogAddSkipsHeldIdsFillsInOrderAndParksOverflow() {
		// Playlists 2 to 10 are full with ids 1000 + p × 10 + s, so only playlist 1 slots 2 to 10
		// are free: nine slots.
		StringBuilder full = new StringBuilder("{\"1\":{\"1\":" + dna(1, "A") + "}");
		for (int p = 2; p <= 10; p++) {
			full.append(",\"").append(p).append("\":{");
			for (int s = 1; s <= 10; s++)
				full.append(s > 1 ? "," : "").append('"').append(s).append("\":").append(dna(1000 + p * 10 + s, "X"));
			full.append('}');
		}
		CompoundTag core = core(full.append('}').toString());
		// Called for its rewrite, which sets up the manager data that the parked entries below are
		// written into.
		CorePlaylistData.hasStoredDna(core);
		parked(core).m_128359_("dna1", dna(2, "B"));
		parked(core).m_128359_("dna3", dna(3, "C"));
		// Of these 13 ids, 1 (active) and 2 (parked) are already held. The other 11 are placed in
		// insertion order: 4 to 11 and 31 fill the nine free slots (slots[1] = 4, slots[9] = 31),
		// and 32 and 33 overflow into the parked DNA.
		Map<Integer, String> catalog = new LinkedHashMap<>();
		for (int id : new int[] { 1, 2, 4, 5, 6, 7, 8, 9, 10, 11, 31, 32, 33 })
			catalog.put(id, AlienCatalog.fallbackName(id));
		CorePlaylistData.CatalogAddResult result = CorePlaylistData.addCatalogDnaToPlaylists(core, catalog);
		assertEquals(9, result.playlistAdded());
		assertEquals(2, result.parkedOverflow());
		assertEquals(11, result.totalAdded());
		int[] slots = CorePlaylistData.slots(core);
		assertEquals(4, slots[1]);
		assertEquals(31, slots[9]);
		// Overflow takes the unused keys dna2 and dna4, since dna1 and dna3 are taken, and the
		// names come from AlienCatalog.fallbackName.
		assertEquals(dna(32, "Echo Echo"), parked(core).m_128461_("dna2"));
		assertEquals(dna(33, "Humungousaur"), parked(core).m_128461_("dna4"));
		assertEquals(Set.of("dna1", "dna2", "dna3", "dna4"), parked(core).m_128431_(), "the lowest free dnaN key is reused");
		// Stored text that is not JSON yields null instead of a result.
		assertNull(CorePlaylistData.addCatalogDnaToPlaylists(core("nope"), catalog));
	}

	@Test
	void coreIdIsKeptWhenValidAndReplacedWhenNot() throws Exception {
		CompoundTag core = core("{}");
		// The second call returns the id created by the first, and the manager data backup carries
		// it too.
		String id = CorePlaylistData.ensureCoreId(core);
		assertEquals(id, CorePlaylistData.ensureCoreId(core));
		assertTrue(CorePlaylistData.hasCoreId(CorePlaylistData.managerDataBackup(core)));
		CompoundTag manager = TagParser.m_129359_("{coreId:\"not-a-uuid\"}");
		assertNotEquals("not-a-uuid", CorePlaylistData.ensureManagerCoreId(manager));
		// A tag without stored DNA gets no id, only an empty string.
		assertEquals("", CorePlaylistData.ensureCoreId(new CompoundTag()));
	}
}
