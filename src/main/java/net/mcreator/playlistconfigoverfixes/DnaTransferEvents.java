/*
 * Handles server-side right-click and player-tick events for Alien Evo omnitrix items. When both
 * hands hold supported omnitrixes, alien DNA entries are copied from the other-hand stack into the
 * main-hand stack, and a chat summary is sent. When a Core is paired with an omnitrix, the Core's
 * playlist manager data is backed up to the player's persistent data and mirrored into
 * PlaylistManagerSavedData. That data is written back onto the omnitrix once its stored DNA
 * changes. At the end of each player tick, generated Cores in the inventory are compared with the
 * previous tick; one that changed and matches the active backup gets a short window of per-tick
 * restores. All per-player state lives in static maps keyed by player UUID.
 */
package net.mcreator.playlistconfigoverfixes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Never instantiated; every handler and helper is static and reached only through the Forge event
 * bus registration below.
 */
@Mod.EventBusSubscriber(modid = "omnitrix_playlist_manager", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DnaTransferEvents {
   private static final String DNA = "storedAllDNA";
   private static final String PLAYER_BACKUPS = "playlistManagerCoreBackups";
   private static final String ACTIVE_BACKUP = "playlistManagerActiveCoreBackup";
   private static final String BACKUP_DNA = "storedAllDNA";
   private static final String BACKUP_MANAGER_DATA = "managerData";
   private static final String MANAGER_BRIDGE = "playlistManagerData";
   /**
    * Length of the generated-Core restore window, in ticks.
    */
   private static final int GENERATED_CORE_RESTORE_TICKS = 20;
   private static final Logger LOGGER = LogUtils.getLogger();
   /**
    * Holds at most one pending omnitrix restore per player. captureCoreData fills it, and
    * restorePending drains it after a DNA change or after the counter runs out. A second capture
    * before that replaces the first.
    */
   private static final Map<UUID, PendingCoreData> PENDING_CORE_DATA = new HashMap<>();
   /**
    * Remembers the last logged manager-data string for each player and backup key, so a backup
    * rewrite is logged only when the key's data actually changed.
    */
   private static final Map<UUID, Map<String, String>> LAST_BACKUP_LOG_SIGNATURES = new HashMap<>();
   /**
    * Maps each player to slot labels such as "inventory:3", each paired with the tag string seen
    * on the previous tick. A label missing from the map counts as changed, so on a player's first
    * tick every generated Core is examined.
    */
   private static final Map<UUID, Map<String, String>> LAST_CORE_SNAPSHOTS = new HashMap<>();
   /**
    * Holds the positive alienevo.alien_ slot values as they stood at the end of the previous tick.
    * These are compared against a changed Core's DNA before this tick's values replace them.
    */
   private static final Map<UUID, CompoundTag> LAST_ACTIVE_SLOT_SNAPSHOTS = new HashMap<>();
   /**
    * Holds at most one armed generated-Core restore per player. Arming a second slot while one is
    * armed disarms both.
    */
   private static final Map<UUID, PendingGeneratedCoreRestore> PENDING_GENERATED_CORE_RESTORES = new HashMap<>();

   private DnaTransferEvents() {
   }

   /**
    * Runs on the main-hand event only, so each two-handed click is processed once.
    */
   @SubscribeEvent(
      priority = EventPriority.HIGHEST
   )
   public static void transferDna(PlayerInteractEvent.RightClickItem event) {
      if (!event.getLevel().f_46443_) {
         if (event.getHand() == InteractionHand.MAIN_HAND) {
            Player player = event.getEntity();
            ItemStack target = event.getItemStack();
            ItemStack source = player.m_21206_();
            if (isSupportedOmnitrix(target) && isSupportedOmnitrix(source)) {
               // Computed from item ids, so it is unaffected by the transfer. For example, target
               // path "omniverse_omnitrix" with source "prototype_omnitrix" cancels the event with
               // SUCCESS. Every other pairing still transfers but lets the event continue.
               boolean exclusivePrototypeToCompleted = isCompleted(target) && isPrototype(source);
               TransferResult result = transfer(target, source, player);
               if (result == null) {
                  return;
               }

               // Sent whenever transfer returns a result, including "Added 0 new aliens!" when
               // every source id already exists in the target.
               player.m_5661_(result.message(source, target), false);
               if (exclusivePrototypeToCompleted) {
                  event.setCanceled(true);
                  event.setCancellationResult(InteractionResult.SUCCESS);
               }
            }
         }
      }
   }

   @SubscribeEvent(
      priority = EventPriority.HIGHEST
   )
   public static void captureCoreData(PlayerInteractEvent.RightClickItem event) {
      if (!event.getLevel().f_46443_) {
         if (event.getHand() == InteractionHand.MAIN_HAND) {
            Player player = event.getEntity();
            ItemStack main = event.getItemStack();
            ItemStack off = player.m_21206_();
            // The main hand is checked first. If both hands hold cores, the other stack is a core,
            // which isSupportedOmnitrix rejects because its path contains "core", so nothing is
            // captured.
            ItemStack core = isCore(main) ? main : (isCore(off) ? off : ItemStack.f_41583_);
            ItemStack omnitrix = core == main ? off : (core == off ? main : ItemStack.f_41583_);
            if (!core.m_41619_() && isSupportedOmnitrix(omnitrix)) {
               // Assign a stable coreId (if missing) before taking the manager data backup.
               CorePlaylistData.ensureCoreId(core.m_41783_());
               CompoundTag backup = CorePlaylistData.managerDataBackup(core.m_41783_());
               // Also records the persistent backup entry and active key, which
               // detectAndRestoreGeneratedCore reads on later ticks.
               backupCoreOnPlayer(player, core);
               // Stores the hand that does not hold the Core, the omnitrix DNA before the use, and
               // the manager backup. The 100 counts restorePending calls, not ticks: the LOWEST
               // handler of this same click spends one, and each end-of-tick spends one.
               PENDING_CORE_DATA.put(
                  player.m_20148_(),
                  new PendingCoreData(
                     core == main ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND,
                     omnitrix.m_41783_() == null ? "" : omnitrix.m_41783_().m_128461_(DNA),
                     backup,
                     100
                  )
               );
            }
         }
      }
   }

   /**
    * Uses LOWEST with receiveCanceled so it runs after the other handlers of this click, even when
    * transferDna cancelled the event.
    */
   @SubscribeEvent(
      priority = EventPriority.LOWEST,
      receiveCanceled = true
   )
   public static void restoreCoreData(PlayerInteractEvent.RightClickItem event) {
      if (!event.getLevel().f_46443_) {
         restorePending(event.getEntity());
      }
   }

   @SubscribeEvent
   public static void restoreCoreDataTick(TickEvent.PlayerTickEvent event) {
      if (!event.player.m_9236_().f_46443_) {
         if (event.phase == TickEvent.Phase.END) {
            // Generated-Core detection runs before the click-based pending restore on each
            // end-phase tick.
            detectAndRestoreGeneratedCore(event.player);
            restorePending(event.player);
         }
      }
   }

   /**
    * Restores only once the omnitrix in the recorded hand shows DNA different from beforeDna. For
    * example, beforeDna "" followed by any non-empty DNA triggers the restore. Otherwise the
    * counter is decremented and the entry is dropped at zero.
    */
   private static void restorePending(Player player) {
      PendingCoreData pending = PENDING_CORE_DATA.get(player.m_20148_());
      if (pending != null) {
         ItemStack target = player.m_21120_(pending.targetHand);
         CompoundTag tag = target.m_41783_();
         // A hand that now holds something unsupported, a tagless stack, or unchanged DNA all fall
         // through to the countdown.
         if (isSupportedOmnitrix(target) && tag != null && !tag.m_128461_(DNA).equals(pending.beforeDna)) {
            CorePlaylistData.restoreManagerData(tag, pending.managerData);
            // The modified tag is passed back to the stack before the pending entry is removed, so
            // the restore happens at most once per capture.
            target.m_41751_(tag);
            PENDING_CORE_DATA.remove(player.m_20148_());
         } else {
            if (--pending.ticksRemaining <= 0) {
               PENDING_CORE_DATA.remove(player.m_20148_());
            }
         }
      }
   }

   /**
    * Needs a Core stack with a tag. The entry is skipped when DNA, the coreId key, or the manager
    * data is blank, so an empty Core never overwrites an existing backup.
    */
   public static void backupCoreOnPlayer(Player player, ItemStack core) {
      if (player != null && core != null && core.m_41783_() != null) {
         String dna = core.m_41783_().m_128461_(DNA);
         String key = CorePlaylistData.ensureCoreId(core.m_41783_());
         CompoundTag manager = CorePlaylistData.managerDataBackup(core.m_41783_());
         if (!dna.isBlank() && !key.isBlank() && !manager.m_128456_()) {
            CompoundTag playerData = kubeJsPersistentData(player);
            // 10 is the NBT compound type id. A missing or differently typed entry starts a fresh
            // backups compound.
            CompoundTag backups = playerData.m_128425_(PLAYER_BACKUPS, 10)
               ? playerData.m_128469_(PLAYER_BACKUPS)
               : new CompoundTag();
            CompoundTag entry = new CompoundTag();
            entry.m_128359_(BACKUP_DNA, dna);
            entry.m_128365_(BACKUP_MANAGER_DATA, manager.m_6426_());
            // The coreId is the key, so re-backing up the same Core overwrites its entry while
            // different Cores accumulate side by side.
            backups.m_128365_(key, entry);
            playerData.m_128365_(PLAYER_BACKUPS, backups);
            // The active key and the bridge string always describe the most recently backed up
            // Core. detectAndRestoreGeneratedCore compares against both.
            playerData.m_128359_(ACTIVE_BACKUP, key);
            playerData.m_128359_(MANAGER_BRIDGE, manager.toString());
            // Mirrors only the backups, active key and bridge into server saved data, which is the
            // fallback read by transport.
            persistTransport(player, playerData);
            String signature = manager.toString();
            Map<String, String> playerSignatures = LAST_BACKUP_LOG_SIGNATURES.computeIfAbsent(player.m_20148_(), ignored -> new HashMap<>());
            // put returns the previous signature, or null the first time, so the first backup of
            // each key is always logged.
            String lastLogged = playerSignatures.put(key, signature);
            if (!signature.equals(lastLogged)) {
               LOGGER.info("[Playlist Manager diagnostics] backup created/updated: player={}, key={}, parkedDna={}, activeKey={}, persistentKeys={}",
                  player.m_36316_().getName(), key, CorePlaylistData.parkedDnaCount(manager), playerData.m_128461_(ACTIVE_BACKUP), playerData.m_128431_());
            }
         }
      }
   }

   /**
    * Compares the player's Core snapshots between ticks. When a supported generated Core appears or changes and
    * differs from the active backup, schedules a short restore window.
    */
   private static void detectAndRestoreGeneratedCore(Player player) {
      Map<String, ItemStack> cores = locatedGeneratedCores(player);
      Map<String, String> previous = LAST_CORE_SNAPSHOTS.getOrDefault(player.m_20148_(), Map.of());
      Map<String, String> current = new HashMap<>();
      CompoundTag playerData = kubeJsPersistentData(player);
      // Prefers the persistent data when it already holds backups and an active key. Otherwise it
      // reads the saved-data copy. Writes during migration still go to playerData.
      CompoundTag transport = transport(player, playerData);
      CompoundTag backups = transport.m_128425_(PLAYER_BACKUPS, 10) ? transport.m_128469_(PLAYER_BACKUPS) : new CompoundTag();
      String activeKey = transport.m_128461_(ACTIVE_BACKUP);
      // With no active key, the entry is empty. In that case no candidate can have a stable
      // identity, so nothing is migrated or armed.
      CompoundTag activeEntry = activeKey.isBlank() ? new CompoundTag() : backups.m_128469_(activeKey);
      // Reads the previous tick's snapshot, because this tick's slot values are recorded only at
      // the end of this method.
      CompoundTag activeSlotsBeforeGeneration = LAST_ACTIVE_SLOT_SNAPSHOTS.getOrDefault(player.m_20148_(), new CompoundTag());
      boolean bridgeMatchesActiveBackup = activeEntry.m_128425_(BACKUP_MANAGER_DATA, 10)
         && transport.m_128461_(MANAGER_BRIDGE).equals(activeEntry.m_128469_(BACKUP_MANAGER_DATA).toString());
      // Falls back to 0 when the active entry has no manager compound.
      int backupParkedDna = activeEntry.m_128425_(BACKUP_MANAGER_DATA, 10) ? CorePlaylistData.parkedDnaCount(activeEntry.m_128469_(BACKUP_MANAGER_DATA)) : 0;
      for (Entry<String, ItemStack> located : cores.entrySet()) {
         ItemStack core = located.getValue();
         CompoundTag tag = core.m_41783_();
         // Compares whole tag strings, so any tag change marks the slot as a candidate. A tagless
         // stack is recorded as "<no-nbt>".
         String snapshot = tag == null ? "<no-nbt>" : tag.toString();
         current.put(located.getKey(), snapshot);
         if (!snapshot.equals(previous.get(located.getKey()))) {
            // The substitute compound is local only. It lets the checks below read default values
            // and is not attached to the stack.
            if (tag == null) {
               tag = new CompoundTag();
            }

            boolean hasManager = CorePlaylistData.hasManagerData(tag);
            CompoundTag currentManagerData = CorePlaylistData.managerDataBackup(tag);
            int currentParkedDna = CorePlaylistData.parkedDnaCount(currentManagerData);
            boolean hasStableBackupIdentity = activeEntry.m_128425_(BACKUP_MANAGER_DATA, 10) && CorePlaylistData.hasCoreId(activeEntry.m_128469_(BACKUP_MANAGER_DATA));
            // Each positive alienId at playlist P, slot S in the Core's DNA must equal the
            // previous tick's alienevo.alien_P_S value.
            boolean activeSlotsMatch = matchesActivePersistentSlots(tag.m_128461_(DNA), activeSlotsBeforeGeneration);
            // Covers a Core whose backup parked DNA while both the backup's active DNA and the
            // Core's DNA parse to objects with no positive alienId.
            boolean emptyCoreRoundTrip = backupParkedDna > 0 && hasNoActiveDna(activeEntry.m_128461_(BACKUP_DNA)) && hasNoActiveDna(tag.m_128461_(DNA));
            boolean provenanceMatches = activeSlotsMatch || emptyCoreRoundTrip;
            // A backup without a coreId is only migrated when the bridge data matches it exactly.
            if (!hasStableBackupIdentity
               && provenanceMatches
               && bridgeMatchesActiveBackup
               && activeEntry.m_128425_(BACKUP_MANAGER_DATA, 10)) {
               // Asks CorePlaylistData to add a coreId to the legacy manager data. The entry is
               // then moved under that id, and the active key and bridge are updated and
               // persisted.
               CompoundTag migratedManager = activeEntry.m_128469_(BACKUP_MANAGER_DATA);
               String migratedKey = CorePlaylistData.ensureManagerCoreId(migratedManager);
               if (!migratedKey.isBlank()) {
                  CompoundTag migratedEntry = activeEntry.m_6426_();
                  migratedEntry.m_128365_(BACKUP_MANAGER_DATA, migratedManager.m_6426_());
                  backups.m_128473_(activeKey);
                  backups.m_128365_(migratedKey, migratedEntry);
                  playerData.m_128365_(PLAYER_BACKUPS, backups);
                  playerData.m_128359_(ACTIVE_BACKUP, migratedKey);
                  playerData.m_128359_(MANAGER_BRIDGE, migratedManager.toString());
                  persistTransport(player, playerData);
                  // The locals are refreshed so this same candidate can be evaluated and armed
                  // against the migrated entry within this iteration.
                  activeKey = migratedKey;
                  activeEntry = migratedEntry;
                  bridgeMatchesActiveBackup = true;
                  backupParkedDna = CorePlaylistData.parkedDnaCount(migratedManager);
                  hasStableBackupIdentity = true;
                  LOGGER.info("[Playlist Manager diagnostics] migrated legacy active backup to coreId: player={}, coreId={}, parkedDna={}",
                     player.m_36316_().getName(), migratedKey, backupParkedDna);
               }
            }

            // A restore is needed only when the backup has a coreId and the Core's current manager
            // data differs from it.
            boolean needsRestore = hasStableBackupIdentity && !currentManagerData.equals(activeEntry.m_128469_(BACKUP_MANAGER_DATA));
            LOGGER.info(
               "[Playlist Manager diagnostics] generated-Core candidate: player={}, slot={}, item={}, nbtKeys={}, hasStoredAllDNA={}, hasManagerData={}, parkedDna={}/{}, needsRestore={}, activeSlotsMatch={}, bridgeMatchesActiveBackup={}, selectedBackupKey={}, selectedPath={}",
               player.m_36316_().getName(),
               located.getKey(),
               BuiltInRegistries.f_257033_.m_7981_(core.m_41720_()),
               tag.m_128431_(),
               tag.m_128425_(DNA, 8),
               hasManager,
               currentParkedDna,
               backupParkedDna,
               needsRestore,
               activeSlotsMatch,
               bridgeMatchesActiveBackup,
               activeKey,
               "playlistManagerCoreBackups." + activeKey + ".managerData"
            );
            // Both conditions must hold: the backup identity is stable and the provenance matches
            // the previous tick's slots or the empty-Core case.
            if (needsRestore && provenanceMatches && hasStableBackupIdentity) {
               PendingGeneratedCoreRestore existing = PENDING_GENERATED_CORE_RESTORES.get(player.m_20148_());
               // If the same slot is already armed, its countdown is left unchanged. A different
               // eligible slot disarms the existing restore and skips this one. For example, with
               // inventory:3 armed, an eligible inventory:5 leaves nothing armed.
               if (existing == null || !existing.inventorySlot.equals(located.getKey())) {
                  if (existing != null) {
                     LOGGER.warn(
                        "[Playlist Manager diagnostics] generated-Core restore not armed: more than one new eligible Core was seen for player={}",
                        player.m_36316_().getName()
                     );
                     PENDING_GENERATED_CORE_RESTORES.remove(player.m_20148_());
                     continue;
                  }

                  PENDING_GENERATED_CORE_RESTORES.put(
                     player.m_20148_(), new PendingGeneratedCoreRestore(located.getKey(), activeKey, GENERATED_CORE_RESTORE_TICKS)
                  );
               }
            }
         }
      }

      // Snapshots are stored after the loop so the next tick compares against this tick's state.
      LAST_CORE_SNAPSHOTS.put(player.m_20148_(), current);
      LAST_ACTIVE_SLOT_SNAPSHOTS.put(player.m_20148_(), activeSlotSnapshot(playerData));
      // Runs every tick with the current Cores and the possibly migrated backups, whether or not
      // anything was armed this tick.
      restoreGeneratedCore(player, cores, backups);
   }

   /**
    * Runs one attempt per tick for the armed slot. The slot is re-read each time; if no generated
    * Core remains there, the window stops.
    */
   private static void restoreGeneratedCore(Player player, Map<String, ItemStack> cores, CompoundTag backups) {
      PendingGeneratedCoreRestore pending = PENDING_GENERATED_CORE_RESTORES.get(player.m_20148_());
      if (pending != null) {
         ItemStack core = cores.get(pending.inventorySlot);
         if (core == null) {
            LOGGER.warn(
               "[Playlist Manager diagnostics] generated-Core restore stopped: tracked Core left {} for player={}",
               pending.inventorySlot,
               player.m_36316_().getName()
            );
            PENDING_GENERATED_CORE_RESTORES.remove(player.m_20148_());
         } else {
            CompoundTag tag = core.m_41784_();
            CompoundTag entry = backups.m_128469_(pending.backupKey);
            // An entry without manager data yields an empty expected compound. In that case
            // needsRestore stays false and the window just counts down.
            CompoundTag expectedManagerData = entry.m_128425_(BACKUP_MANAGER_DATA, 10) ? entry.m_128469_(BACKUP_MANAGER_DATA) : new CompoundTag();
            int expectedParkedDna = CorePlaylistData.parkedDnaCount(expectedManagerData);
            CompoundTag actualManagerData = CorePlaylistData.managerDataBackup(tag);
            int actualParkedDna = CorePlaylistData.parkedDnaCount(actualManagerData);
            boolean needsRestore = !expectedManagerData.m_128456_() && !actualManagerData.equals(expectedManagerData);
            // A mismatch after an earlier tick saw the data in place means something changed it in
            // between. This is logged before restoring again.
            if (pending.observedPersisted && needsRestore) {
               LOGGER.warn(
                  "[Playlist Manager diagnostics] later tick overwrote or truncated playlistManagerData: player={}, backupKey={}, parkedDna={}/{}, attemptsLeft={}",
                  new Object[]{player.m_36316_().getName(), pending.backupKey, actualParkedDna, expectedParkedDna, pending.ticksRemaining}
               );
            }

            if (needsRestore && entry.m_128425_(BACKUP_MANAGER_DATA, 10)) {
               LOGGER.info(
                  "[Playlist Manager diagnostics] restore called: player={}, item={}, backupKey={}, parkedDna={}, attemptsLeft={}",
                  player.m_36316_().getName(),
                  BuiltInRegistries.f_257033_.m_7981_(core.m_41720_()),
                  pending.backupKey,
                  CorePlaylistData.parkedDnaCount(entry.m_128469_(BACKUP_MANAGER_DATA)),
                  pending.ticksRemaining
               );
               // The backup DNA is filled in only when the Core has none, so DNA already on the
               // Core is kept.
               if (tag.m_128461_(DNA).isBlank() && entry.m_128425_(BACKUP_DNA, 8)) {
                  tag.m_128359_(DNA, entry.m_128461_(BACKUP_DNA));
               }

               CorePlaylistData.restoreManagerData(tag, entry.m_128469_(BACKUP_MANAGER_DATA));
               core.m_41751_(tag);
               // Counts as persisted when the Core now parks at least as many DNA entries as the
               // backup. For example, 4 parked against an expected 4 is true.
               boolean persisted = CorePlaylistData.parkedDnaCount(CorePlaylistData.managerDataBackup(core.m_41783_())) >= expectedParkedDna;
               pending.observedPersisted = persisted;
               LOGGER.info("[Playlist Manager diagnostics] restore setTag result: player={}, persisted={}, parkedDna={}/{}, nbtKeys={}",
                  player.m_36316_().getName(), persisted,
                  CorePlaylistData.parkedDnaCount(CorePlaylistData.managerDataBackup(core.m_41783_())),
                  expectedParkedDna, core.m_41783_() == null ? Set.of() : core.m_41783_().m_128431_()
               );
            } else if (!needsRestore) {
               // Matching data also counts as observed, so a later overwrite within the window
               // triggers the warning above.
               pending.observedPersisted = true;
            }

            // The counter starts at GENERATED_CORE_RESTORE_TICKS and drops once per call,
            // including the call on the tick the restore was armed.
            if (--pending.ticksRemaining <= 0) {
               LOGGER.info(
                  "[Playlist Manager diagnostics] generated-Core restore window completed: player={}, finalParkedDna={}/{}",
                  new Object[]{player.m_36316_().getName(), CorePlaylistData.parkedDnaCount(CorePlaylistData.managerDataBackup(core.m_41783_())), expectedParkedDna}
               );
               PENDING_GENERATED_CORE_RESTORES.remove(player.m_20148_());
            }
         }
      }
   }

   /**
    * Returns entries in scan order, and detectAndRestoreGeneratedCore's candidate loop follows
    * that order.
    */
   private static Map<String, ItemStack> locatedGeneratedCores(Player player) {
      Map<String, ItemStack> result = new LinkedHashMap<>();
      int index = 0;
      for (ItemStack stack : player.m_150109_().f_35974_) {
         if (isGeneratedAlienEvoCore(stack)) {
            result.put("inventory:" + index, stack);
         }

         // The index advances for every stack, matching or not, so each label records the position
         // within its list.
         index++;
      }

      index = 0;
      for (ItemStack stack : player.m_150109_().f_35975_) {
         if (isGeneratedAlienEvoCore(stack)) {
            result.put("armor:" + index, stack);
         }

         index++;
      }

      index = 0;
      for (ItemStack stack : player.m_150109_().f_35976_) {
         if (isGeneratedAlienEvoCore(stack)) {
            result.put("offhand:" + index, stack);
         }

         index++;
      }

      return result;
   }

   /**
    * Only the alienevo namespace and these four paths count. Unlike isCore, "aeo" items and other
    * paths containing "core" are excluded.
    */
   private static boolean isGeneratedAlienEvoCore(ItemStack stack) {
      if (stack.m_41619_()) {
         return false;
      } else {
         ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
         if (id != null && id.m_135827_().equals("alienevo")) {
            switch (id.m_135815_()) {
               case "prototype_core":
               case "recal_core":
               case "ult_core":
               case "omniverse_core":
                  return true;
               default:
                  return false;
            }
         } else {
            return false;
         }
      }
   }

   /**
    * For example, DNA {"1":{"2":{"alienId":7}}} requires snapshot key "alienevo.alien_1_2" to hold
    * 7. Entries with no positive id are ignored, and unparseable DNA gives false.
    */
   private static boolean matchesActivePersistentSlots(String storedDna, CompoundTag playerData) {
      JsonObject root = parse(storedDna);
      if (root == null) {
         return false;
      } else {
         int entries = 0;

         for (Entry<String, JsonElement> playlist : root.entrySet()) {
            if (playlist.getValue().isJsonObject()) {
               for (Entry<String, JsonElement> slot : playlist.getValue().getAsJsonObject().entrySet()) {
                  int id = alienId(slot.getValue().isJsonObject() ? slot.getValue().getAsJsonObject() : null);
                  if (id > 0) {
                     entries++;
                     int persisted = playerData.m_128451_("alienevo.alien_" + playlist.getKey() + "_" + slot.getKey());
                     if (persisted != id) {
                        return false;
                     }
                  }
               }
            }
         }

         // DNA with no positive ids gives false, so an empty Core never matches by slots alone.
         return entries > 0;
      }
   }

   private static boolean hasNoActiveDna(String storedDna) {
      JsonObject root = parse(storedDna);
      // An empty or non-object string parses to null and gives false. Only a readable object
      // without any positive alienId gives true.
      return root != null && ids(root).isEmpty();
   }

   /**
    * Copies only the positive alienevo.alien_ integers, so zeroed slots are absent from the
    * snapshot.
    */
   private static CompoundTag activeSlotSnapshot(CompoundTag playerData) {
      CompoundTag result = new CompoundTag();

      for (String key : playerData.m_128431_()) {
         if (key.startsWith("alienevo.alien_") && playerData.m_128451_(key) > 0) {
            result.m_128405_(key, playerData.m_128451_(key));
         }
      }

      return result;
   }

   private static CompoundTag transport(Player player, CompoundTag kubeData) {
      // 10 and 8 are the NBT compound and string type ids. When both keys are present, the live
      // persistent compound itself is returned.
      if (kubeData.m_128425_(PLAYER_BACKUPS, 10) && kubeData.m_128425_(ACTIVE_BACKUP, 8)) {
         return kubeData;
      } else {
         // With no server available, the persistent data is used even when it lacks the keys.
         return player.m_20194_() == null ? kubeData : PlaylistManagerSavedData.get(player.m_20194_().m_129783_()).get(player.m_20148_());
      }
   }

   /**
    * Does nothing without a server. Missing strings are written as read, and the backups compound
    * is copied only when present.
    */
   private static void persistTransport(Player player, CompoundTag kubeData) {
      if (player.m_20194_() != null) {
         CompoundTag copy = new CompoundTag();
         if (kubeData.m_128425_(PLAYER_BACKUPS, 10)) {
            copy.m_128365_(PLAYER_BACKUPS, kubeData.m_128469_(PLAYER_BACKUPS).m_6426_());
         }

         copy.m_128359_(ACTIVE_BACKUP, kubeData.m_128461_(ACTIVE_BACKUP));
         copy.m_128359_(MANAGER_BRIDGE, kubeData.m_128461_(MANAGER_BRIDGE));
         PlaylistManagerSavedData.get(player.m_20194_().m_129783_()).put(player.m_20148_(), copy);
      }
   }

   /**
    * Makes sure the item's tag carries a core id.
    */
   public static void restoreBackupForItem(Player player, ItemStack stack) {
      // Null, empty, or tagless stacks are ignored.
      if (player != null && stack != null && !stack.m_41619_() && stack.m_41783_() != null) {
         CorePlaylistData.ensureCoreId(stack.m_41783_());
      }
   }

   private static CompoundTag kubeJsPersistentData(Player player) {
      // KubeJS may be absent, so its persistent data is looked up reflectively with Forge's data as fallback.
      try {
         // If the method exists but returns something other than a CompoundTag, the interface
         // lookup is skipped and Forge's data is used.
         Object value = player.getClass().getMethod("kjs$getPersistentData").invoke(player);
         if (value instanceof CompoundTag tag) {
            return tag;
         }
      } catch (ReflectiveOperationException ignored) {
         try {
            Class<?> type = Class.forName("dev.latvian.mods.kubejs.core.WithPersistentData");
            if (type.isInstance(player)) {
               Object value = type.getMethod("kjs$getPersistentData").invoke(player);
               if (value instanceof CompoundTag tag) {
                  return tag;
               }
            }
         } catch (ReflectiveOperationException ignoredAgain) {
         }
      }

      return player.getPersistentData();
   }

   /**
    * Returns error results when a tag or the DNA key is missing, or when either DNA string is not
    * a JSON object. Otherwise it lists the species added and whether the target filled up.
    */
   private static TransferResult transfer(ItemStack target, ItemStack source, Player player) {
      CompoundTag targetTag = target.m_41783_();
      CompoundTag sourceTag = source.m_41783_();
      if (targetTag != null && sourceTag != null && targetTag.m_128441_(DNA) && sourceTag.m_128441_(DNA)) {
         JsonObject targetRoot = parse(targetTag.m_128461_(DNA));
         JsonObject sourceRoot = parse(sourceTag.m_128461_(DNA));
         if (targetRoot != null && sourceRoot != null) {
            boolean completed = isCompleted(target);
            Set<Integer> existing = ids(targetRoot);
            List<String> transferred = new ArrayList<>();
            boolean full = false;

            // Source entries are walked playlist by playlist and then slot by slot, so earlier
            // playlists are copied first when space runs out.
            for (JsonObject dna : entries(sourceRoot)) {
               int original = alienId(dna);
               // The id is converted for the target. For example, source 32 into a completed
               // target becomes 501, and 501 into any other target becomes 32.
               int id = forTarget(original, completed);
               // The mapped id is added to the existing set after each copy, so duplicates within
               // the source are copied only once.
               if (original > 0 && !existing.contains(id)) {
                  Slot slot = nextFreeSlot(targetRoot);
                  if (slot == null) {
                     full = true;
                     // Stops at the first entry without a free slot. Later new entries are not
                     // attempted, and full marks the result.
                     break;
                  }

                  JsonObject copy = dna.deepCopy();
                  copy.addProperty("alienId", id);
                  slot.list.add(Integer.toString(slot.slot), copy);
                  existing.add(id);
                  String species = copy.has("alienName") ? copy.get("alienName").getAsString() : AlienCatalog.fallbackName(id);
                  String nickname = nickname(player, id, original);
                  // Labels read "Species (Nickname)" when a nickname exists, otherwise just the
                  // species.
                  transferred.add(nickname.isBlank() ? species : species + " (" + nickname + ")");
               }
            }

            // The tag is rewritten only when something was added. Empty playlists that
            // nextFreeSlot created on an unchanged root are discarded.
            if (!transferred.isEmpty()) {
               targetTag.m_128359_(DNA, targetRoot.toString());
               target.m_41751_(targetTag);
            }

            return new TransferResult(transferred, full, null);
         } else {
            return TransferResult.error("[Alien Transfer] DNA data could not be read.");
         }
      } else {
         return TransferResult.error("[Alien Transfer] DNA data is missing in one or both Omnitrixes.");
      }
   }

   private static boolean isSupportedOmnitrix(ItemStack stack) {
      if (stack.m_41619_()) {
         return false;
      } else {
         ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
         if (id != null && (id.m_135827_().equals("alienevo") || id.m_135827_().equals("aeo"))) {
            String path = id.m_135815_();
            // For example, "recal_omnitrix" qualifies while "ult_core" does not, because any path
            // containing "core" is excluded.
            return !path.contains("core") && (path.contains("omnitrix") || path.contains("ultimatrix"));
         } else {
            return false;
         }
      }
   }

   private static boolean isCore(ItemStack stack) {
      if (stack.m_41619_()) {
         return false;
      } else {
         ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
         // Accepts both namespaces and any path containing "core", which is wider than
         // isGeneratedAlienEvoCore.
         return id != null && (id.m_135827_().equals("alienevo") || id.m_135827_().equals("aeo")) && id.m_135815_().contains("core");
      }
   }

   private static boolean isPrototype(ItemStack stack) {
      return path(stack).contains("prototype");
   }

   private static boolean isCompleted(ItemStack stack) {
      String path = path(stack);
      return path.contains("omniverse") || path.contains("completed");
   }

   private static String path(ItemStack stack) {
      ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
      return id == null ? "" : id.m_135815_();
   }

   private static String name(ItemStack stack) {
      String p = path(stack);
      if (p.contains("prototype")) {
         return "Prototype Omnitrix";
      } else if (p.contains("recal")) {
         return "Recalibrated Omnitrix";
      } else {
         // The checks run in order: prototype, then recal, then ultimatrix or an "ult_" prefix,
         // then the completed or plain Omnitrix names.
         return !p.contains("ultimatrix") && !p.startsWith("ult_") ? (isCompleted(stack) ? "Completed Omnitrix" : "Omnitrix") : "Ultimatrix";
      }
   }

   private static String nickname(Player player, int targetId, int sourceId) {
      CompoundTag playerData = new CompoundTag();
      // The player is serialized into a fresh compound on every call, so the nickname is read from
      // the KubeJSPersistentData section of that output.
      player.m_20240_(playerData);
      CompoundTag persistent = playerData.m_128469_("KubeJSPersistentData");
      String value = persistent.m_128461_("alienevo_" + targetId);
      // For example, target 501 with a blank nickname and source 32 saved as "Blaze" yields
      // "Blaze". Values starting with "species." are treated as no nickname.
      if ((value.isBlank() || value.startsWith("species.")) && sourceId != targetId) {
         value = persistent.m_128461_("alienevo_" + sourceId);
      }

      return !value.isBlank() && !value.startsWith("species.") ? value : "";
   }

   /**
    * Any parse failure, or a JSON value that is not an object, yields null.
    */
   private static JsonObject parse(String value) {
      try {
         JsonElement parsed = JsonParser.parseString(value);
         return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
      } catch (RuntimeException ignored) {
         return null;
      }
   }

   private static Set<Integer> ids(JsonObject root) {
      Set<Integer> ids = new HashSet<>();

      for (JsonObject entry : entries(root)) {
         int id = alienId(entry);
         if (id > 0) {
            ids.add(id);
         }
      }

      return ids;
   }

   /**
    * Expects two levels, playlist object to slot object. Non-object values at either level are
    * skipped.
    */
   private static List<JsonObject> entries(JsonObject root) {
      List<JsonObject> values = new ArrayList<>();

      for (Entry<String, JsonElement> playlist : root.entrySet()) {
         if (playlist.getValue().isJsonObject()) {
            for (Entry<String, JsonElement> entry : playlist.getValue().getAsJsonObject().entrySet()) {
               if (entry.getValue().isJsonObject()) {
                  values.add(entry.getValue().getAsJsonObject());
               }
            }
         }
      }

      return values;
   }

   /**
    * A missing key or a non-numeric value yields 0. For example, "alienId":"abc" fails getAsInt
    * and returns 0, which callers treat as no alien.
    */
   private static int alienId(JsonObject entry) {
      try {
         return entry.has("alienId") ? entry.get("alienId").getAsInt() : 0;
      } catch (RuntimeException ignored) {
         return 0;
      }
   }

   private static int forTarget(int id, boolean completed) {
      // Only three pairs are mapped, 32 and 501, 10 and 502, 35 and 503. All other ids pass
      // through unchanged in both directions.
      int base = id == 501 ? 32 : (id == 502 ? 10 : (id == 503 ? 35 : id));
      return completed ? (base == 32 ? 501 : (base == 10 ? 502 : (base == 35 ? 503 : base))) : base;
   }

   /**
    * Scans playlists "1" to "10" and slots "1" to "10", 100 places in all, and returns the first
    * free one. A missing or non-object playlist is replaced by an empty one in root while
    * scanning.
    */
   private static Slot nextFreeSlot(JsonObject root) {
      for (int p = 1; p <= 10; p++) {
         JsonElement raw = root.get(Integer.toString(p));
         JsonObject list = raw != null && raw.isJsonObject() ? raw.getAsJsonObject() : new JsonObject();
         if (raw == null || !raw.isJsonObject()) {
            root.add(Integer.toString(p), list);
         }

         for (int s = 1; s <= 10; s++) {
            if (!list.has(Integer.toString(s))) {
               return new Slot(list, s);
            }
         }
      }

      return null;
   }

   /**
    * Pairs the playlist object to fill with the slot number used as its key.
    */
   private record Slot(JsonObject list, int slot) {
   }

   // Tracks one generated Core while its restore window remains open.
   private static final class PendingGeneratedCoreRestore {
      private final String inventorySlot;
      private final String backupKey;
      private int ticksRemaining;
      /**
       * Set once a tick finds the data in place, or once a restore reaches the expected parked
       * count. After that, a mismatch is logged as an overwrite.
       */
      private boolean observedPersisted;

      private PendingGeneratedCoreRestore(String inventorySlot, String backupKey, int ticksRemaining) {
         this.inventorySlot = inventorySlot;
         this.backupKey = backupKey;
         this.ticksRemaining = ticksRemaining;
      }
   }

   /**
    * Holds the state captured on the click for restorePending. managerData is the Core backup to
    * write onto the omnitrix.
    */
   private static final class PendingCoreData {
      private final InteractionHand targetHand;
      private final String beforeDna;
      private final CompoundTag managerData;
      private int ticksRemaining;

      private PendingCoreData(InteractionHand targetHand, String beforeDna, CompoundTag managerData, int ticksRemaining) {
         this.targetHand = targetHand;
         this.beforeDna = beforeDna;
         this.managerData = managerData;
         this.ticksRemaining = ticksRemaining;
      }
   }

   /**
    * A non-null error yields a plain message. Otherwise the summary names the source and target
    * omnitrix and counts the added aliens.
    */
   private record TransferResult(List<String> transferred, boolean full, String error) {
      static TransferResult error(String message) {
         return new TransferResult(List.of(), false, message);
      }

      Component message(ItemStack source, ItemStack target) {
         if (this.error != null) {
            return Component.m_237113_(this.error);
         } else {
            String suffix = this.full ? " Target storage is full." : "";
            MutableComponent result = Component.m_237113_(
               "§a[Alien Transfer: " + name(source) + " --> " + name(target) + "] Added " + this.transferred.size()
                  + " new aliens!" + suffix
            );
            if (!this.transferred.isEmpty()) {
               // Each transferred label goes on its own bulleted line in the hover text, attached
               // only when at least one alien was added.
               String details = "Transferred DNA:\n" + String.join("\n", this.transferred.stream().map(value -> "• " + value).toList());
               result.m_6270_(Style.f_131099_.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(details))));
            }

            return result;
         }
      }
   }
}
