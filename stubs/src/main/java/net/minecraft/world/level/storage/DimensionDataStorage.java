// Stand-in for Minecraft's DimensionDataStorage: saved data by name, kept as SNBT text in <world>/data/<name>.snbt.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
	private final Path folder;
	private final Map<String, SavedData> cache = new LinkedHashMap<>();

	/**
	 * A null folder keeps the data in memory only.
	 */
	public DimensionDataStorage(Path folder) {
		this.folder = folder;
	}

	@SuppressWarnings("unchecked")
	public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
		return (T) cache.computeIfAbsent(name, key -> {
			Path file = file(key);
			if (file == null || !Files.exists(file))
				return create.get();
			try {
				// A read or parse failure throws here; Minecraft's logs it and creates fresh data.
				return load.apply(TagParser.m_129359_(Files.readString(file, StandardCharsets.UTF_8)).m_128469_("data"));
			} catch (IOException error) {
				throw new UncheckedIOException(error);
			}
		});
	}

	public void save() throws IOException {
		for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
			Path file = file(entry.getKey());
			if (file == null || !entry.getValue().isDirty())
				continue;
			// The root holds only "data"; Minecraft's also writes a DataVersion entry.
			CompoundTag root = new CompoundTag();
			root.m_128365_("data", entry.getValue().m_7176_(new CompoundTag()));
			Files.createDirectories(file.getParent());
			Files.writeString(file, root.toString(), StandardCharsets.UTF_8);
			entry.getValue().setDirty(false);
		}
	}

	private Path file(String name) {
		return folder == null ? null : folder.resolve("data").resolve(name + ".snbt");
	}
}
