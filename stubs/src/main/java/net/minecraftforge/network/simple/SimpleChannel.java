// Stand-in for Forge's SimpleChannel: messages cross as bytes (id, then payload) between the server and the
// one connected client, and are delivered in order when the launcher drains the wire.
package net.minecraftforge.network.simple;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
	/**
	 * One queue for all channels and both directions; packets move only when deliverNext runs,
	 * where Forge hands each to the connection at once.
	 */
	private static final Deque<Runnable> WIRE = new ArrayDeque<>();
	private final ResourceLocation name;
	private final Supplier<String> version;
	private final Predicate<String> clientAcceptedVersions;
	private final Predicate<String> serverAcceptedVersions;
	private final Map<Integer, Message<?>> byId = new HashMap<>();
	private final Map<Class<?>, Integer> ids = new HashMap<>();
	private ServerPlayer client;

	public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAcceptedVersions,
			Predicate<String> serverAcceptedVersions) {
		this.name = name;
		this.version = version;
		this.clientAcceptedVersions = clientAcceptedVersions;
		this.serverAcceptedVersions = serverAcceptedVersions;
	}

	public ResourceLocation getName() {
		return name;
	}

	public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
			Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
		byId.put(index, new Message<>(encoder, decoder, handler));
		ids.put(type, index);
	}

	/**
	 * Lets the player's client in when the client accepts the server's version and the server the
	 * client's; both run this mod, so both report the same version.
	 */
	public boolean connect(ServerPlayer player, String clientVersion) {
		boolean accepted = clientAcceptedVersions.test(version.get()) && serverAcceptedVersions.test(clientVersion);
		client = accepted ? player : null;
		return accepted;
	}

	public String version() {
		return version.get();
	}

	public <M> void send(PacketDistributor.PacketTarget target, M message) {
		// Anyone but the one connected client gets nothing.
		if (client != null && target.player() == client)
			post(message, null);
	}

	public <M> void sendToServer(M message) {
		if (client != null)
			post(message, client);
	}

	@SuppressWarnings("unchecked")
	private void post(Object message, ServerPlayer sender) {
		Integer id = ids.get(message.getClass());
		if (id == null)
			throw new IllegalArgumentException("Unregistered message type " + message.getClass().getName() + " on " + name);
		FriendlyByteBuf out = new FriendlyByteBuf().m_130130_(id);
		((Message<Object>) byId.get(id)).encoder.accept(message, out);
		byte[] bytes = out.toByteArray();
		WIRE.add(() -> receive(bytes, sender));
	}

	@SuppressWarnings("unchecked")
	private void receive(byte[] bytes, ServerPlayer sender) {
		FriendlyByteBuf in = new FriendlyByteBuf(bytes);
		Message<Object> message = (Message<Object>) byId.get(in.m_130242_());
		Object decoded = message.decoder.apply(in);
		NetworkEvent.Context context = new NetworkEvent.Context(sender);
		// Handler and queued work run at once on the caller's thread; Forge runs handlers on the
		// network thread and the work later on the main thread.
		message.handler.accept(decoded, () -> context);
		context.runWork();
	}

	/**
	 * Delivers the oldest packet on the wire; false when none is waiting.
	 */
	public static boolean deliverNext() {
		Runnable next = WIRE.poll();
		if (next == null)
			return false;
		next.run();
		return true;
	}

	public static void clearWire() {
		WIRE.clear();
	}

	private record Message<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
			BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
	}
}
