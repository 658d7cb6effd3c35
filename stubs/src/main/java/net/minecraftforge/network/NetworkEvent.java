// Stand-in for Forge's NetworkEvent.Context: the sender and the work queued for the receiving side's main thread.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
	public static class Context {
		private final ServerPlayer sender;
		private final List<Runnable> work = new ArrayList<>();

		public Context(ServerPlayer sender) {
			this.sender = sender;
		}

		/**
		 * The sending player on the server; null on the client.
		 */
		public ServerPlayer getSender() {
			return sender;
		}

		/**
		 * Only stores the task until runWork; Forge's returns a future and schedules the task on
		 * the main thread itself.
		 */
		public void enqueueWork(Runnable runnable) {
			work.add(runnable);
		}

		/**
		 * Every packet reaches its one handler here, so nothing waits on this flag.
		 */
		public void setPacketHandled(boolean handled) {
		}

		/**
		 * Runs the queued work, as the main thread does after the network thread hands it over.
		 */
		public void runWork() {
			work.forEach(Runnable::run);
		}
	}
}
