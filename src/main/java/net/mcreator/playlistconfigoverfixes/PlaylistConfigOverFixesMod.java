/*
 * Mod entry point that owns one network channel; the constructor has PlaylistPackets and
 * AlienAutoAddCommand register their messages through addNetworkMessage.
 */
package net.mcreator.playlistconfigoverfixes;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod("omnitrix_playlist_manager")
public class PlaylistConfigOverFixesMod {
	public static final String MODID = "omnitrix_playlist_manager";
	/**
	 * The channel reports version "3" and both acceptance checks require exactly "3" from the
	 * other side.
	 */
	public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(
			new ResourceLocation(MODID, MODID), () -> "3", s -> "3".equals(s), s -> "3".equals(s));
	private static int messageId;

	public PlaylistConfigOverFixesMod() {
		PlaylistPackets.register();
		AlienAutoAddCommand.registerNetwork();
	}

	public static <T> void addNetworkMessage(Class<T> type, BiConsumer<T, FriendlyByteBuf> encoder,
			Function<FriendlyByteBuf, T> decoder, BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
		// Message ids come from this counter in call order, so both sides must register the same
		// messages in the same order.
		PACKET_HANDLER.registerMessage(messageId++, type, encoder, decoder, handler);
	}
}
