/*
 * Checks jobs reached through commands and game events in the launcher. Each test starts a fresh
 * GameRun and compares printed lines, scores and item data. The jobs covered are adding DNA to a
 * held core from the client's playlist icons, arming a recalibration skip, resetting a score at
 * login and opening the manager from the workbench.
 */
package net.mcreator.playlistconfigoverfixes;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherJobsTest {
	static final String ONE = "{\"1\":{\"1\":{\"alienId\":1,\"alienName\":\"Heatblast\"}}}";

	@TempDir
	Path folder;

	@Test
	void autoAddFillsTheHeldCoreFromTheClientsIcons() throws Exception {
		for (String icon : List.of("alienevo/textures/gui/playlists/playlist_1/alien_1.png", "alienevo/textures/gui/playlists/alien_5.png",
				"aeo/textures/gui/playlists/p/alien_300.png", "other/textures/gui/playlists/alien_7.png",
				"alienevo/textures/gui/playlists/alien_99999999999.png", "alienevo/textures/gui/playlists/icon_8.png"))
			GameRun.file(folder, "pack/assets/" + icon, "png");
		GameRun game = new GameRun(folder, "AutoAdd");
		// Only alien_5 and alien_300 add DNA. Id 1 is already on the core, and the other
		// namespace, the eleven-digit id and icon_8 add nothing. The playlist_1 and p subfolders
		// still count.
		assertEquals(List.of("[chat] Reading the available Alien Evo DNA catalog from your client…",
				"[chat] Added 2 Alien Evo DNA entries directly to empty playlist slots."),
				game.run("item offhand aeo:ult_core " + GameRun.core(ONE), "/playlistmanager alien auto add all"));
		String shown = game.last("show offhand");
		// Id 5 takes playlist 1 slot 2, the first empty slot after Heatblast.
		assertTrue(shown.contains("\\\"2\\\":{\\\"alienId\\\":5"), shown);
		assertTrue(shown.contains("\\\"alienId\\\":300"), shown);
		// Every icon id is now held, so the alias adds nothing.
		assertEquals("[chat] Added 0 Alien Evo DNA entries directly to empty playlist slots.", game.last("/alienautoadd all"));
		assertEquals("[error] This command must be run by a player holding an Alien Evo Core.", game.last("console /alienautoaddall"));
		// With only an Omnitrix held the core check fails; a core whose storedAllDNA is a JSON
		// array fails the DNA check.
		assertEquals("[error] Hold an Alien Evo/AEO Core with valid stored DNA in either hand.", game.last("item offhand alienevo:omnitrix", "/alienautoaddall"));
		assertEquals("[error] The held Core has invalid or missing Alien Evo storedAllDNA data.",
				game.last("item mainhand alienevo:recal_core {storedAllDNA:\"[]\"}", "/alienautoaddall"));
	}

	@Test
	void skipRecallArmsTheThreeTimers() throws Exception {
		GameRun game = new GameRun(folder, "Skip");
		assertEquals("[chat] Recalibration skip armed: AlienEvo will finish it on the next tick.", game.last("score Recaling.Timer 40", "/skiprecall"));
		assertEquals(List.of("[score] Recaling.Timer = 2", "[score] Recaling.Timer_Extra = 2", "[score] Recaling.Timer_Extra_Extra = 2"),
				game.run("/playlistmanagerskiprecall", "/playlistmanager skip recall", "score Recaling.Timer", "score Recaling.Timer_Extra",
						"score Recaling.Timer_Extra_Extra").subList(2, 5));
		assertEquals("[error] This command must be run by the player recalibrating the Omnitrix.", game.last("console /skiprecall"));
	}

	@Test
	void loginResetsACloakToggleAboveOne() throws Exception {
		GameRun game = new GameRun(folder, "Login");
		// A value of 1 survives login while 2 is reset to 0, so only values above 1 are cleared.
		assertEquals("[score] afomni.CloakToggle = 1", game.last("score afomni.CloakToggle 1", "login", "score afomni.CloakToggle"));
		assertEquals("[score] afomni.CloakToggle = 0", game.last("score afomni.CloakToggle 2", "login", "score afomni.CloakToggle"));
	}

	@Test
	void workbenchOpensTheManagerForACoreWithStoredDna() throws Exception {
		GameRun game = new GameRun(folder, "Bench");
		// Any block other than the workbench is used normally.
		assertEquals(List.of("[useon] minecraft:crafting_table used"), game.run("useon minecraft:crafting_table"));
		assertEquals(List.of("[actionbar] Hold an Alien Evo Core with stored DNA.", "[useon] cancelled", "[screen] none"),
				game.run("item mainhand alienevo:prototype_core", "useon alienevo:omnitrix_workbench", "screen"));
		// With stored DNA the use is cancelled, the manager opens and the core gets a coreId UUID.
		assertEquals(List.of("[useon] cancelled", "[screen] Alien Playlist Manager"),
				game.run("item mainhand alienevo:prototype_core " + GameRun.core(ONE), "useon alienevo:omnitrix_workbench", "screen"));
		assertTrue(game.last("show mainhand").matches(".*coreId:\"[0-9a-f-]{36}\".*"));
		// render() lists the drawn texts, each with its colour as a hex suffix.
		assertTrue(game.launcher.render().texts.contains("Choose a playlist #AAAAAA"));
	}
}
