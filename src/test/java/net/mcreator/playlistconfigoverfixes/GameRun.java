/*
 * The pack and world both live under one directory, so a second GameRun on the same folder sees
 * the files and saves of the first, as a restart would.
 */
package net.mcreator.playlistconfigoverfixes;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;

/**
 * Starts the launcher on a pack and world folder and runs actions, returning what each printed.
 */
final class GameRun {
	final Launcher launcher;
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private int read;

	GameRun(Path folder, String name) throws Exception {
		// Output goes through an autoflushing UTF-8 stream into the in-memory buffer that run
		// reads from.
		launcher = new Launcher(folder.resolve("pack"), folder.resolve("world"), name, new PrintStream(bytes, true, StandardCharsets.UTF_8));
	}

	static void file(Path folder, String path, String content) throws Exception {
		Files.createDirectories(folder.resolve(path).getParent());
		Files.writeString(folder.resolve(path), content);
	}

	static String core(String storedDna) {
		// Only quotes are escaped for the quoted storedAllDNA value, so the JSON must not contain
		// backslashes.
		return "{storedAllDNA:\"" + storedDna.replace("\"", "\\\"") + "\"}";
	}

	List<String> run(String... actions) throws Exception {
		for (String action : actions)
			launcher.action(action);
		String all = bytes.toString(StandardCharsets.UTF_8);
		// read is the length of output already returned, so only the text after it is split into
		// lines.
		List<String> lines = new ArrayList<>(all.substring(read).lines().toList());
		read = all.length();
		return lines;
	}

	String last(String... actions) throws Exception {
		List<String> lines = run(actions);
		// Throws if the actions printed nothing, since the list is then empty.
		return lines.get(lines.size() - 1);
	}
}
