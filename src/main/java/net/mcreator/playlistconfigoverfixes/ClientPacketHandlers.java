/*
 * Client-side packet handlers. One passes an OpenManager packet's fields to the playlist screen.
 * The other scans the client's loaded textures for alien icon files and sends the ids it finds to
 * the server.
 */
package net.mcreator.playlistconfigoverfixes;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ClientPacketHandlers {
	/**
	 * Captures the digits after "alien_" at the end of a path, so ".../playlist_1/alien_33.png"
	 * gives 33.
	 */
	private static final Pattern ALIEN_ICON = Pattern.compile(".*/alien_(\\d+)\\.png$");

	private ClientPacketHandlers() {
	}

	public static void openManager(PlaylistPackets.OpenManager packet) {
		ClientPlaylistScreen.open(packet.slots(), packet.names(), packet.nicknames(), packet.stored(),
				packet.playlistCount(), packet.status());
	}

	public static void sendClientCatalog() {
		Set<Integer> ids = new HashSet<>();
		// Lists every .png resource under textures/gui/playlists in all namespaces, keyed by
		// resource location.
		Minecraft.m_91087_().m_91098_().m_214159_("textures/gui/playlists", id -> id.m_135815_().endsWith(".png"))
				.keySet().forEach(id -> {
					// Icons from any namespace other than these two are skipped.
					if (!id.m_135827_().equals("alienevo") && !id.m_135827_().equals("aeo"))
						return;
					Matcher match = ALIEN_ICON.matcher(id.m_135815_());
					if (match.matches()) {
						try {
							// A digit run too large for an int throws here and is dropped.
							ids.add(Integer.parseInt(match.group(1)));
						} catch (NumberFormatException ignored) {
						}
					}
				});
		// The set merges ids found in several subfolders, and sorting sends them in ascending
		// order.
		PlaylistConfigOverFixesMod.PACKET_HANDLER
				.sendToServer(new AlienAutoAddCommand.SubmitClientCatalog(ids.stream().sorted().toList()));
	}
}
