// Stand-in for Palladium's PowerManager: the powers of the server's data files
// data/<ns>/palladium/powers/**.json, and each entity's power handler.
package net.threetag.palladium.power;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.LivingEntity;

public class PowerManager {
	private static final String FOLDER = "palladium/powers";
	private static PowerManager instance = new PowerManager(null);
	private static final Map<LivingEntity, PowerHandler> HANDLERS = new WeakHashMap<>();
	private final MinecraftServer server;
	private final Map<ResourceLocation, Power> powers = new LinkedHashMap<>();

	private PowerManager(MinecraftServer server) {
		this.server = server;
	}

	public static PowerManager getInstance(boolean server) {
		// The flag is ignored and one manager serves both sides, where Palladium keeps separate
		// client and server managers.
		return instance;
	}

	public static Optional<PowerHandler> getPowerHandler(LivingEntity entity) {
		return Optional.ofNullable(HANDLERS.get(entity));
	}

	public Collection<Power> getPowers() {
		return powers.values();
	}

	public Power getPower(ResourceLocation id) {
		return powers.get(id);
	}

	/**
	 * Gives the player a holder of every power, nothing bought, and shows the handler in its saved
	 * data. The powers are loaded once for each server.
	 */
	public static void attach(ServerPlayer player) {
		if (instance.server != player.f_8924_)
			instance = load(player.f_8924_);
		if (HANDLERS.containsKey(player))
			return;
		PowerHandler handler = new PowerHandler();
		for (Power power : instance.getPowers())
			handler.getPowerHolders().put(power.getId(), new DefaultPowerHolder(player, power, IPowerValidator.ALWAYS_ACTIVE));
		HANDLERS.put(player, handler);
		player.attachCapability("palladium:powers", handler::toNBT);
	}

	private static PowerManager load(MinecraftServer server) {
		PowerManager manager = new PowerManager(server);
		for (Map.Entry<ResourceLocation, Resource> file : server.m_177941_().m_214159_(FOLDER, id -> id.m_135815_().endsWith(".json")).entrySet()) {
			String path = file.getKey().m_135815_();
			ResourceLocation id = new ResourceLocation(file.getKey().m_135827_(), path.substring(FOLDER.length() + 1, path.length() - 5));
			try (InputStream in = file.getValue().m_215507_()) {
				JsonObject json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
				Map<String, Boolean> abilities = new LinkedHashMap<>();
				if (json.has("abilities"))
					json.getAsJsonObject("abilities").entrySet().forEach(ability -> abilities.put(ability.getKey(),
							ability.getValue().toString().contains("\"palladium:scoreboard_score_buyable\"")));
				manager.powers.put(id, new Power(id, abilities));
			} catch (IOException | RuntimeException error) {
				org.slf4j.LoggerFactory.getLogger(PowerManager.class).warn("Skipping power {}: {}", id, error.toString());
			}
		}
		return manager;
	}
}
