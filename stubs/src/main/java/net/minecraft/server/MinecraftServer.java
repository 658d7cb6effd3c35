// Stand-in for Minecraft's MinecraftServer: commands, scoreboard, server data, the overworld and the players.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;

public class MinecraftServer {
	private final Commands commands = new Commands();
	private final ServerScoreboard scoreboard = new ServerScoreboard();
	private final ResourceManager resources;
	private final ServerLevel overworld;
	private final List<ServerPlayer> players = new ArrayList<>();

	public MinecraftServer(ResourceManager resources, ServerLevel overworld) {
		this.resources = resources;
		this.overworld = overworld;
	}

	public Commands m_129892_() {
		return commands;
	}

	public ServerScoreboard m_129896_() {
		return scoreboard;
	}

	public ResourceManager m_177941_() {
		return resources;
	}

	public ServerLevel m_129783_() {
		return overworld;
	}

	/**
	 * Minecraft reaches its players through getPlayerList(); this stub hands out its own mutable
	 * list.
	 */
	public List<ServerPlayer> players() {
		return players;
	}
}
