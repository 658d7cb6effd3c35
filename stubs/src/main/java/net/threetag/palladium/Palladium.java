// Stand-in for the Palladium mod: the /ability command and a power handler for each player that logs in.
package net.threetag.palladium;

import java.util.Optional;
import java.util.Set;

import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.threetag.palladium.power.DefaultPowerHolder;
import net.threetag.palladium.power.Power;
import net.threetag.palladium.power.PowerManager;

@Mod.EventBusSubscriber(modid = "palladium", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Palladium {
	private Palladium() {
	}

	@SubscribeEvent
	public static void registerCommands(RegisterCommandsEvent event) {
		// Brigadier's suggestion providers return a CompletableFuture of Suggestions; the
		// providers passed here return plain collections.
		event.getDispatcher().register(Commands.m_82127_("ability").requires(source -> source.m_6761_(2))
				.then(Commands.m_82127_("unlock").then(RequiredArgumentBuilder.<CommandSourceStack>argument("player")
						.suggests(context -> context.getSource().getServer().players().stream().map(ServerPlayer::m_6302_).toList())
						.then(RequiredArgumentBuilder.<CommandSourceStack>argument("power")
								.suggests(context -> PowerManager.getInstance(false).getPowers().stream().map(power -> power.getId().toString()).toList())
								.then(RequiredArgumentBuilder.<CommandSourceStack>argument("ability")
										.suggests(context -> Optional.ofNullable(power(context)).map(power -> power.getAbilities().keySet()).orElse(Set.of()))
										.executes(Palladium::unlock))))));
	}

	/**
	 * Each player holds every loaded power; the powers are read from the server's data when the
	 * first player of a server logs in.
	 */
	@SubscribeEvent
	public static void attachPowers(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			PowerManager.attach(player);
	}

	private static Power power(CommandContext<CommandSourceStack> context) {
		ResourceLocation id = ResourceLocation.m_135820_(context.getArgument("power", String.class));
		return id == null ? null : PowerManager.getInstance(false).getPower(id);
	}

	private static int unlock(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		String name = context.getArgument("player", String.class);
		// Brigadier's CommandSyntaxException has no constructor that takes only a String; its
		// errors come from a CommandExceptionType and a Message.
		ServerPlayer player = context.getSource().getServer().players().stream().filter(p -> p.m_6302_().equals(name)).findFirst()
				.orElseThrow(() -> new CommandSyntaxException("No player was found"));
		Power power = power(context);
		if (power == null)
			throw new CommandSyntaxException("Unknown power " + context.getArgument("power", String.class));
		DefaultPowerHolder holder = PowerManager.getPowerHandler(player).orElseThrow().getPowerHolders().get(power.getId());
		var ability = holder.getAbilities().get(context.getArgument("ability", String.class));
		if (ability == null)
			throw new CommandSyntaxException("Unknown ability " + context.getArgument("ability", String.class) + " of " + power.getId());
		ability.setUniquePropertyByName("unlocked", Boolean.TRUE);
		return 1;
	}
}
