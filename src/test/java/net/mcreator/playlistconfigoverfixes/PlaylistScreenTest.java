/*
 * Drives the Alien Playlist Manager screen with clicks, scrolls and typing at fixed coordinates,
 * then checks the rendered texts and the DNA written back to the held core. open gives alien 4 the
 * nickname Speedy, holds the core and uses the workbench, which leaves the playlist chooser open.
 * The coordinates follow the screen layout, so moving a widget means changing them here.
 */
package net.mcreator.playlistconfigoverfixes;

import static net.mcreator.playlistconfigoverfixes.GameRun.core;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaylistScreenTest {
	/**
	 * Playlist 1 holds ids 1 and 4 in slots 1 and 2, playlist 2 holds id 6 in slot 3, and id 31 is
	 * parked.
	 */
	static final String CORE = "item mainhand alienevo:prototype_core {storedAllDNA:\"{\\\"1\\\":{\\\"1\\\":{\\\"alienId\\\":1},\\\"2\\\":{\\\"alienId\\\":4}},"
			+ "\\\"2\\\":{\\\"3\\\":{\\\"alienId\\\":6}}}\",playlistManagerData:{parkedDna:{dna1:\"{\\\"alienId\\\":31}\"}}}";
	static final String PLAYLIST_1 = "click 400 70", STORE = "click 530 105", FILL = "click 635 105", STORE_ALL = "click 530 125";

	@TempDir
	Path folder;

	static String wheel(int slot) {
		// The ten wheel slots lie 36° (π/5) apart on a circle of radius 82 around (386, 166), slot
		// 0 at the top. Slot 2 sits at −18° and gives click 464 141.
		double a = -Math.PI / 2 + slot * Math.PI / 5;
		return "click " + Math.round(386 + Math.cos(a) * 82) + " " + Math.round(166 + Math.sin(a) * 82);
	}

	static String row(int row) {
		// Rows start at y 147 and are 19 pixels apart, so row 3 is at 204.
		return "click 600 " + (147 + row * 19);
	}

	List<String> texts(GameRun game) {
		return game.launcher.render().texts;
	}

	GameRun open(String name) throws Exception {
		GameRun game = new GameRun(folder, name);
		game.run("kubejs alienevo_4 \"Speedy\"", CORE, "useon alienevo:omnitrix_workbench");
		return game;
	}

	@Test
	void chooserOffersOneMorePlaylistThanTheHighestFilledAtMostTen() throws Exception {
		GameRun game = open("Chooser");
		// The highest filled playlist is 2, so the chooser offers playlists 1 to 3.
		assertTrue(texts(game).containsAll(List.of("Choose a playlist #AAAAAA", "Playlist 3 #FFFFFF", "Core loaded. #55FF55")));
		assertFalse(texts(game).contains("Playlist 4 #FFFFFF"));
		game.run("esc", "item mainhand alienevo:prototype_core " + core("{\"10\":{\"1\":{\"alienId\":1}}}"), "useon alienevo:omnitrix_workbench");
		assertTrue(texts(game).contains("Playlist 10 #FFFFFF"));
		assertFalse(texts(game).contains("Playlist 11 #FFFFFF"));
	}

	@Test
	void editorListsFiltersSearchesScrollsAndGoesBack() throws Exception {
		GameRun game = open("Editor");
		game.run(PLAYLIST_1);
		// The list holds all DNA on the core, marks parked DNA "(stored)" and shows a nickname in
		// parentheses.
		assertTrue(texts(game).containsAll(List.of("Playlist 1 · select a slot #FFFFFF", "Four Arms #777777", "Heatblast #777777",
				"Swampfire (stored) #777777", "XLR8 (Speedy) #777777", "1 #FFFFFF", "3: – #BBBBBB")));
		// 530 85 toggles nicknames, 645 85 toggles showing only parked DNA, 530 65 focuses the
		// search box and 700 65 goes back.
		game.run("click 530 85");
		assertTrue(texts(game).contains("XLR8 #777777"), "nicknames off");
		game.run("click 645 85");
		assertEquals(List.of("Swampfire (stored) #777777"), texts(game).stream().filter(t -> t.startsWith("Swampfire") || t.startsWith("Heatblast")).toList());
		game.run("click 645 85", "click 530 85", "click 530 65", "type speed");
		// The query matches the nickname Speedy, not only alien names.
		assertTrue(texts(game).contains("XLR8 (Speedy) #777777"));
		assertFalse(texts(game).contains("Heatblast #777777"));
		game.run("click 530 85");
		assertTrue(texts(game).contains("XLR8 #777777"), "the query stays when the editor is rebuilt");
		assertFalse(texts(game).contains("Heatblast #777777"));
		// After going back and reopening, a numeric query matches the alien id 31.
		game.run("click 700 65", PLAYLIST_1, "click 530 65", "type 31");
		assertTrue(texts(game).contains("Swampfire (stored) #777777"));
		assertFalse(texts(game).contains("XLR8 #777777"));

		// Playlist 1 holds ids 1 to 10 and playlist 2 holds ids 11, 31 and 32, 13 entries in all.
		String many = "{\"1\":{" + String.join(",", java.util.stream.IntStream.rangeClosed(1, 10)
				.mapToObj(s -> "\"" + s + "\":{\"alienId\":" + s + "}").toList()) + "},\"2\":{\"1\":{\"alienId\":11},\"2\":{\"alienId\":31},\"3\":{\"alienId\":32}}}";
		game.run("esc", "item mainhand alienevo:prototype_core " + core(many), "useon alienevo:omnitrix_workbench", PLAYLIST_1);
		assertTrue(texts(game).contains("Scroll to browse 13 DNA entries #AAAAAA"));
		assertTrue(texts(game).contains("Cannonbolt #777777"));
		// Three scroll steps down move Diamondhead out of view and bring XLR8 in.
		game.run("scroll 600 200 -1", "scroll 600 200 -1", "scroll 600 200 -1");
		assertFalse(texts(game).contains("Diamondhead #777777"));
		assertTrue(texts(game).contains("XLR8 (Speedy) #777777"));
		game.run("click 700 65");
		assertTrue(texts(game).contains("Choose a playlist #AAAAAA"));
	}

	@Test
	void assigningMovesSwapsAndTakesFromParkedDna() throws Exception {
		GameRun game = open("Assign");
		// Wheel slot 2 is playlist 1 slot 3, and row 0 is Four Arms from playlist 2 slot 3, so it
		// moves there and playlist 2 is left empty.
		game.run(PLAYLIST_1, wheel(2), row(0));
		assertTrue(texts(game).contains("Playlist saved to the held Core. #55FF55"));
		assertTrue(texts(game).contains("Select a wheel slot first. #FF5555"));
		assertTrue(game.last("show mainhand").contains("\\\"3\\\":{\\\"alienId\\\":6}},\\\"2\\\":{}"), "moved Four Arms");
		// Row 3 is XLR8 (id 4) in slot 2, so choosing slot 1 swaps the two DNA.
		game.run(wheel(0), row(3));
		assertTrue(game.last("show mainhand").contains("{\\\"1\\\":{\\\"1\\\":{\\\"alienId\\\":4},\\\"2\\\":{\\\"alienId\\\":1}"), "swapped");
		// Row 2 is the parked Swampfire: id 31 goes into slot 2 and the displaced id 1 is parked
		// as dna1.
		String shown = game.last(wheel(1), row(2), "show mainhand");
		assertTrue(shown.contains("\\\"2\\\":{\\\"alienId\\\":31}") && shown.contains("dna1:\"{\\\"alienId\\\":1}\""), "took parked, parked displaced: " + shown);
	}

	@Test
	void storeFillAndStoreAllReportTheirStatus() throws Exception {
		GameRun game = open("Store");
		// Wheel slot 5 is the empty playlist 1 slot 6, so storing is refused.
		game.run(PLAYLIST_1, wheel(5), STORE);
		assertTrue(texts(game).contains("Select a filled active wheel slot to store its DNA. #FF5555"));
		game.run(wheel(0), STORE);
		assertTrue(texts(game).contains("DNA stored on this Core (not assigned to a playlist). #55FF55"));
		assertTrue(texts(game).contains("Heatblast (stored) #777777"));
		// Fill places both parked ids, 31 and the just-stored 1.
		game.run(FILL);
		assertTrue(texts(game).contains("Added 2 stored DNA entries to empty playlist slots. #FF5555"));
		game.run(STORE_ALL);
		// The four active ids are now 1, 4, 6 and 31.
		assertTrue(texts(game).contains("Stored 4 active DNA entries on this Core. #FF5555"));
		assertFalse(game.last("show mainhand").contains("alienId\\\":4}}"));
		game.run("item mainhand air", FILL);
		// With nothing in hand the session no longer matches a core.
		assertTrue(texts(game).contains("Invalid or expired playlist session. #FF5555"));
	}
}
