// Stand-in for Minecraft's CommandSourceStack: who runs a command, at which permission level, and where errors go.
package net.minecraft.commands;

import java.util.function.Consumer;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
	private final MinecraftServer server;
	private final ServerPlayer player;
	private final int permission;
	private final boolean silent;
	private final Consumer<Component> errors;

	/**
	 * A null player stands for the server console.
	 */
	public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permission, boolean silent, Consumer<Component> errors) {
		this.server = server;
		this.player = player;
		this.permission = permission;
		this.silent = silent;
		this.errors = errors;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public boolean m_6761_(int level) {
		return permission >= level;
	}

	public ServerPlayer m_81375_() throws CommandSyntaxException {
		if (player == null)
			throw new CommandSyntaxException("A player is required to run this command here");
		return player;
	}

	public void m_81352_(Component message) {
		if (!silent)
			errors.accept(message);
	}

	/**
	 * Always builds a new source, even when the level is unchanged; Minecraft's returns the same
	 * source in that case.
	 */
	public CommandSourceStack m_81325_(int level) {
		return new CommandSourceStack(server, player, level, silent, errors);
	}

	public CommandSourceStack m_81324_() {
		return new CommandSourceStack(server, player, permission, true, errors);
	}
}
