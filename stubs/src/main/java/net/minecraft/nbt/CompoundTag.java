// Stand-in for Minecraft's CompoundTag: typed entries, live child compounds, deep copy, merge and SNBT text.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
	private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
	private final Map<String, Tag> tags = new LinkedHashMap<>();

	public byte getId() {
		return 10;
	}

	public Tag get(String key) {
		return tags.get(key);
	}

	public boolean m_128441_(String key) {
		return tags.containsKey(key);
	}

	public boolean m_128425_(String key, int type) {
		// Type 99 matches nothing here; Minecraft's treats 99 as any numeric tag.
		Tag tag = tags.get(key);
		return tag != null && tag.getId() == type;
	}

	public String m_128461_(String key) {
		return tags.get(key) instanceof StringTag tag ? tag.value() : "";
	}

	public CompoundTag m_128469_(String key) {
		return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
	}

	public int m_128451_(String key) {
		Tag tag = tags.get(key);
		return tag instanceof IntTag i ? i.value() : tag instanceof ByteTag b ? b.value() : 0;
	}

	public boolean m_128471_(String key) {
		return m_128451_(key) != 0;
	}

	public void m_128359_(String key, String value) {
		tags.put(key, new StringTag(value));
	}

	public Tag m_128365_(String key, Tag value) {
		return tags.put(key, value);
	}

	public void m_128405_(String key, int value) {
		tags.put(key, new IntTag(value));
	}

	public void m_128379_(String key, boolean value) {
		tags.put(key, new ByteTag((byte) (value ? 1 : 0)));
	}

	public void m_128473_(String key) {
		tags.remove(key);
	}

	public Set<String> m_128431_() {
		return tags.keySet();
	}

	public boolean m_128456_() {
		return tags.isEmpty();
	}

	public CompoundTag m_6426_() {
		CompoundTag copy = new CompoundTag();
		tags.forEach((key, tag) -> copy.tags.put(key, tag.m_6426_()));
		return copy;
	}

	public CompoundTag m_128391_(CompoundTag other) {
		// A key present on both sides is replaced by a copy of the other's tag, even when both are
		// compounds; Minecraft's merges nested compounds key by key.
		other.tags.forEach((key, tag) -> tags.put(key, tag.m_6426_()));
		return this;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof CompoundTag tag && tags.equals(tag.tags);
	}

	@Override
	public int hashCode() {
		return tags.hashCode();
	}

	/**
	 * Keys are sorted, so the same content always gives the same text.
	 */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("{");
		for (String key : new TreeSet<>(tags.keySet())) {
			if (text.length() > 1)
				text.append(',');
			text.append(PLAIN_KEY.matcher(key).matches() ? key : StringTag.quote(key)).append(':').append(tags.get(key));
		}
		return text.append('}').toString();
	}
}
