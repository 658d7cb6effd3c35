// Stand-in for Forge's PlayerInteractEvent: right clicks on a block or with an item.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class PlayerInteractEvent extends PlayerEvent {
	private final InteractionHand hand;
	private final BlockPos pos;

	public PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos) {
		super(player);
		this.hand = hand;
		this.pos = pos;
	}

	public Level getLevel() {
		return getEntity().m_9236_();
	}

	public InteractionHand getHand() {
		return hand;
	}

	public BlockPos getPos() {
		return pos;
	}

	public ItemStack getItemStack() {
		return getEntity().m_21120_(hand);
	}

	/**
	 * The stand-in game swings no arm, so the result of a cancelled use shows nowhere.
	 */
	public void setCancellationResult(InteractionResult result) {
	}

	public static class RightClickBlock extends PlayerInteractEvent {
		public RightClickBlock(Player player, InteractionHand hand, BlockPos pos) {
			super(player, hand, pos);
		}
	}

	public static class RightClickItem extends PlayerInteractEvent {
		public RightClickItem(Player player, InteractionHand hand) {
			// Every item use gets the fixed position 0, 64, 0, where Forge gives the player's own
			// block position.
			super(player, hand, new BlockPos(0, 64, 0));
		}
	}
}
