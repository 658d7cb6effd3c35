/*
 * Encodes an OpenManager packet into a FriendlyByteBuf, decodes a copy of its bytes and checks
 * that every field comes back equal, and that encoding rejects an over-long name.
 */
package net.mcreator.playlistconfigoverfixes;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

class PlaylistPacketsTest {
	@Test
	void openManagerRoundTripsThroughBytes() {
		int[] slots = new int[100];
		slots[0] = 1;
		slots[99] = 300;
		// Slot 99 and a non-ASCII name test the end of the array and UTF-8 text, and the null
		// status comes back as an empty string.
		PlaylistPackets.OpenManager sent = new PlaylistPackets.OpenManager(slots, Map.of(1, "Heatblast", 300, "Ünknown"),
				Map.of(1, "Hotty"), Set.of(300), 2, null);
		FriendlyByteBuf buffer = new FriendlyByteBuf();
		PlaylistPackets.OpenManager.encode(sent, buffer);
		PlaylistPackets.OpenManager read = PlaylistPackets.OpenManager.decode(new FriendlyByteBuf(buffer.toByteArray()));
		assertArrayEquals(slots, read.slots());
		assertEquals(sent.names(), read.names());
		assertEquals(sent.nicknames(), read.nicknames());
		assertEquals(sent.stored(), read.stored());
		assertEquals(2, read.playlistCount());
		assertEquals("", read.status());

		FriendlyByteBuf tooLong = new FriendlyByteBuf();
		// A 129-character name throws during encoding, so names are capped at 128 characters.
		assertThrows(RuntimeException.class, () -> PlaylistPackets.OpenManager.encode(
				new PlaylistPackets.OpenManager(slots, Map.of(1, "x".repeat(129)), Map.of(), Set.of(), 1, ""), tooLong));
	}
}
