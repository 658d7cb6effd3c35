/*
 * A client screen for editing alien playlists. It first shows one button per playlist, then an
 * editor with a ten-slot wheel for the chosen playlist and a searchable, scrollable DNA list.
 * Server data arrives through open, which refreshes the screen already shown or creates a new one.
 * rebuild recreates the widgets for the current view. Clicking the wheel picks a slot, clicking a
 * list row sends a MoveAlien packet for that slot, and the buttons send storage requests; slot
 * contents change only when the server sends new data.
 */
package net.mcreator.playlistconfigoverfixes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ClientPlaylistScreen extends Screen {
	private static final ResourceLocation WHEEL = new ResourceLocation("alienevo",
			"textures/gui/wheel/quick_wheel_sel_0.png");

	private enum View {
		PLAYLISTS, EDITOR
	}

	private View view = View.PLAYLISTS;
	/**
	 * playlist is 1-based. selectedSlot is 0-based, with -1 meaning no slot, and is sent to the
	 * server plus one.
	 */
	private int playlist = 1, selectedSlot = -1, playlistCount, scrollOffset;
	/**
	 * Flat array with ten entries per playlist: playlist p, slot index i sits at (p-1)*10+i, so
	 * playlist 2, slot index 3 is entry 13. An id of 0 or less shows as empty.
	 */
	private final int[] slots;
	private final Map<Integer, String> names, nicknames;
	private final Set<Integer> stored;
	private String status;
	private EditBox search;
	private boolean useNicknames = true, storedOnly;

	private ClientPlaylistScreen(int[] slots, Map<Integer, String> names, Map<Integer, String> nicknames,
			Set<Integer> stored, int count, String status) {
		super(Component.m_237113_("Alien Playlist Manager"));
		this.slots = slots;
		this.names = names;
		this.nicknames = nicknames;
		this.stored = stored;
		this.playlistCount = count;
		this.status = status;
	}

	public static void open(int[] slots, Map<Integer, String> names, Map<Integer, String> nicknames,
			Set<Integer> stored, int count, String status) {
		// Reusing the open screen keeps its view, playlist, search text and scroll position, and
		// only refreshes the data.
		if (Minecraft.m_91087_().f_91080_ instanceof ClientPlaylistScreen screen) {
			screen.apply(slots, names, nicknames, stored, count, status);
		} else {
			Minecraft.m_91087_()
					.m_91152_(new ClientPlaylistScreen(slots, names, nicknames, stored, count, status));
		}
	}

	private void apply(int[] slots, Map<Integer, String> names, Map<Integer, String> nicknames,
			Set<Integer> stored, int count, String status) {
		// Copies as many entries as the current array holds, so the incoming array must be at
		// least that long.
		System.arraycopy(slots, 0, this.slots, 0, this.slots.length);
		this.names.clear();
		this.names.putAll(names);
		this.nicknames.clear();
		this.nicknames.putAll(nicknames);
		this.stored.clear();
		this.stored.addAll(stored);
		this.playlistCount = count;
		this.status = status;
		// The selection is cleared because the slot it pointed at may now hold something else.
		this.selectedSlot = -1;
		rebuild();
	}

	@Override
	protected void m_7856_() {
		rebuild();
	}

	private void rebuild() {
		// Every widget is removed first, so each rebuild replaces the layout instead of stacking a
		// second copy.
		this.m_169413_();
		int rx = rightX();
		if (view == View.PLAYLISTS) {
			// Buttons go two per row: playlist i+1 sits at column i%2 and row i/2, so playlist 3
			// is at left, y = 84.
			int left = this.f_96543_ / 2 - 102;
			for (int i = 0; i < playlistCount; i++) {
				int choice = i + 1;
				this.m_142416_(Button.m_253074_(Component.m_237113_("Playlist " + choice), b -> {
					playlist = choice;
					selectedSlot = -1;
					// Dropping the box makes the editor open with an empty query.
					search = null;
					view = View.EDITOR;
					rebuild();
				}).m_252987_(left + i % 2 * 104, 60 + i / 2 * 24, 100, 20).m_253136_());
			}
		} else {
			// The typed query is carried over when the open editor is rebuilt.
			String query = search == null ? "" : search.m_94155_();
			search = new EditBox(this.f_96547_, rx, 58, 150, 18, Component.m_237113_("Search DNA"));
			search.m_257771_(Component.m_237113_("Search DNA…"));
			search.m_94144_(query);
			// Any edit to the query resets scrolling, so the first match is shown.
			search.m_94151_(value -> scrollOffset = 0);
			this.m_142416_(search);
			this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> {
				view = View.PLAYLISTS;
				rebuild();
			}).m_252987_(rx + 154, 58, 65, 18).m_253136_());
			this.m_142416_(Button.m_253074_(
					Component.m_237113_(useNicknames ? "Nicknames: ON" : "Nicknames: OFF"), b -> {
						useNicknames = !useNicknames;
						scrollOffset = 0;
						rebuild();
					}).m_252987_(rx, 78, 108, 18).m_253136_());
			this.m_142416_(Button.m_253074_(Component.m_237113_(storedOnly ? "Stored: ON" : "Stored: OFF"), b -> {
				storedOnly = !storedOnly;
				scrollOffset = 0;
				rebuild();
			}).m_252987_(rx + 112, 78, 108, 18).m_253136_());
			this.m_142416_(Button.m_253074_(Component.m_237113_("Store selected"), b -> {
				// With no slot chosen, the button sends nothing.
				if (selectedSlot >= 0)
					PlaylistConfigOverFixesMod.PACKET_HANDLER.sendToServer(
							new PlaylistPackets.StoreAlien(playlist, selectedSlot + 1));
			}).m_252987_(rx, 98, 100, 18).m_253136_());
			this.m_142416_(Button.m_253074_(Component.m_237113_("Add all stored"),
					b -> PlaylistConfigOverFixesMod.PACKET_HANDLER
							.sendToServer(new PlaylistPackets.FillAllStored()))
					.m_252987_(rx + 104, 98, 116, 18).m_253136_());
			this.m_142416_(Button.m_253074_(Component.m_237113_("Add all to storage"), b -> PlaylistConfigOverFixesMod.PACKET_HANDLER
					.sendToServer(new PlaylistPackets.StoreAllActive())).m_252987_(rx, 118, 220, 18).m_253136_());
		}
	}

	private int wheelX() {
		// The 192-pixel wheel starts 190 left of center and ends 2 right of it, clear of the list
		// at center plus 45.
		return this.f_96543_ / 2 - 190;
	}

	private int rightX() {
		return this.f_96543_ / 2 + 45;
	}

	private List<Integer> filtered() {
		// Only ids that have a name are listed. After the stored filter, the trimmed, lowercased
		// query is matched against the name, the nickname or the decimal id, so "3" also finds 13
		// and 33.
		String q = search == null ? "" : search.m_94155_().trim().toLowerCase(Locale.ROOT);
		List<Integer> result = new ArrayList<>();
		for (Map.Entry<Integer, String> entry : names.entrySet()) {
			String nick = nicknames.getOrDefault(entry.getKey(), "");
			if (storedOnly && !stored.contains(entry.getKey()))
				continue;
			if (q.isEmpty() || entry.getValue().toLowerCase(Locale.ROOT).contains(q)
					|| nick.toLowerCase(Locale.ROOT).contains(q) || String.valueOf(entry.getKey()).contains(q))
				result.add(entry.getKey());
		}
		// The result is ordered by name, ignoring case, not by id.
		result.sort(Comparator.comparing(names::get, String.CASE_INSENSITIVE_ORDER));
		return result;
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float tick) {
		this.m_280273_(g);
		g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 22, 0xFFFFFF);
		if (view == View.PLAYLISTS) {
			g.m_280137_(this.f_96547_, "Choose a playlist", this.f_96543_ / 2, 43, 0xAAAAAA);
		} else {
			renderEditor(g, mouseX, mouseY);
		}
		if (status != null && !status.isBlank()) {
			// Messages starting with the three listed prefixes are drawn green and all others red.
			g.m_280137_(this.f_96547_, status, this.f_96543_ / 2, this.f_96544_ - 22,
					status.startsWith("Playlist") || status.startsWith("Core")
							|| status.startsWith("DNA stored") ? 0x55FF55 : 0xFF5555);
		}
		// Widgets are drawn last, on top of the wheel and the list.
		super.m_88315_(g, mouseX, mouseY, tick);
	}

	private void renderEditor(GuiGraphics g, int mx, int my) {
		int wx = wheelX();
		int wy = 70;
		g.m_280163_(WHEEL, wx, wy, 0, 0, 192, 192, 192, 192);
		if (selectedSlot < 0)
			g.m_280488_(this.f_96547_, "Select a wheel slot first.", wx, 40, 0xFFFF5555);
		g.m_280488_(this.f_96547_, "Playlist " + playlist + " · select a slot", wx, wy - 16, 0xFFFFFF);
		int cx = wx + 96;
		int cy = wy + 96;
		for (int i = 0; i < 10; i++) {
			// Slots sit 36 degrees apart on a radius of 82, starting at the top and going
			// clockwise on screen. The -16 and -10 center each 36x24 box on its point.
			double a = -Math.PI / 2 + i * Math.PI / 5.0;
			int x = cx + (int) (Math.cos(a) * 82) - 16;
			int y = cy + (int) (Math.sin(a) * 82) - 10;
			int id = slots[(playlist - 1) * 10 + i];
			g.m_280509_(x - 2, y - 2, x + 34, y + 22, selectedSlot == i ? 0xFF55FF55 : 0xC0000000);
			if (id > 0) {
				// Every playlist uses icons from the playlist_1 folder.
				g.m_280163_(new ResourceLocation("alienevo",
						"textures/gui/playlists/playlist_1/alien_" + id + ".png"), x, y, 0, 0, 16, 16, 16, 16);
				g.m_280488_(this.f_96547_, String.valueOf(i + 1), x + 19, y + 4, 0xFFFFFF);
			} else {
				g.m_280488_(this.f_96547_, (i + 1) + ": –", x + 3, y + 5, 0xBBBBBB);
			}
		}
		int rx = rightX();
		g.m_280488_(this.f_96547_, "Unlocked DNA in held Core", rx, 42, 0xFFFFFF);
		List<Integer> dna = filtered();
		int rows = 11;
		// Clamped on every frame because scrolling can push the offset past either end; with 15
		// entries and 11 rows it stays between 0 and 4.
		scrollOffset = Math.max(0, Math.min(scrollOffset, Math.max(0, dna.size() - rows)));
		for (int row = 0; row < Math.min(rows, dna.size() - scrollOffset); row++) {
			int y = 142 + row * 19;
			int id = dna.get(row + scrollOffset);
			boolean hover = mx >= rx && mx < rx + 220 && my >= y && my < y + 17;
			g.m_280509_(rx, y, rx + 220, y + 17, hover ? 0x80404040 : 0x60000000);
			g.m_280163_(new ResourceLocation("alienevo",
					"textures/gui/playlists/playlist_1/alien_" + id + ".png"), rx + 2, y + 1, 0, 0, 16, 16, 16, 16);
			String label = names.get(id);
			String nick = nicknames.getOrDefault(id, "");
			if (useNicknames && !nick.isBlank())
				label += " (" + nick + ")";
			if (stored.contains(id))
				label += " (stored)";
			g.m_280488_(this.f_96547_, label, rx + 21, y + 4,
					selectedSlot < 0 ? 0x777777 : 0xFFFFFF);
		}
		if (dna.size() > rows)
			g.m_280488_(this.f_96547_, "Scroll to browse " + dna.size() + " DNA entries", rx, 352, 0xAAAAAA);
	}

	@Override
	public boolean m_6375_(double mx, double my, int button) {
		if (view == View.EDITOR && button == 0) {
			double dx = mx - (wheelX() + 96);
			double dy = my - (70 + 96);
			double distance = Math.sqrt(dx * dx + dy * dy);
			// Only clicks in the ring from 55 to 110 pixels around the wheel center count as slot
			// clicks.
			if (distance >= 55 && distance <= 110) {
				// Map the click angle to one of the ten wheel slots, slot 1 at the top
				double a = Math.atan2(dy, dx) + Math.PI / 2;
				if (a < 0)
					a += Math.PI * 2;
				// Adding π/10 centers each 36-degree sector on its slot. A click straight right
				// gives a = π/2, and (π/2 + π/10)/(π/5) = 3, so slot index 3. The %10 folds angles
				// just short of a full turn back to slot 0.
				selectedSlot = (int) Math.floor((a + Math.PI / 10) / (Math.PI / 5)) % 10;
				return true;
			}
			int rx = rightX();
			if (selectedSlot >= 0 && mx >= rx && mx < rx + 220 && my >= 142) {
				// Rows are 19 pixels apart, so a click at y = 180 gives row 2. The check below
				// uses the same bound as drawing, with the offset from the last render.
				int row = ((int) my - 142) / 19;
				List<Integer> dna = filtered();
				if (row >= 0 && row < Math.min(11, dna.size() - scrollOffset)) {
					PlaylistConfigOverFixesMod.PACKET_HANDLER.sendToServer(new PlaylistPackets.MoveAlien(
							playlist, selectedSlot + 1, dna.get(row + scrollOffset)));
					return true;
				}
			}
		}
		return super.m_6375_(mx, my, button);
	}

	@Override
	public boolean m_6050_(double mx, double my, double delta) {
		if (view == View.EDITOR && mx >= rightX() && mx < rightX() + 220) {
			// A positive delta moves the list one row toward its start; the next render clamps the
			// offset.
			scrollOffset -= (int) Math.signum(delta);
			return true;
		}
		return super.m_6050_(mx, my, delta);
	}

	@Override
	public boolean m_7043_() {
		// Returning false keeps the game running while the screen is open.
		return false;
	}
}
