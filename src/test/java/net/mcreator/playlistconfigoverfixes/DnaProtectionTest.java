/*
 * Runs the mod inside the launcher through GameRun and checks what the game prints and what ends
 * up on items and the player. The first test covers Alien Transfer: using a target Omnitrix in the
 * main hand with a source in the off hand copies the aliens the target lacks. The others cover
 * manager data: it is backed up into the player's persistent data when an Omnitrix is used with a
 * core in the other hand, written back onto matching items on later ticks, saved with the world
 * and loaded after a restart. A legacy backup without a core id is moved under a new one.
 */
package net.mcreator.playlistconfigoverfixes;

import static net.mcreator.playlistconfigoverfixes.GameRun.core;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DnaProtectionTest {
	/**
	 * CORE has id 1 active in playlist 1 slot 1 and id 6 parked. ACTIVE_ONE has the same active
	 * DNA but no manager data. PARKED is the text that restored manager data shows on an item.
	 */
	static final String CORE = "{storedAllDNA:\"{\\\"1\\\":{\\\"1\\\":{\\\"alienId\\\":1}}}\",playlistManagerData:{parkedDna:{dna1:\"{\\\"alienId\\\":6}\"}}}";
	static final String ACTIVE_ONE = "{storedAllDNA:\"{\\\"1\\\":{\\\"1\\\":{\\\"alienId\\\":1}}}\"}";
	static final String PARKED = "parkedDna:{dna1:\"{\\\"alienId\\\":6}\"}}";

	@TempDir
	Path folder;

	@Test
	void transferCopiesMissingAliensAndMapsCompletedIds() throws Exception {
		GameRun game = new GameRun(folder, "Transfer");
		// Source ids 32 and 11 are new to the target and id 1 is already there, so 2 aliens are
		// added. Id 32 shows the nickname Echo set by the kubejs line, and the use itself is
		// cancelled.
		assertEquals(List.of("[chat] [Alien Transfer: Prototype Omnitrix --> Completed Omnitrix] Added 2 new aliens!", "[hover] Transferred DNA:",
				"[hover] • Echo Echo (Echo)", "[hover] • Cannonbolt", "[use] cancelled"),
				game.run("kubejs alienevo_32 \"Echo\"", "item mainhand aeo:completed_omnitrix " + core("{\"1\":{\"1\":{\"alienId\":1}}}"),
						"item offhand alienevo:prototype_omnitrix " + core("{\"1\":{\"1\":{\"alienId\":32,\"alienName\":\"Echo Echo\"},\"2\":{\"alienId\":1},\"3\":{\"alienId\":11}}}"),
						"use"));
		// The copied id 32 lands in slot 2 of the completed target as id 501.
		assertTrue(game.last("show mainhand").contains("\\\"2\\\":{\\\"alienId\\\":501,"));
		// From an omniverse source into a recal target, id 503 arrives as 35, and this use is not
		// cancelled.
		assertEquals("[use] alienevo:recal_omnitrix used", game.run("item mainhand alienevo:recal_omnitrix " + core("{}"),
				"item offhand alienevo:omniverse_omnitrix " + core("{\"1\":{\"1\":{\"alienId\":503}}}"), "use").get(3));
		assertTrue(game.last("show mainhand").contains("{\\\"alienId\\\":35}"));

		// Ten playlists of ten slots with ids p × 100 + s fill every slot, so nothing can be
		// added.
		StringBuilder full = new StringBuilder("{");
		for (int p = 1; p <= 10; p++) {
			full.append(p > 1 ? "," : "").append("\"").append(p).append("\":{");
			for (int s = 1; s <= 10; s++)
				full.append(s > 1 ? "," : "").append("\"").append(s).append("\":{\"alienId\":").append(p * 100 + s).append("}");
			full.append("}");
		}
		assertEquals("[chat] [Alien Transfer: Omnitrix --> Ultimatrix] Added 0 new aliens! Target storage is full.",
				game.run("item mainhand aeo:ultimatrix " + core(full + "}"), "item offhand aeo:omnitrix " + core("{\"1\":{\"1\":{\"alienId\":3}}}"), "use").get(0));
		assertEquals("[chat] [Alien Transfer] DNA data is missing in one or both Omnitrixes.", game.run("item offhand aeo:omnitrix", "use").get(0));
		assertEquals("[chat] [Alien Transfer] DNA data could not be read.", game.run("item offhand aeo:omnitrix {storedAllDNA:\"x\"}", "use").get(0));
		// With a core instead of an Omnitrix in the main hand no transfer runs, and the use goes
		// through.
		assertEquals(List.of("[use] alienevo:ultimatrix_core used"), game.run("item mainhand alienevo:ultimatrix_core " + core("{}"), "use"));
	}

	@Test
	void coreUseBacksUpAndWritesTheManagerDataOntoARewrittenOmnitrix() throws Exception {
		GameRun game = new GameRun(folder, "Backup");
		game.run("item offhand alienevo:prototype_core " + CORE, "item mainhand alienevo:omnitrix " + core("{}"), "use", "tick 3");
		String player = game.last("player");
		// The active backup id is 36 UUID characters, and the backup map is keyed by the same id,
		// matched through the \1 back-reference.
		assertTrue(player.matches(".*KubeJSPersistentData:\\{playlistManagerActiveCoreBackup:\"([0-9a-f-]{36})\",playlistManagerCoreBackups:\\{\\1:.*"), player);
		assertFalse(game.last("show mainhand").contains("playlistManagerData"), "unchanged DNA is left alone");
		// An Omnitrix whose stored DNA differs from the backed-up core gets the manager data,
		// parked id 6 included, on the next tick.
		String shown = game.last("item mainhand alienevo:omnitrix " + core("{\"1\":{}}"), "tick", "show mainhand");
		assertTrue(shown.contains(PARKED), shown);
		game.run("save");
		assertTrue(Files.readString(folder.resolve("world/data/playlist_manager_backups.snbt")).contains(PARKED));
	}

	@Test
	void generatedCoreGetsTheBackupBackAlsoAfterARestart() throws Exception {
		GameRun game = new GameRun(folder, "Generated");
		game.run("kubejs alienevo.alien_1_1 1", "item mainhand alienevo:prototype_core " + CORE, "item offhand alienevo:omnitrix " + core("{}"), "use", "tick");
		// Items are matched by their active DNA against the backup (id 1 in playlist 1 slot 1),
		// not by item type.
		assertFalse(game.last("item inventory:5 alienevo:ult_core " + core("{\"1\":{\"1\":{\"alienId\":2}}}"), "tick", "show inventory:5").contains(PARKED),
				"DNA that does not match the active slots is left alone");
		assertTrue(game.last("item inventory:4 alienevo:recal_core " + ACTIVE_ONE, "tick", "show inventory:4").contains(PARKED));
		game.run("save");

		// A new GameRun on the same folder starts from the saved world, so the backup can only
		// come from the file written by the save.
		GameRun restarted = new GameRun(folder, "Generated");
		restarted.run("kubejs alienevo.alien_1_1 1", "tick", "item armor:1 alienevo:omniverse_core " + ACTIVE_ONE);
		assertTrue(restarted.last("tick", "show armor:1").contains(PARKED));
	}

	@Test
	void legacyBackupWithoutCoreIdIsMigratedOnAnEmptyRoundTrip() throws Exception {
		GameRun game = new GameRun(folder, "Legacy");
		// The backup keyed "old" has no coreId. Its manager data is passed as text, with
		// backslashes and quotes escaped again for the kubejs string.
		String shown = game.last("kubejs playlistManagerCoreBackups {old:{storedAllDNA:\"{}\",managerData:{" + PARKED + "}}",
				"kubejs playlistManagerActiveCoreBackup \"old\"", "kubejs playlistManagerData \"{" + PARKED.replace("\\", "\\\\").replace("\"", "\\\"") + "\"",
				"item offhand alienevo:prototype_core " + core("{}"), "tick", "show offhand");
		// After the tick the core carries a fresh UUID coreId ahead of the parked entry, and no
		// backup is left under "old".
		assertTrue(shown.matches(".*coreId:\"[0-9a-f-]{36}\",parkedDna:\\{dna1:.*"), shown);
		assertFalse(game.last("player").contains("old:"));
	}
}
