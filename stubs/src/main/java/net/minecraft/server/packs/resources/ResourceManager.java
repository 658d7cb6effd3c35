// Stand-in for Minecraft's ResourceManager: the files of one pack root laid out as <namespace>/<path>.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
	private final Path root;

	/**
	 * The root is a pack's assets/ (client) or data/ (server) folder; a missing one holds nothing.
	 */
	public ResourceManager(Path root) {
		this.root = root;
	}

	public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
		Map<ResourceLocation, Resource> result = new TreeMap<>();
		if (root == null || !Files.isDirectory(root))
			return result;
		try (Stream<Path> namespaces = Files.list(root)) {
			for (Path namespace : namespaces.filter(Files::isDirectory).toList()) {
				Path start = namespace.resolve(folder);
				if (!Files.isDirectory(start))
					continue;
				try (Stream<Path> files = Files.walk(start)) {
					for (Path file : files.filter(Files::isRegularFile).toList()) {
						ResourceLocation id = ResourceLocation.m_135820_(namespace.getFileName() + ":"
								+ namespace.relativize(file).toString().replace('\\', '/'));
						if (id != null && filter.test(id))
							result.put(id, new Resource(file));
					}
				}
			}
		} catch (IOException error) {
			throw new UncheckedIOException(error);
		}
		return result;
	}

	/**
	 * Minecraft's getResource returns an Optional that is empty for a missing file; this stub
	 * returns the Resource or null.
	 */
	public Resource getResource(ResourceLocation id) {
		Path file = root == null ? null : root.resolve(id.m_135827_()).resolve(id.m_135815_());
		return file != null && Files.isRegularFile(file) ? new Resource(file) : null;
	}
}
