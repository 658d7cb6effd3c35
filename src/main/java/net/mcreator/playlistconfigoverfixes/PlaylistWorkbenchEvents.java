/*
 * Opens the playlist manager when a player right-clicks the alienevo omnitrix_workbench block on
 * the server. The interaction is cancelled and the held stack is restored from its backup. Then
 * either an action-bar hint is shown or PlaylistPackets.openFor sends the first snapshot.
 */
package net.mcreator.playlistconfigoverfixes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "omnitrix_playlist_manager", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlaylistWorkbenchEvents {
  private static final ResourceLocation WORKBENCH = new ResourceLocation(
      "alienevo", "omnitrix_workbench");

  private PlaylistWorkbenchEvents() {
  }

  @SubscribeEvent
  public static void openManager(PlayerInteractEvent.RightClickBlock event) {
    // The event fires on both logical sides; only the server side with a ServerPlayer continues.
    if (event.getLevel().f_46443_ || !(event.getEntity() instanceof ServerPlayer player)) {
      return;
    }

    BlockPos pos = event.getPos();
    // Compares the clicked block by its registry key, so only the block registered under that id
    // matches.
    ResourceLocation clicked = BuiltInRegistries.f_256975_
        .m_7981_(event.getLevel().m_8055_(pos).m_60734_());
    if (!WORKBENCH.equals(clicked)) {
      return;
    }

    // Cancelled before the core check, so clicking the workbench never runs its normal use, even
    // without a valid core.
    event.setCanceled(true);
    ItemStack core = player.m_21120_(event.getHand());
    // Restore the held stack from the server-side backup before opening.
    DnaTransferEvents.restoreBackupForItem(player, core);
    player.m_21008_(event.getHand(), core); // write the restored stack back into the hand
    if (!CorePlaylistData.hasStoredDna(core.m_41783_())) {
      // The true flag shows the text on the action bar rather than in chat.
      player.m_5661_(Component.m_237113_("Hold an Alien Evo Core with stored DNA."), true);
      return;
    }

    PlaylistPackets.openFor(player, event.getHand(), "Core loaded.");
  }
}
