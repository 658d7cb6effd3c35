/*
 * Implements operator commands for an Omnitrix playlist mod: auto-adding client-known DNA to a
 * held core's playlists, maxing alien skill trees, and skipping recalibration. Auto-add is a round
 * trip: requestClientCatalog checks the held core, records the hand in PENDING_CLIENT_CATALOGS and
 * sends RequestClientCatalog; the client answers with SubmitClientCatalog, whose handler calls
 * applyClientCatalog. maxSkills scans palladium/powers JSON for skill-tree powers, runs unlock
 * commands, marks buyable abilities as bought through reflection on the Palladium power classes,
 * and maxes skill scoreboards. It also sets a persistent player flag that keeps maxSkillTreeOnTick
 * marking abilities on every server tick afterwards.
 */
package net.mcreator.playlistconfigoverfixes;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "omnitrix_playlist_manager", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AlienAutoAddCommand {
	/**
	 * Captures the objective name from any "scoreboard objectives add <name>" text found in a
	 * power JSON file, e.g. "scoreboard objectives add Foo.xp dummy" yields "Foo.xp".
	 */
	private static final Pattern SCOREBOARD_OBJECTIVE = Pattern.compile("scoreboard\\s+objectives\\s+add\\s+([A-Za-z0-9._-]+)");
	/**
	 * Links a catalog request to its later client reply: keyed by player UUID, valued by the hand
	 * holding the core. A second request before the reply overwrites the stored hand.
	 */
	private static final Map<UUID, InteractionHand> PENDING_CLIENT_CATALOGS = new HashMap<>();
	/**
	 * Key of the persistent boolean that maxSkills sets and maxSkillTreeOnTick checks every tick;
	 * no code here sets it back to false.
	 */
	private static final String SKILL_HOOK_ENABLED = "playlistManagerSkillHookEnabled";
	private static final Logger LOGGER = LogUtils.getLogger();

	private AlienAutoAddCommand() {
	}

	/**
	 * Both message types must be registered so that the request sent in requestClientCatalog and
	 * the client's reply can be handled.
	 */
	public static void registerNetwork() {
		PlaylistConfigOverFixesMod.addNetworkMessage(RequestClientCatalog.class, RequestClientCatalog::encode, RequestClientCatalog::decode, RequestClientCatalog::handle);
		PlaylistConfigOverFixesMod.addNetworkMessage(SubmitClientCatalog.class, SubmitClientCatalog::encode, SubmitClientCatalog::decode, SubmitClientCatalog::handle);
	}

	@SubscribeEvent
	public static void register(RegisterCommandsEvent event) {
		CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
		dispatcher.register(Commands.m_82127_("playlistmanagerskillsmaxall")
				.requires(source -> source.m_6761_(2))
				.executes(AlienAutoAddCommand::maxSkills));
		dispatcher.register(Commands.m_82127_("playlistmanager").requires(source -> source.m_6761_(2))
				.then(Commands.m_82127_("alien").then(Commands.m_82127_("auto").then(Commands.m_82127_("add").then(Commands.m_82127_("all").executes(AlienAutoAddCommand::requestClientCatalog))))));
		dispatcher.register(Commands.m_82127_("alienautoadd").requires(source -> source.m_6761_(2))
				.then(Commands.m_82127_("all").executes(AlienAutoAddCommand::requestClientCatalog)));
		dispatcher.register(Commands.m_82127_("alienautoaddall").requires(source -> source.m_6761_(2))
				.executes(AlienAutoAddCommand::requestClientCatalog));
		dispatcher.register(Commands.m_82127_("playlistmanagerskiprecall").requires(source -> source.m_6761_(2))
				.executes(AlienAutoAddCommand::skipRecall));
		dispatcher.register(Commands.m_82127_("skiprecall").requires(source -> source.m_6761_(2))
				.executes(AlienAutoAddCommand::skipRecall));
		dispatcher.register(Commands.m_82127_("playlistmanager").requires(source -> source.m_6761_(2))
				.then(Commands.m_82127_("skip").then(Commands.m_82127_("recall").executes(AlienAutoAddCommand::skipRecall))));
	}

	private static int requestClientCatalog(CommandContext<CommandSourceStack> context) {
		ServerPlayer player;
		try {
			// Throws when the command source is not a player; the catch turns that into an error
			// message and a 0 result.
			player = context.getSource().m_81375_();
		} catch (Exception ignored) {
			context.getSource().m_81352_(Component.m_237113_("This command must be run by a player holding an Alien Evo Core."));
			return 0;
		}

		InteractionHand hand = heldCoreHand(player);
		ItemStack core = hand == null ? ItemStack.f_41583_ : player.m_21120_(hand);
		if (core.m_41619_()) {
			context.getSource().m_81352_(Component.m_237113_("Hold an Alien Evo/AEO Core with valid stored DNA in either hand."));
			return 0;
		}
		// The backup is restored before the DNA check, so a core whose tag lost its DNA can still
		// pass if a backup supplies it.
		DnaTransferEvents.restoreBackupForItem(player, core);
		if (!CorePlaylistData.hasStoredDna(core.m_41783_())) {
			context.getSource().m_81352_(Component.m_237113_("The held Core has invalid or missing Alien Evo storedAllDNA data."));
			return 0;
		}
		// The hand is recorded before the packet goes out, so the reply always finds its entry.
		PENDING_CLIENT_CATALOGS.put(player.m_20148_(), hand);
		PlaylistConfigOverFixesMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new RequestClientCatalog());
		player.m_5661_(Component.m_237113_("Reading the available Alien Evo DNA catalog from your client…"), false);
		return 1;
	}


	/**
	 * Returns the first hand, main hand before off hand, whose item id has namespace "alienevo" or
	 * "aeo" and a path containing "core"; null when neither hand matches.
	 */
	private static InteractionHand heldCoreHand(ServerPlayer player) {
		for (InteractionHand hand : InteractionHand.values()) {
			ItemStack stack = player.m_21120_(hand);
			ResourceLocation id = stack.m_41619_() ? null : BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
			if (id != null && (id.m_135827_().equals("alienevo") || id.m_135827_().equals("aeo")) && id.m_135815_().contains("core")) {
				return hand;
			}
		}
		return null;
	}

	private static int maxSkills(CommandContext<CommandSourceStack> context) {
		ServerPlayer player;
		try {
			player = context.getSource().m_81375_();
		} catch (Exception ignored) {
			context.getSource().m_81352_(Component.m_237113_("This command must be run by a player."));
			return 0;
		}
		Commands commandsRoot = player.f_8924_.m_129892_();
		// Without a registered "ability" root command the unlock commands below could not run, so
		// the command stops here.
		if (commandsRoot.m_82094_().getRoot().getChild("ability") == null) {
			context.getSource().m_81352_(Component.m_237113_("Palladium's /ability command is not available."));
			return 0;
		}
		// Unlock commands and their completions run through a copy of the caller's source with
		// level 4, so they do not depend on the caller's own level.
		CommandSourceStack admin = context.getSource().m_81325_(4).m_81324_();
		CommandDispatcher<CommandSourceStack> dispatcher = player.f_8924_.m_129892_().m_82094_();
		// An empty set means no matching skill-tree JSON was found, so neither the command route
		// nor the reflection route has anything to target.
		Set<ResourceLocation> skillPowers = findSkillTreePowers(player);
		if (skillPowers.isEmpty()) {
			context.getSource().m_81352_(Component.m_237113_("Keine AlienEvo/AEO-Skillbaum-Powers in den geladenen Datapacks gefunden."));
			return 0;
		}
		// Asks the dispatcher for completions after "ability unlock <name> " to get the power ids
		// it accepts, then keeps only those in skillPowers.
		List<String> powers = commandSuggestions(dispatcher, admin, "ability unlock " + player.m_36316_().getName() + " ").stream()
				.filter(id -> skillPowers.contains(ResourceLocation.m_135820_(id))).toList();
		int commands = 0;
		for (String power : powers) {
			// For each kept power, a second completion round lists its ability ids, and one unlock
			// command is run per ability.
			for (String ability : commandSuggestions(dispatcher, admin, "ability unlock " + player.m_36316_().getName() + " " + power + " ")) {
				// Math.max keeps a negative command result from reducing the count.
				commands += Math.max(0, player.f_8924_.m_129892_().m_230957_(admin, "ability unlock " + player.m_36316_().getName() + " " + power + " " + ability));
			}
		}
		SkillUnlockReport report = unlockInactiveAlienEvoPowers(player, skillPowers);
		// The tick hook is enabled before the empty-result check below, so it stays on even when
		// the command then reports failure.
		player.getPersistentData().m_128379_(SKILL_HOOK_ENABLED, true);
		int storedAbilities = report.boughtAbilities;
		// Fails only when both the command route and the reflection route found nothing.
		if (powers.isEmpty() && storedAbilities < 1) {
			context.getSource().m_81352_(Component.m_237113_("No Alien Evo/Palladium ability data could be found for this player."));
			return 0;
		}
		// Max the two shared skill-point counters, creating them if missing.
		for (String objective : List.of("AlienEvo.PrototypeSkillP", "AEO.CompletedSkillP")) {
			player.f_8924_.m_129896_().m_83471_(player.m_6302_(), player.f_8924_.m_129896_().m_83477_(objective) == null
					? player.f_8924_.m_129896_().m_83436_(objective, ObjectiveCriteria.f_83588_, Component.m_237113_(objective), ObjectiveCriteria.RenderType.INTEGER)
					: player.f_8924_.m_129896_().m_83477_(objective)).m_83402_(100_000);
		}
		// Only the progress objectives declared by the matched skill-tree powers are touched.
		int alienObjectives = maxAlienSkillObjectives(player, skillPowers);
		int repairedRenderControls = repairKnownRenderControlObjectives(player);
		// A reflection failure replaces the bought-count text, since that count is then
		// incomplete.
		String storedMessage = report.failed
				? " (Palladium-Reflexion fehlgeschlagen; Aktivierungs-Hook bleibt aktiv)"
				: " and marked " + storedAbilities + " stored Alien Evo ability entries as bought";
		if (alienObjectives > 0) storedMessage += "; maxed " + alienObjectives + " alien-specific scoreboards";
		player.m_5661_(Component.m_237113_("Skill-Diagnostik: " + skillPowers.size()
				+ " passende Powers, " + report.boughtAbilities
				+ " kaufbare Abilities, " + report.nbtWrites
				+ " NBT-Schreibvorgänge, " + alienObjectives
				+ " Objectives, " + repairedRenderControls + " Renderwerte repariert."), false);
		player.m_5661_(Component.m_237113_("Powers: "
				+ String.join(", ", skillPowers.stream().map(ResourceLocation::toString).sorted().toList())), false);
		for (String failure : report.failures) {
			player.m_5661_(Component.m_237113_("Reflexionsfehler: " + failure), false);
		}
		LOGGER.info(
				"[Playlist Manager diagnostics] skills-max player={}, matchingPowers={}, buyableAbilities={}, nbtWrites={}, perPowerWrites={}, objectives={}, powers={}, reflectionFailures={}",
				player.m_36316_().getName(), skillPowers.size(), report.boughtAbilities,
				report.nbtWrites, report.writes, alienObjectives, skillPowers, report.failures);
		player.m_5661_(Component.m_237113_("Unlocked " + commands + " active buyable abilities" + storedMessage + "."), false);
		// Sums abilities unlocked by command and entries marked bought through reflection.
		return commands + Math.max(0, storedAbilities);
	}


	/**
	 * Reads the player's whole power NBT once, rebuilds each registered skill-tree power through
	 * unlockPowerData with its previous tag, and loads the edited NBT back in one fromNBT call. A
	 * failure for one power is logged in the report and the loop goes on; a failure outside the
	 * loop returns before anything is written back.
	 */
	private static SkillUnlockReport unlockInactiveAlienEvoPowers(ServerPlayer player, Set<ResourceLocation> skillPowers) {
		SkillUnlockReport report = new SkillUnlockReport();
		try {
			Class<?> managerClass = Class.forName("net.threetag.palladium.power.PowerManager");
			Object optionalHandler = managerClass.getMethod("getPowerHandler", LivingEntity.class).invoke(null, player);
			// The pattern match also rejects a result that is not an Optional at all.
			if (!(optionalHandler instanceof Optional<?> optional) || optional.isEmpty()) {
				report.failures.add("PowerHandler ist nicht verfügbar");
				report.failed = true;
				return report;
			}
			Object handler = optional.get();
			CompoundTag data = (CompoundTag) handler.getClass().getMethod("toNBT").invoke(handler);
			Object manager = managerClass.getMethod("getInstance", boolean.class).invoke(null, true);
			Collection<?> powers = (Collection<?>) manager.getClass().getMethod("getPowers").invoke(manager);
			int changed = 0;
			for (Object power : powers) {
				ResourceLocation id = (ResourceLocation) power.getClass().getMethod("getId").invoke(power);
				if (!skillPowers.contains(id)) continue;
				String key = id.toString();
				// Tag type 10 is the NBT compound type; powers with no compound stored yet get
				// null and start from a fresh holder.
				CompoundTag previous = data.m_128425_(key, 10) ? data.m_128469_(key) : null;
				try {
					CompoundTag powerData = unlockPowerData(player, power, previous);
					// Null means no three-parameter holder constructor exists; the power is
					// reported but does not set failed.
					if (powerData == null) {
						report.failures.add(id + ": Holder konnte nicht erstellt werden");
						continue;
					}
					int buyables = countBoughtAbilities(powerData);
					changed += buyables;
					data.m_128365_(key, powerData);
					report.nbtWrites++;
					report.writes.add(id + "=" + buyables);
				} catch (ReflectiveOperationException error) {
					report.failed = true;
					report.failures.add(id + ": " + error.getClass().getSimpleName() + ": " + error.getMessage());
				}
			}
			// Writing back happens only after every power has been processed.
			handler.getClass().getMethod("fromNBT", CompoundTag.class).invoke(handler, data);
			report.boughtAbilities = changed;
			return report;
		} catch (ReflectiveOperationException | LinkageError error) {
			report.failed = true;
			report.failures.add(error.getClass().getSimpleName() + ": " + error.getMessage());
			return report;
		}
	}


	private static boolean isAlienEvoPowerId(String raw) {
		ResourceLocation id = ResourceLocation.m_135820_(raw);
		// The null check covers raw strings the parser rejects, which yield false.
		return id != null && isAlienEvoPower(id);
	}

	private static boolean isAlienEvoPower(ResourceLocation id) {
		// Only the namespace is compared against this fixed list; the path is ignored.
		return switch (id.m_135827_()) {
			case "alienevo", "alienevo_aliens", "aeo", "aeo_aliens", "omni_evo", "omni_evo_aliens", "omni_evo_ultimates", "omni_extras",
					"aliens_reworked", "chromastone", "chromastone_addon", "bhmod", "ae_primus", "mypowers", "chrono_machina",
					"florauna_addon", "omniverse_time_pack_aliens", "aeroflame", "anur", "gastronausean_pack", "gax_classic_aliens",
					"minecraft_mobs_pack", "nosedeenian_aliens", "sanspack_aliens", "spidermonkey", "stretchakln" -> true;
			default -> false;
		};
	}

	/**
	 * Re-reads each matching power's JSON and sets every skill-progress objective it declares to
	 * 100_000 for the player, creating objectives that are missing. Every regex match is counted,
	 * so an objective declared twice counts twice.
	 */
	private static int maxAlienSkillObjectives(ServerPlayer player, Set<ResourceLocation> skillPowers) {
		int touched = 0;
		try {
			Map<ResourceLocation, Resource> files = player.f_8924_.m_177941_()
					.m_214159_("palladium/powers", id -> id.m_135815_().endsWith(".json"));
			for (var entry : files.entrySet()) {
				ResourceLocation powerId = powerIdFromResource(entry.getKey());
				if (powerId == null || !skillPowers.contains(powerId)) continue;
				String json;
				try (InputStream stream = entry.getValue().m_215507_()) {
					json = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
				}
				Matcher matcher = SCOREBOARD_OBJECTIVE.matcher(json);
				while (matcher.find()) {
					String name = matcher.group(1);
					if (!isSkillProgressObjective(name)) continue;
					ServerScoreboard scoreboard = player.f_8924_.m_129896_();
					Objective objective = scoreboard.m_83477_(name);
					if (objective == null) {
						objective = scoreboard.m_83436_(name, ObjectiveCriteria.f_83588_, Component.m_237113_(name), ObjectiveCriteria.RenderType.INTEGER);
					}
					scoreboard.m_83471_(player.m_6302_(), objective).m_83402_(100_000);
					touched++;
				}
			}
		} catch (Exception ignored) {
		}
		return touched;
	}

	private static boolean isSkillProgressObjective(String name) {
		// Suffixes are compared case-insensitively, e.g. "Foo.SkillPoint" matches ".skillpoint",
		// while the two shared counter names must match exactly.
		String lower = name.toLowerCase(Locale.ROOT);
		return lower.endsWith(".skillpoint") || lower.endsWith(".xp") || lower.endsWith(".level")
				|| name.equals("AlienEvo.PrototypeSkillP") || name.equals("AEO.CompletedSkillP");
	}


	/**
	 * Only a "afomni.CloakToggle" score above 1 counts as invalid: a score of 3 is reset to 0 and
	 * 1 is returned, while 0 or 1 is left as is.
	 */
	private static int repairKnownRenderControlObjectives(ServerPlayer player) {
		ServerScoreboard scoreboard = player.f_8924_.m_129896_();
		Objective objective = scoreboard.m_83477_("afomni.CloakToggle");
		if (objective == null) return 0;
		var score = scoreboard.m_83471_(player.m_6302_(), objective);
		if (score.m_83400_() <= 1) return 0;
		score.m_83402_(0);
		LOGGER.info("[Playlist Manager diagnostics] reset invalid Big Chill render control for player={}",
				player.m_36316_().getName());
		return 1;
	}

	@SubscribeEvent
	public static void repairBigChillRenderControlOnLogin(PlayerEvent.PlayerLoggedInEvent event) {
		// Running the repair at every login fixes the value even for players who never run the
		// skill command.
		if (event.getEntity() instanceof ServerPlayer player) repairKnownRenderControlObjectives(player);
	}


	/**
	 * Builds a holder for one power, loads the previous tag so existing state is kept, sets
	 * "bought" on every ability whose configuration is buyable, and serializes it again. Returns
	 * null when no holder constructor fits.
	 */
	private static CompoundTag unlockPowerData(ServerPlayer player, Object power, CompoundTag previous) throws ReflectiveOperationException {
		Class<?> holderClass = Class.forName("net.threetag.palladium.power.DefaultPowerHolder");
		Class<?> validatorClass = Class.forName("net.threetag.palladium.power.IPowerValidator");
		Field alwaysActive = validatorClass.getField("ALWAYS_ACTIVE");
		Constructor<?> constructor = null;
		// Takes the first public constructor with three parameters; its order is assumed to be
		// (entity, power, validator).
		for (Constructor<?> candidate : holderClass.getConstructors()) {
			if (candidate.getParameterCount() == 3) {
				constructor = candidate;
				break;
			}
		}
		if (constructor == null) return null;
		Object holder = constructor.newInstance(player, power, alwaysActive.get(null));
		if (previous != null) {
			// Without this, the serialized tag would contain only fresh state and overwrite the
			// player's earlier progress for this power.
			holderClass.getMethod("fromNBT", CompoundTag.class).invoke(holder, previous);
		}
		Map<?, ?> abilities = (Map<?, ?>) holderClass.getMethod("getAbilities").invoke(holder);
		for (Object ability : abilities.values()) {
			Object configuration = ability.getClass().getMethod("getConfiguration").invoke(ability);
			boolean buyable = (Boolean) configuration.getClass().getMethod("isBuyable").invoke(configuration);
			if (buyable) {
				ability.getClass().getMethod("setUniquePropertyByName", String.class, Object.class).invoke(ability, "bought", Boolean.TRUE);
			}
		}
		Method toNbt = holderClass.getMethod("toNBT", boolean.class);
		return (CompoundTag) toNbt.invoke(holder, true);
	}

	/**
	 * Counts child compounds whose "bought" flag is true, skipping the "_EnergyBars" key; e.g.
	 * three ability compounds with two marked bought give 2.
	 */
	private static int countBoughtAbilities(CompoundTag powerData) {
		int count = 0;
		for (String abilityId : powerData.m_128431_()) {
			if (!abilityId.equals("_EnergyBars") && powerData.m_128425_(abilityId, 10)
					&& powerData.m_128469_(abilityId).m_128471_("bought")) {
				count++;
			}
		}
		return count;
	}

	@SubscribeEvent
	public static void maxSkillTreeOnTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_
				|| !(event.player instanceof ServerPlayer player)
				|| !player.getPersistentData().m_128471_(SKILL_HOOK_ENABLED)) return;

		Set<ResourceLocation> skillPowers = findSkillTreePowers(player);
		if (skillPowers.isEmpty()) return;
		try {
			Class<?> managerClass = Class.forName("net.threetag.palladium.power.PowerManager");
			Object optionalHandler = managerClass.getMethod("getPowerHandler", LivingEntity.class).invoke(null, player);
			if (!(optionalHandler instanceof Optional<?> optional) || optional.isEmpty()) return;
			Object handler = optional.get();
			Map<?, ?> holders = (Map<?, ?>) handler.getClass().getMethod("getPowerHolders").invoke(handler);
			int changed = 0;
			for (var entry : holders.entrySet()) {
				if (entry.getKey() instanceof ResourceLocation id && skillPowers.contains(id)) {
					changed += markActiveBuyableAbilities(entry.getValue());
				}
			}
			// toNBT is called only when at least one ability reported a change.
			if (changed > 0) {
				handler.getClass().getMethod("toNBT").invoke(handler);
			}
		} catch (ReflectiveOperationException | LinkageError error) {
			LOGGER.warn("[Playlist Manager diagnostics] skills-max activation hook reflection failure: {}", error.toString());
		}
	}

	/**
	 * An ability is counted only when it is buyable and the property setter itself returns true.
	 */
	private static int markActiveBuyableAbilities(Object holder) throws ReflectiveOperationException {
		Map<?, ?> abilities = (Map<?, ?>) holder.getClass().getMethod("getAbilities").invoke(holder);
		int changed = 0;
		for (Object ability : abilities.values()) {
			Object configuration = ability.getClass().getMethod("getConfiguration").invoke(ability);
			if ((Boolean) configuration.getClass().getMethod("isBuyable").invoke(configuration) &&
					(Boolean) ability.getClass().getMethod("setUniquePropertyByName", String.class, Object.class).invoke(ability, "bought", Boolean.TRUE)) {
				changed++;
			}
		}
		return changed;
	}

	/**
	 * Collects power ids whose namespace is on the alien list, whose file path has no
	 * "/not_aliens/" segment, and whose JSON text contains "palladium:scoreboard_score_buyable". A
	 * scan error is logged and the ids found so far are returned.
	 */
	private static Set<ResourceLocation> findSkillTreePowers(ServerPlayer player) {
		Set<ResourceLocation> result = new HashSet<>();
		try {
			for (var entry : player.f_8924_.m_177941_().m_214159_("palladium/powers", id -> id.m_135815_().endsWith(".json")).entrySet()) {
				ResourceLocation id = powerIdFromResource(entry.getKey());
				if (id == null || !isAlienEvoPower(id) || entry.getKey().m_135815_().contains("/not_aliens/")) continue;
				try (InputStream stream = entry.getValue().m_215507_()) {
					String json = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
					if (json.contains("palladium:scoreboard_score_buyable")) result.add(id);
				}
			}
		} catch (Exception error) {
			LOGGER.warn("[Playlist Manager diagnostics] unable to scan AlienEvo skill-tree resources: {}", error.toString());
		}
		return result;
	}

	private static ResourceLocation powerIdFromResource(ResourceLocation resource) {
		// Turns a resource path into a power id, e.g. "alienevo:palladium/powers/foo/bar.json"
		// becomes "alienevo:foo/bar"; any path without that prefix and suffix gives null.
		String path = resource.m_135815_();
		String prefix = "palladium/powers/";
		if (!path.startsWith(prefix) || !path.endsWith(".json")) return null;
		return new ResourceLocation(resource.m_135827_(), path.substring(prefix.length(), path.length() - ".json".length()));
	}

	/**
	 * Collects results of the reflection pass: boughtAbilities is the sum of bought flags,
	 * nbtWrites the number of powers written, writes holds "id=count" pairs, and failures the
	 * error texts shown and logged by maxSkills.
	 */
	private static final class SkillUnlockReport {
		int boughtAbilities;
		int nbtWrites;
		boolean failed;
		final List<String> failures = new ArrayList<>();
		final List<String> writes = new ArrayList<>();
	}

	private static int skipRecall(CommandContext<CommandSourceStack> context) {
		ServerPlayer player;
		try {
			player = context.getSource().m_81375_();
		} catch (Exception ignored) {
			context.getSource().m_81352_(Component.m_237113_("This command must be run by the player recalibrating the Omnitrix."));
			return 0;
		}
		ServerScoreboard scoreboard = player.f_8924_.m_129896_();
		// All three timer objectives are created when missing and set to 2 for the player.
		for (String objectiveName : List.of("Recaling.Timer", "Recaling.Timer_Extra", "Recaling.Timer_Extra_Extra")) {
			Objective objective = scoreboard.m_83477_(objectiveName);
			if (objective == null) {
				objective = scoreboard.m_83436_(objectiveName, ObjectiveCriteria.f_83588_,
						Component.m_237113_(objectiveName), ObjectiveCriteria.RenderType.INTEGER);
			}
			scoreboard.m_83471_(player.m_6302_(), objective).m_83402_(2);
		}
		player.m_5661_(Component.m_237113_("Recalibration skip armed: AlienEvo will finish it on the next tick."), false);
		return 1;
	}

	/**
	 * Parses the partial input and blocks on the completion future to return the suggestion texts;
	 * any runtime error gives an empty list, so callers simply run no commands.
	 */
	private static List<String> commandSuggestions(CommandDispatcher<CommandSourceStack> dispatcher, CommandSourceStack source, String input) {
		try {
			return dispatcher.getCompletionSuggestions(dispatcher.parse(input, source)).join().getList().stream().map(suggestion -> suggestion.getText()).toList();
		} catch (RuntimeException ignored) {
			return List.of();
		}
	}

	/**
	 * Carries no data; it only tells the client to send its catalog back.
	 */
	public record RequestClientCatalog() {
		static void encode(RequestClientCatalog ignored, FriendlyByteBuf out) {}
		static RequestClientCatalog decode(FriendlyByteBuf in) { return new RequestClientCatalog(); }
		static void handle(RequestClientCatalog ignored, Supplier<NetworkEvent.Context> supplier) {
			NetworkEvent.Context context = supplier.get();
			// The catalog code runs only on a client distribution, on the main thread through
			// enqueueWork.
			context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientPacketHandlers::sendClientCatalog));
			context.setPacketHandled(true);
		}
	}

	/**
	 * Carries the DNA ids the client reports, written as a count followed by each id as a var-int.
	 */
	public record SubmitClientCatalog(List<Integer> ids) {
		static void encode(SubmitClientCatalog packet, FriendlyByteBuf out) {
			out.m_130130_(packet.ids.size());
			for (int id : packet.ids) out.m_130130_(id);
		}

		static SubmitClientCatalog decode(FriendlyByteBuf in) {
			// At most 2048 ids are read, e.g. a count of 5000 yields only the first 2048 ids.
			int size = Math.min(in.m_130242_(), 2048);
			List<Integer> ids = new ArrayList<>();
			for (int i = 0; i < size; i++) ids.add(in.m_130242_());
			return new SubmitClientCatalog(ids);
		}

		static void handle(SubmitClientCatalog packet, Supplier<NetworkEvent.Context> supplier) {
			NetworkEvent.Context context = supplier.get();
			// The sender can be null, which applyClientCatalog checks before using it.
			context.enqueueWork(() -> applyClientCatalog(context.getSender(), packet.ids));
			context.setPacketHandled(true);
		}
	}

	/**
	 * Accepts a reply only when a pending request exists for this player, and removes it so each
	 * request is answered once. It then re-checks the core in the recorded hand, since the player
	 * may have swapped items between request and reply.
	 */
	private static void applyClientCatalog(ServerPlayer player, List<Integer> ids) {
		if (player == null) return;
		InteractionHand hand = PENDING_CLIENT_CATALOGS.remove(player.m_20148_());
		if (hand == null) return;
		ItemStack core = player.m_21120_(hand);
		if (core.m_41619_() || !CorePlaylistData.hasStoredDna(core.m_41783_())) {
			player.m_5661_(Component.m_237113_("Auto-add cancelled: the Core changed hands or no longer has valid DNA."), false);
			return;
		}
		Map<Integer, String> catalog = new HashMap<>();
		for (int id : ids) {
			// Ids outside 1 to 100_000 are dropped and duplicates collapse into one map entry,
			// each named by the fallback name.
			if (id > 0 && id <= 100_000) catalog.put(id, AlienCatalog.fallbackName(id));
		}
		CorePlaylistData.CatalogAddResult added = CorePlaylistData.addCatalogDnaToPlaylists(core.m_41783_(), catalog);
		if (added == null) {
			player.m_5661_(Component.m_237113_("Auto-add failed: Core DNA could not be read."), false);
			return;
		}
		// The overflow note appears only when some entries could not fit into empty playlist
		// slots.
		String overflow = added.parkedOverflow() > 0
				? "; " + added.parkedOverflow() + " overflow DNA entries were parked because all playlist slots are full"
				: "";
		player.m_5661_(Component.m_237113_("Added " + added.playlistAdded() + " Alien Evo DNA entries directly to empty playlist slots" + overflow + "."), false);
	}
}
