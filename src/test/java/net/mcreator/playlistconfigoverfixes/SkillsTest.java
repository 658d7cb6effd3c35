/*
 * Builds a small data pack of Palladium power files before each test and checks the skills command
 * and its tick hook. Only the aeo power outside not_aliens counts as a skill-tree power; the watch
 * and wings powers must stay untouched. The tests check the printed diagnostics, the scores and
 * the ability data kept on the player.
 */
package net.mcreator.playlistconfigoverfixes;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SkillsTest {
	static final String BUYABLE = "{\"conditions\":{\"unlocking\":[{\"type\":\"palladium:scoreboard_score_buyable\"}]}}";

	@TempDir
	Path folder;

	@BeforeEach
	void pack() throws Exception {
		// big_chill is the one matching power: freeze is buyable, and setup's commands add the
		// bigchill and AEO.CompletedSkillP objectives. plain has nothing buyable.
		GameRun.file(folder, "pack/data/aeo/palladium/powers/big_chill.json", "{\"abilities\":{\"freeze\":" + BUYABLE
				+ ",\"setup\":{\"commands\":[\"scoreboard objectives add bigchill.level dummy\",\"scoreboard objectives add bigchill.kills dummy\","
				+ "\"scoreboard objectives add AEO.CompletedSkillP dummy\"]}}}");
		GameRun.file(folder, "pack/data/aeo/palladium/powers/not_aliens/watch.json", "{\"abilities\":{\"tick\":" + BUYABLE + "}}");
		GameRun.file(folder, "pack/data/other/palladium/powers/wings.json", "{\"abilities\":{\"fly\":" + BUYABLE + "}}");
		GameRun.file(folder, "pack/data/aeo/palladium/powers/plain.json", "{\"abilities\":{\"walk\":{}}}");
	}

	@Test
	void maxAllUnlocksBuysAndMaxesTheSkillTree() throws Exception {
		GameRun game = new GameRun(folder, "Skills");
		// CloakToggle 4 is reset to 0 and reported as one repaired render value.
		assertEquals(List.of("[score] afomni.CloakToggle = 4", "[chat] Skill-Diagnostik: 1 passende Powers, 1 kaufbare Abilities, 1 NBT-Schreibvorgänge, 2 Objectives, 1 Renderwerte repariert.",
				"[chat] Powers: aeo:big_chill",
				"[chat] Unlocked 2 active buyable abilities and marked 1 stored Alien Evo ability entries as bought; maxed 2 alien-specific scoreboards."),
				game.run("score afomni.CloakToggle 4", "/playlistmanagerskillsmaxall"));
		// Skill points and bigchill.level are set to 100000, while bigchill.kills keeps 0.
		assertEquals(List.of("[score] AlienEvo.PrototypeSkillP = 100000", "[score] AEO.CompletedSkillP = 100000", "[score] bigchill.level = 100000",
				"[score] bigchill.kills = 0", "[score] afomni.CloakToggle = 0"), game.run("score AlienEvo.PrototypeSkillP", "score AEO.CompletedSkillP",
						"score bigchill.level", "score bigchill.kills", "score afomni.CloakToggle"));
		String player = game.last("player");
		// Only the buyable freeze is marked bought; setup is only unlocked.
		assertTrue(player.contains("\"aeo:big_chill\":{freeze:{bought:1b,unlocked:1b},setup:{bought:0b,unlocked:1b}}"), player);
		assertTrue(player.contains("\"aeo:not_aliens/watch\":{tick:{bought:0b,unlocked:0b}}"), player);
		assertTrue(player.contains("\"other:wings\":{fly:{bought:0b,unlocked:0b}}"), player);
		// Running the command also switches on the tick hook.
		assertTrue(player.contains("playlistManagerSkillHookEnabled:1b"), player);
		assertEquals("[error] This command must be run by a player.", game.last("console /playlistmanagerskillsmaxall"));
	}

	@Test
	void withoutSkillTreePowersTheCommandFails() throws Exception {
		// The empty subfolder holds no pack, so no power matches.
		GameRun game = new GameRun(folder.resolve("empty"), "NoSkills");
		assertEquals("[error] Keine AlienEvo/AEO-Skillbaum-Powers in den geladenen Datapacks gefunden.", game.last("/playlistmanagerskillsmaxall"));
	}

	@Test
	void tickHookBuysTheSkillTreeAbilitiesAgain() throws Exception {
		GameRun game = new GameRun(folder, "Hook");
		assertTrue(game.last("tick", "player").contains("freeze:{bought:0b"), "off until enabled");
		// Once the flag is set in the forge data, a tick marks freeze bought but leaves it locked,
		// and the watch ability stays unbought.
		String player = game.last("forge playlistManagerSkillHookEnabled 1b", "tick", "player");
		assertTrue(player.contains("freeze:{bought:1b,unlocked:0b}"), player);
		assertTrue(player.contains("tick:{bought:0b"), player);
	}
}
