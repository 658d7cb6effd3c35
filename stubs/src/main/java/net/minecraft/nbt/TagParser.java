// Stand-in for Minecraft's SNBT parser: compounds, quoted and plain strings, ints and bytes (1b, true, false).
package net.minecraft.nbt;

public final class TagParser {
	private final String text;
	private int pos;

	private TagParser(String text) {
		this.text = text;
	}

	/**
	 * Malformed text throws IllegalArgumentException; Minecraft's throws CommandSyntaxException.
	 */
	public static CompoundTag m_129359_(String text) {
		TagParser parser = new TagParser(text);
		CompoundTag result = parser.compound();
		parser.skip();
		if (parser.pos != text.length())
			throw parser.error("Trailing data");
		return result;
	}

	private CompoundTag compound() {
		expect('{');
		CompoundTag result = new CompoundTag();
		skip();
		if (peek() == '}') {
			pos++;
			return result;
		}
		while (true) {
			skip();
			String key = peek() == '"' || peek() == '\'' ? quoted() : plain();
			if (key.isEmpty())
				throw error("Expected key");
			skip();
			expect(':');
			result.m_128365_(key, value());
			skip();
			if (peek() == '}') {
				pos++;
				return result;
			}
			expect(',');
		}
	}

	private Tag value() {
		skip();
		char c = peek();
		if (c == '{')
			return compound();
		if (c == '"' || c == '\'')
			return new StringTag(quoted());
		// Lists, arrays and long, short, float or double suffixes are not parsed; a list's '['
		// gives "Expected value".
		String token = plain();
		if (token.isEmpty())
			throw error("Expected value");
		// A byte out of range, such as 300b, throws NumberFormatException here; Minecraft's parser
		// keeps such a token as a string.
		if (token.matches("[-+]?\\d+[bB]"))
			return new ByteTag(Byte.parseByte(token.substring(0, token.length() - 1)));
		if (token.matches("[-+]?\\d+"))
			return new IntTag(Integer.parseInt(token));
		if (token.equals("true") || token.equals("false"))
			return new ByteTag((byte) (token.equals("true") ? 1 : 0));
		return new StringTag(token);
	}

	private String quoted() {
		char quote = text.charAt(pos++);
		StringBuilder result = new StringBuilder();
		while (pos < text.length()) {
			char c = text.charAt(pos++);
			if (c == quote)
				return result.toString();
			if (c == '\\') {
				if (pos >= text.length())
					break;
				c = text.charAt(pos++);
			}
			result.append(c);
		}
		throw error("Unclosed string");
	}

	private String plain() {
		int start = pos;
		while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "._+-".indexOf(text.charAt(pos)) >= 0))
			pos++;
		return text.substring(start, pos);
	}

	private void skip() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private char peek() {
		return pos < text.length() ? text.charAt(pos) : '\0';
	}

	private void expect(char c) {
		skip();
		if (peek() != c)
			throw error("Expected '" + c + "'");
		pos++;
	}

	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException(message + " at: " + text.substring(0, Math.min(pos, text.length())) + "<--[HERE]");
	}
}
