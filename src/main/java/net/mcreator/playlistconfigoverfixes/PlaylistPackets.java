/*
 * Runs the server side of a playlist manager for a held core item and defines the five network
 * messages it exchanges with the client. Opening records which hand holds the core, keyed by
 * player UUID, and sends an OpenManager snapshot. Each later client request finds the core again
 * through that recorded hand and edits its tag through CorePlaylistData. On success it writes the
 * stack back, backs it up and sends a fresh snapshot. register must run before any of these
 * messages is sent, and each decoder reads fields in the order its encoder writes them.
 */
package net.mcreator.playlistconfigoverfixes;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

public final class PlaylistPackets {
  private static final Logger LOGGER = LogUtils.getLogger();
  /**
   * Hand each player last opened the manager with, keyed by UUID; validCore and sync both read it,
   * and the next openFor for the same player overwrites the entry.
   */
  private static final Map<UUID, InteractionHand> OPEN_HANDS = new HashMap<>();

  private PlaylistPackets() {
  }

  /**
   * Pairs each message type with its encoder, decoder and handler; a message type must be
   * registered here before it can be sent or received.
   */
  public static void register() {
    PlaylistConfigOverFixesMod.addNetworkMessage(
        OpenManager.class,
        OpenManager::encode,
        OpenManager::decode,
        OpenManager::handle);
    PlaylistConfigOverFixesMod.addNetworkMessage(
        MoveAlien.class,
        MoveAlien::encode,
        MoveAlien::decode,
        MoveAlien::handle);
    PlaylistConfigOverFixesMod.addNetworkMessage(
        StoreAlien.class,
        StoreAlien::encode,
        StoreAlien::decode,
        StoreAlien::handle);
    PlaylistConfigOverFixesMod.addNetworkMessage(
        FillAllStored.class,
        FillAllStored::encode,
        FillAllStored::decode,
        FillAllStored::handle);
    PlaylistConfigOverFixesMod.addNetworkMessage(
        StoreAllActive.class,
        StoreAllActive::encode,
        StoreAllActive::decode,
        StoreAllActive::handle);
  }

  /**
   * Refuses to open unless the stack in the given hand has stored DNA, sending a snapshot with a
   * null core and an error status instead. Otherwise it ensures the core id on the tag and sets
   * the tag back on the stack so the change persists. It then remembers the hand so later requests
   * act on the same hand.
   */
  public static void openFor(ServerPlayer player, InteractionHand hand, String status) {
    ItemStack core = player.m_21120_(hand);
    CompoundTag tag = core.m_41783_();

    if (!CorePlaylistData.hasStoredDna(tag)) {
      sendSnapshot(player, null, "No valid Alien Evo Core with storedAllDNA is held.");
      return;
    }

    CorePlaylistData.ensureCoreId(tag);
    core.m_41751_(tag);
    OPEN_HANDS.put(player.m_20148_(), hand);
    sendSnapshot(player, tag, status);
  }

  /**
   * Builds the OpenManager view of a core tag, which may be null, plus the player's saved
   * nicknames, and sends it only to this player.
   */
  private static void sendSnapshot(ServerPlayer player, CompoundTag core, String status) {
    int[] slots = CorePlaylistData.slots(core);
    Map<Integer, String> names = new LinkedHashMap<>(CorePlaylistData.names(core));
    Set<Integer> stored = CorePlaylistData.storedIds(core);
    Map<Integer, String> nicknames = new LinkedHashMap<>();

    CompoundTag playerData = new CompoundTag();
    // Serializes the player's entity data to reach the KubeJSPersistentData compound. A missing
    // compound or key reads as empty, so the lookups below then return empty strings.
    player.m_20240_(playerData);
    CompoundTag persistent = playerData.m_128469_("KubeJSPersistentData");
    for (int id : names.keySet()) {
      String nickname = persistent.m_128461_("alienevo_" + id);
      // Blank values and values starting with species. are skipped, so only ids with some other
      // stored string get a nickname entry.
      if (!nickname.isBlank() && !nickname.startsWith("species.")) {
        nicknames.put(id, nickname);
      }
    }

    // Offers one playlist beyond those in use, capped at ten, so a new one can be started. For
    // example, 3 active gives 4, and 10 active stays 10.
    int playlists = Math.min(10, CorePlaylistData.activePlaylistCount(core) + 1);

    PlaylistConfigOverFixesMod.PACKET_HANDLER.send(
        PacketDistributor.PLAYER.with(() -> player),
        new OpenManager(slots, names, nicknames, stored, playlists, status));
  }

  /**
   * Returns the stack in the hand recorded by openFor. It returns the empty stack when no session
   * exists or that hand no longer holds a core with stored DNA, for example after the item was
   * swapped. Callers treat empty as an expired session.
   */
  private static ItemStack validCore(ServerPlayer player) {
    InteractionHand hand = OPEN_HANDS.get(player.m_20148_());
    if (hand == null) {
      return ItemStack.f_41583_;
    }

    ItemStack current = player.m_21120_(hand);
    return !current.m_41619_() && CorePlaylistData.hasStoredDna(current.m_41783_())
        ? current
        : ItemStack.f_41583_;
  }

  /**
   * Commits an edited core: puts the stack back in the recorded hand, stores the server-side
   * backup, marks the inventory changed and broadcasts menu changes so the client copy updates. It
   * then resends the snapshot with the new status.
   */
  private static void sync(ServerPlayer player, ItemStack core, String status) {
    InteractionHand hand = OPEN_HANDS.get(player.m_20148_());
    if (hand != null) {
      player.m_21008_(hand, core);
    }
    DnaTransferEvents.backupCoreOnPlayer(player, core);
    player.m_150109_().m_6596_();
    player.f_36095_.m_38946_();
    sendSnapshot(player, core.m_41783_(), status);
  }

  /**
   * Server-to-client snapshot. slots must hold exactly 100 ids, because the slot array is written
   * without a length and decode always reads 100.
   */
  public record OpenManager(
      int[] slots,
      Map<Integer, String> names,
      Map<Integer, String> nicknames,
      Set<Integer> stored,
      int playlistCount,
      String status) {

    static void encode(OpenManager packet, FriendlyByteBuf out) {
      for (int id : packet.slots) {
        out.m_130130_(id);
      }
      // Each collection after the slots is a count followed by its entries, with ids as var-ints
      // and strings capped at 128 chars. decode reads them in the same order with the same caps.
      out.m_130130_(packet.names.size());
      packet.names.forEach((id, name) -> {
        out.m_130130_(id);
        out.m_130072_(name, 128);
      });

      out.m_130130_(packet.nicknames.size());
      packet.nicknames.forEach((id, nickname) -> {
        out.m_130130_(id);
        out.m_130072_(nickname, 128);
      });

      out.m_130130_(packet.stored.size());
      packet.stored.forEach(out::m_130130_);
      out.m_130130_(packet.playlistCount);
      // A null status goes out as an empty string, so the decoded status is never null.
      out.m_130072_(packet.status == null ? "" : packet.status, 256);
    }

    static OpenManager decode(FriendlyByteBuf in) {
      int[] slots = new int[100];
      for (int slot = 0; slot < slots.length; slot++) {
        slots[slot] = in.m_130242_();
      }

      Map<Integer, String> names = new LinkedHashMap<>();
      Map<Integer, String> nicknames = new LinkedHashMap<>();
      Set<Integer> stored = new HashSet<>();
      for (int limit = in.m_130242_(); limit > 0; limit--) {
        names.put(in.m_130242_(), in.m_130136_(128));
      }
      for (int limit = in.m_130242_(); limit > 0; limit--) {
        nicknames.put(in.m_130242_(), in.m_130136_(128));
      }
      for (int limit = in.m_130242_(); limit > 0; limit--) {
        stored.add(in.m_130242_());
      }

      // Java evaluates arguments left to right, so playlistCount is read before status, matching
      // the encode order.
      return new OpenManager(slots, names, nicknames, stored, in.m_130242_(), in.m_130136_(256));
    }

    /**
     * enqueueWork defers the work to the main thread. DistExecutor runs the client handler only on
     * the physical client, so a server never loads ClientPacketHandlers.
     */
    static void handle(OpenManager packet, Supplier<NetworkEvent.Context> supplier) {
      NetworkEvent.Context context = supplier.get();
      context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
          Dist.CLIENT,
          () -> () -> ClientPacketHandlers.openManager(packet)));
      context.setPacketHandled(true);
    }
  }

  /**
   * Client request to put alienId into a 1-based playlist and slot.
   */
  public record MoveAlien(int playlist, int slot, int alienId) {
    static void encode(MoveAlien packet, FriendlyByteBuf buffer) {
      buffer.m_130130_(packet.playlist);
      buffer.m_130130_(packet.slot);
      buffer.m_130130_(packet.alienId);
    }

    static MoveAlien decode(FriendlyByteBuf buffer) {
      return new MoveAlien(buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_());
    }

    static void handle(MoveAlien packet, Supplier<NetworkEvent.Context> supplier) {
      NetworkEvent.Context context = supplier.get();
      context.enqueueWork(() -> {
        ServerPlayer player = context.getSender();
        if (player == null) {
          return;
        }

        ItemStack core = validCore(player);
        // Both indices must be 1 to 10 and the id positive. Any out-of-range value or an expired
        // session sends a null-core snapshot and changes nothing; for example, playlist 11 is
        // rejected before the tag is touched.
        if (packet.playlist < 1 || packet.playlist > 10
          || packet.slot < 1 || packet.slot > 10
          || packet.alienId <= 0 || core.m_41619_()) {
          sendSnapshot(player, null, "Invalid or expired playlist session.");
          return;
        }

        // swapInto edits the tag in place. On false nothing is synced, but the current tag is
        // still resent so the client view matches the core.
        if (!CorePlaylistData.swapInto(core.m_41783_(), packet.playlist, packet.slot, packet.alienId)) {
          sendSnapshot(player, core.m_41783_(), "DNA was not found in the held Core; nothing was saved.");
          return;
        }

        sync(player, core, "Playlist saved to the held Core.");
      });
      context.setPacketHandled(true);
    }
  }

  /**
   * Client request to move the DNA in one active slot into the core's stored pool.
   */
  public record StoreAlien(int playlist, int slot) {
    static void encode(StoreAlien packet, FriendlyByteBuf buffer) {
      buffer.m_130130_(packet.playlist);
      buffer.m_130130_(packet.slot);
    }

    static StoreAlien decode(FriendlyByteBuf buffer) {
      return new StoreAlien(buffer.m_130242_(), buffer.m_130242_());
    }

    static void handle(StoreAlien packet, Supplier<NetworkEvent.Context> supplier) {
      NetworkEvent.Context context = supplier.get();
      context.enqueueWork(() -> {
        ServerPlayer player = context.getSender();
        if (player == null) {
          return;
        }

        ItemStack core = validCore(player);
        if (packet.playlist < 1 || packet.playlist > 10
          || packet.slot < 1 || packet.slot > 10
          || core.m_41619_()) {
          sendSnapshot(player, null, "Invalid or expired playlist session.");
          return;
        }

        // The before and after counts only feed the diagnostic log line; whether the store
        // happened is decided by storeFrom's result.
        int beforeParked = CorePlaylistData.storedDnaCount(core.m_41783_());
        if (!CorePlaylistData.storeFrom(core.m_41783_(), packet.playlist, packet.slot)) {
          sendSnapshot(player, core.m_41783_(), "Select a filled active wheel slot to store its DNA.");
          return;
        }
        int afterParked = CorePlaylistData.storedDnaCount(core.m_41783_());
        LOGGER.info(
            "[Playlist Manager diagnostics] store committed: player={}, playlist={}, slot={}, parkedDna={}->{}",
            player.m_36316_().getName(),
            packet.playlist,
            packet.slot,
            beforeParked,
            afterParked);
        sync(player, core, "DNA stored on this Core (not assigned to a playlist).");
      });
      context.setPacketHandled(true);
    }
  }

  /**
   * Message with no fields: encode writes nothing and decode ignores the buffer.
   */
  public record FillAllStored() {
    static void encode(FillAllStored packet, FriendlyByteBuf buffer) {
    }

    static FillAllStored decode(FriendlyByteBuf buffer) {
      return new FillAllStored();
    }

    static void handle(FillAllStored packet, Supplier<NetworkEvent.Context> supplier) {
      NetworkEvent.Context context = supplier.get();
      context.enqueueWork(() -> {
        ServerPlayer player = context.getSender();
        if (player == null) {
          return;
        }

        ItemStack core = validCore(player);
        if (core.m_41619_()) {
          sendSnapshot(player, null, "Invalid or expired playlist session.");
          return;
        }

        // moved is the count returned by fillAllStoredDna. sync runs even when it is 0, resending
        // the snapshot with the fallback status; with 3, the status reads "Added 3 stored DNA
        // entries to empty playlist slots."
        int moved = CorePlaylistData.fillAllStoredDna(core.m_41783_());
        sync(player, core, moved > 0
            ? "Added " + moved + " stored DNA entries to empty playlist slots."
            : "No stored DNA or empty playlist slots were available.");
      });
      context.setPacketHandled(true);
    }
  }

  public record StoreAllActive() {
    static void encode(StoreAllActive packet, FriendlyByteBuf buffer) {
    }

    static StoreAllActive decode(FriendlyByteBuf buffer) {
      return new StoreAllActive();
    }

    static void handle(StoreAllActive packet, Supplier<NetworkEvent.Context> supplier) {
      NetworkEvent.Context context = supplier.get();
      context.enqueueWork(() -> {
        ServerPlayer player = context.getSender();
        if (player == null) {
          return;
        }

        ItemStack core = validCore(player);
        if (core.m_41619_()) {
          sendSnapshot(player, null, "Invalid or expired playlist session.");
          return;
        }

        // Counterpart of FillAllStored: storeAllActiveDna moves active entries into storage, and
        // its count picks the status the same way.
        int moved = CorePlaylistData.storeAllActiveDna(core.m_41783_());
        sync(player, core, moved > 0
            ? "Stored " + moved + " active DNA entries on this Core."
            : "No active DNA was available to store.");
      });
      context.setPacketHandled(true);
    }
  }
}
