/*
 * Holds a fixed table from numeric DNA ids to display names and looks up the name for an id,
 * giving a placeholder when the id is not in the table.
 */
package net.mcreator.playlistconfigoverfixes;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AlienCatalog {
	/**
	 * A LinkedHashMap keeps ids in the order they were put, so iteration runs 1 to 11, then 31 to
	 * 36, 80 and 100.
	 */
	public static final Map<Integer, String> DEFAULT_NAMES = new LinkedHashMap<>();

	static {
		DEFAULT_NAMES.put(1, "Heatblast");
		DEFAULT_NAMES.put(2, "Wildmutt");
		DEFAULT_NAMES.put(3, "Diamondhead");
		DEFAULT_NAMES.put(4, "XLR8");
		DEFAULT_NAMES.put(5, "Grey Matter");
		DEFAULT_NAMES.put(6, "Four Arms");
		DEFAULT_NAMES.put(7, "Stinkfly");
		DEFAULT_NAMES.put(8, "Ripjaws");
		DEFAULT_NAMES.put(9, "Upgrade");
		DEFAULT_NAMES.put(10, "Ghostfreak");
		DEFAULT_NAMES.put(11, "Cannonbolt");
		DEFAULT_NAMES.put(31, "Swampfire");
		DEFAULT_NAMES.put(32, "Echo Echo");
		DEFAULT_NAMES.put(33, "Humungousaur");
		DEFAULT_NAMES.put(34, "Jetray");
		DEFAULT_NAMES.put(35, "Big Chill");
		DEFAULT_NAMES.put(36, "Chromastone");
		DEFAULT_NAMES.put(80, "Atomix");
		DEFAULT_NAMES.put(100, "Dragonoid");
	}

	private AlienCatalog() {
	}

	/**
	 * Ids absent from the table, such as 0 or 12, yield "Unknown DNA" rather than null.
	 */
	public static String fallbackName(int id) {
		return DEFAULT_NAMES.getOrDefault(id, "Unknown DNA");
	}
}
