// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer with VarInts and length-prefixed UTF-8.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FriendlyByteBuf {
	private byte[] bytes;
	private int writeIndex;
	private int readIndex;

	public FriendlyByteBuf() {
		this(new byte[0]);
	}

	public FriendlyByteBuf(byte[] content) {
		bytes = content.clone();
		writeIndex = content.length;
	}

	public byte[] toByteArray() {
		return Arrays.copyOf(bytes, writeIndex);
	}

	public int readableBytes() {
		return writeIndex - readIndex;
	}

	private void writeByte(int value) {
		if (writeIndex == bytes.length)
			bytes = Arrays.copyOf(bytes, Math.max(16, bytes.length * 2));
		bytes[writeIndex++] = (byte) value;
	}

	private byte readByte() {
		if (readIndex >= writeIndex)
			throw new IndexOutOfBoundsException("No bytes left to read at index " + readIndex);
		return bytes[readIndex++];
	}

	public FriendlyByteBuf m_130130_(int value) {
		while ((value & ~0x7F) != 0) {
			writeByte(value & 0x7F | 0x80);
			value >>>= 7;
		}
		writeByte(value);
		return this;
	}

	public int m_130242_() {
		int value = 0;
		for (int shift = 0;; shift += 7) {
			if (shift >= 35)
				throw new IllegalStateException("VarInt too big");
			byte next = readByte();
			value |= (next & 0x7F) << shift;
			if ((next & 0x80) == 0)
				return value;
		}
	}

	public FriendlyByteBuf m_130072_(String text, int maxLength) {
		// Minecraft throws Netty's EncoderException for an over-long string; this stub throws
		// IllegalArgumentException.
		if (text.length() > maxLength)
			throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
		byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
		m_130130_(utf8.length);
		for (byte b : utf8)
			writeByte(b);
		return this;
	}

	public String m_130136_(int maxLength) {
		int length = m_130242_();
		// For this check and the decoded-length check below, Minecraft throws Netty's
		// DecoderException; this stub throws IllegalStateException.
		if (length < 0 || length > maxLength * 3)
			throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
		if (length > readableBytes())
			throw new IndexOutOfBoundsException("String of " + length + " bytes, " + readableBytes() + " left");
		String text = new String(bytes, readIndex, length, StandardCharsets.UTF_8);
		readIndex += length;
		if (text.length() > maxLength)
			throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
		return text;
	}
}
