// Stand-in for the game and Forge's loader: loads the mod as Forge does, then plays one server with an
// overworld, one op player and the player's client, driven by actions read from standard input, one a line.
package launcher;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class Launcher {
	private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");
	private static final BlockPos CLICKED = new BlockPos(0, 64, 1);
	private final PrintStream out;
	private final EventBus bus = new EventBus();
	private final DimensionDataStorage storage;
	private final MinecraftServer server;
	private final KubeJsPlayer player;
	private final Minecraft client;
	private final CommandSourceStack playerSource, consoleSource;
	private int mouseX = -1, mouseY = -1;

	public Launcher(Path pack, Path world, String name, PrintStream out) throws Exception {
		System.setProperty("java.awt.headless", "true");
		this.out = out;
		SimpleChannel.clearWire();
		loadMod();
		storage = new DimensionDataStorage(world);
		ServerLevel overworld = new ServerLevel(storage);
		server = new MinecraftServer(new ResourceManager(pack == null ? null : pack.resolve("data")), overworld);
		// Offline-mode id: the same name gives the same UUID on every start.
		UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		player = new KubeJsPlayer(server, overworld, new GameProfile(id, name));
		player.setMessageSink(this::shown);
		server.players().add(player);
		playerSource = new CommandSourceStack(server, player, 4, false, this::error);
		consoleSource = new CommandSourceStack(server, null, 4, false, this::error);
		client = new Minecraft(new ResourceManager(pack == null ? null : pack.resolve("assets")));
		Minecraft.setInstance(client);
		for (SimpleChannel channel : NetworkRegistry.channels())
			if (!channel.connect(player, channel.version()))
				throw new IllegalStateException("Connection refused: channel " + channel.getName() + " rejected version " + channel.version());
		// RegisterCommandsEvent is posted only once here, while the game posts it again on every
		// data reload.
		bus.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
		bus.post(new PlayerEvent.PlayerLoggedInEvent(player));
		deliver();
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> options = new HashMap<>(Map.of("--name", "Dev"));
		for (int i = 0; i + 1 < args.length; i += 2)
			options.put(args[i], args[i + 1]);
		Launcher launcher = new Launcher(path(options.get("--pack")), path(options.get("--world")), options.get("--name"), System.out);
		launcher.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
	}

	private static Path path(String value) {
		return value == null ? null : Paths.get(value);
	}

	/**
	 * Builds the @Mod class named by META-INF/mods.toml once, and registers every FORGE-bus
	 * subscriber class found beside it, as Forge does for the mods it loads.
	 */
	private void loadMod() throws Exception {
		ClassLoader loader = Launcher.class.getClassLoader();
		URL toml = loader.getResource("META-INF/mods.toml");
		String text;
		try (InputStream in = toml.openStream()) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher match = MOD_ID.matcher(text);
		if (!match.find())
			throw new IllegalStateException("No modId in META-INF/mods.toml");
		String modId = match.group(1);
		Path root = toml.getProtocol().equals("jar") ? jarRoot(toml) : Paths.get(toml.toURI()).getParent().getParent();
		List<String> classes;
		try (Stream<Path> files = Files.walk(root)) {
			classes = files.map(root::relativize).map(Path::toString).filter(file -> file.endsWith(".class"))
					.map(file -> file.substring(0, file.length() - 6).replace('/', '.').replace('\\', '.')).sorted().toList();
		}
		boolean built = false;
		for (String className : classes) {
			Class<?> type = Class.forName(className, false, loader);
			Mod mod = type.getAnnotation(Mod.class);
			if (mod != null && mod.value().equals(modId) && !built) {
				type.getConstructor().newInstance();
				built = true;
			}
			Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
			// MOD-bus subscribers are never registered, and the annotation's mod id and sides go
			// unchecked, whereas Forge checks both and puts MOD-bus subscribers on the mod's own
			// bus.
			if (subscriber != null && subscriber.bus() == Mod.EventBusSubscriber.Bus.FORGE)
				bus.register(type);
		}
		if (!built)
			throw new IllegalStateException("No @Mod class for mod id " + modId);
	}

	private static Path jarRoot(URL toml) throws IOException {
		String jar = toml.toString().substring(0, toml.toString().indexOf("!/"));
		FileSystem system = FileSystems.newFileSystem(java.net.URI.create(jar), Map.of());
		return system.getPath("/");
	}

	public void run(BufferedReader in) throws IOException {
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			try {
				action(line);
			} catch (Exception error) {
				out.println("[launcher] " + line + ": " + error);
			}
		}
		// Saving happens only here and on the save action, while the game's server also autosaves
		// as it runs.
		storage.save();
	}

	/**
	 * Runs one action, then delivers the packets it sent, in order.
	 */
	public void action(String line) throws Exception {
		line = line.strip();
		if (line.isEmpty() || line.startsWith("#"))
			return;
		String[] words = line.split("\\s+", 4);
		switch (words[0]) {
			case "console" -> server.m_129892_().m_230957_(consoleSource, line.substring("console".length()).strip());
			case "item" -> setItem(words[1], words[2], words.length > 3 ? words[3] : null);
			case "show" -> {
				ItemStack stack = slot(player.m_150109_(), words[1]).get(index(words[1]));
				out.println("[show] " + words[1] + " " + (stack.m_41619_() ? "air"
						: BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()) + (stack.m_41783_() == null ? "" : " " + stack.m_41783_())));
			}
			case "kubejs", "forge" -> (words[0].equals("kubejs") ? player.kjs$getPersistentData() : player.getPersistentData())
					.m_128365_(words[1], TagParser.m_129359_("{v:" + line.split("\\s+", 3)[2] + "}").get("v"));
			case "player" -> out.println("[player] " + player.m_20240_(new CompoundTag()));
			case "score" -> score(words[1], words.length > 2 ? Integer.valueOf(words[2]) : null);
			case "use" -> {
				PlayerInteractEvent event = bus.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
				// The item's own use never follows an uncancelled event here, as it does in the
				// game.
				out.println("[use] " + (event.isCanceled() ? "cancelled" : BuiltInRegistries.f_257033_.m_7981_(event.getItemStack().m_41720_()) + " used"));
			}
			case "useon" -> {
				ResourceLocation id = ResourceLocation.m_135820_(words[1]);
				server.m_129783_().setBlock(CLICKED, new BlockState(BuiltInRegistries.f_256975_.getOrRegister(id, Block::new)));
				PlayerInteractEvent event = bus.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, CLICKED));
				out.println("[useon] " + (event.isCanceled() ? "cancelled" : id + " used"));
			}
			case "tick" -> {
				// Only player tick events are posted; the game also posts server and level tick
				// events each tick, and nothing else in the world advances here.
				for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
					bus.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
					bus.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
					deliver();
				}
			}
			case "login" -> bus.post(new PlayerEvent.PlayerLoggedInEvent(player));
			case "save" -> storage.save();
			case "screen" -> out.println("[screen] " + (client.f_91080_ == null ? "none" : client.f_91080_.f_96539_.getString()));
			case "click" -> {
				mouseX = Integer.parseInt(words[1]);
				mouseY = Integer.parseInt(words[2]);
				if (client.f_91080_ != null)
					client.f_91080_.m_6375_(mouseX, mouseY, 0);
			}
			case "scroll" -> {
				if (client.f_91080_ != null)
					client.f_91080_.m_6050_(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
			}
			case "type" -> {
				if (client.f_91080_ != null)
					client.f_91080_.charTyped(line.substring("type".length()).strip());
			}
			// Escape always clears the screen directly here; in the game a screen may refuse
			// Escape, and it closes through its onClose.
			case "esc" -> client.m_91152_(null);
			case "shot" -> {
				ImageIO.write(render().image(), "png", Paths.get(words[1]).toFile());
				out.println("[shot] " + words[1]);
			}
			default -> {
				if (!line.startsWith("/"))
					throw new IllegalArgumentException("unknown action");
				server.m_129892_().m_230957_(playerSource, line);
			}
		}
		deliver();
	}

	/**
	 * Draws the open screen, or a blank frame when none is open.
	 */
	public GuiGraphics render() {
		// Frames are always 960x540 with no GUI scale, where the game scales the GUI to its
		// window.
		GuiGraphics graphics = new GuiGraphics(new BufferedImage(960, 540, BufferedImage.TYPE_INT_ARGB), client.m_91098_());
		if (client.f_91080_ != null)
			client.f_91080_.m_88315_(graphics, mouseX, mouseY, 0);
		return graphics;
	}

	/**
	 * All queued packets are handled at once, in order, inside this call, whereas the game
	 * receives them over a connection and runs their handlers later on the main thread.
	 */
	private void deliver() {
		while (SimpleChannel.deliverNext()) {
		}
	}

	private void setItem(String slot, String id, String snbt) {
		ItemStack stack = ItemStack.f_41583_;
		if (!id.equals("air")) {
			stack = new ItemStack(BuiltInRegistries.f_257033_.getOrRegister(ResourceLocation.m_135820_(id), Item::new));
			if (snbt != null)
				stack.m_41751_(TagParser.m_129359_(snbt));
		}
		slot(player.m_150109_(), slot).set(index(slot), stack);
	}

	private static List<ItemStack> slot(Inventory inventory, String slot) {
		return switch (slot.split(":")[0]) {
			case "mainhand", "inventory" -> inventory.f_35974_;
			case "offhand" -> inventory.f_35976_;
			case "armor" -> inventory.f_35975_;
			default -> throw new IllegalArgumentException("unknown slot " + slot);
		};
	}

	private static int index(String slot) {
		return slot.contains(":") ? Integer.parseInt(slot.substring(slot.indexOf(':') + 1)) : 0;
	}

	private void score(String name, Integer value) {
		ServerScoreboard scoreboard = server.m_129896_();
		Objective objective = scoreboard.m_83477_(name);
		if (objective == null)
			objective = scoreboard.m_83436_(name, ObjectiveCriteria.f_83588_, Component.m_237113_(name), ObjectiveCriteria.RenderType.INTEGER);
		if (value != null)
			scoreboard.m_83471_(player.m_6302_(), objective).m_83402_(value);
		out.println("[score] " + name + " = " + scoreboard.m_83471_(player.m_6302_(), objective).m_83400_());
	}

	private void shown(Component message, boolean actionBar) {
		out.println((actionBar ? "[actionbar] " : "[chat] ") + plain(message.getString()));
		HoverEvent hover = message.getStyle().getHoverEvent();
		if (hover != null)
			for (String hoverLine : hover.getValue().getString().split("\n"))
				out.println("[hover] " + plain(hoverLine));
	}

	private void error(Component message) {
		out.println("[error] " + plain(message.getString()));
	}

	private static String plain(String text) {
		return text.replaceAll("§.", "");
	}
}
