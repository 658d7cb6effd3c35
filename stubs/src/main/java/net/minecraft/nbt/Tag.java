// Stand-in for Minecraft's NBT tag type: byte (1), int (3), string (8) and compound (10) tags.
package net.minecraft.nbt;

public interface Tag {
	byte getId();

	Tag m_6426_();
}

record ByteTag(byte value) implements Tag {
	public byte getId() {
		return 1;
	}

	public Tag m_6426_() {
		return this;
	}

	@Override
	public String toString() {
		return value + "b";
	}
}

record IntTag(int value) implements Tag {
	public byte getId() {
		return 3;
	}

	public Tag m_6426_() {
		return this;
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}
}

record StringTag(String value) implements Tag {
	public byte getId() {
		return 8;
	}

	public Tag m_6426_() {
		return this;
	}

	@Override
	public String toString() {
		return quote(value);
	}

	/**
	 * Always uses double quotes; Minecraft's picks single quotes if a double quote appears first.
	 */
	static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
