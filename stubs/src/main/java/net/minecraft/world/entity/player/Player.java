// Stand-in for Minecraft's Player: profile, inventory (main hand = hotbar slot 0) and messages shown to the player.
package net.minecraft.world.entity.player;

import java.util.function.BiConsumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
	public final InventoryMenu f_36095_ = new InventoryMenu();
	private final GameProfile profile;
	private final Inventory inventory = new Inventory();
	private BiConsumer<Component, Boolean> messages = (message, actionBar) -> {
	};

	protected Player(Level level, GameProfile profile) {
		super(profile.getId(), level);
		this.profile = profile;
	}

	public GameProfile m_36316_() {
		return profile;
	}

	public Inventory m_150109_() {
		return inventory;
	}

	@Override
	public String m_6302_() {
		return profile.getName();
	}

	/**
	 * Where the messages shown to this player go: the text and whether it shows above the hotbar.
	 */
	public void setMessageSink(BiConsumer<Component, Boolean> sink) {
		this.messages = sink;
	}

	public void m_5661_(Component message, boolean actionBar) {
		messages.accept(message, actionBar);
	}

	@Override
	public ItemStack m_21120_(InteractionHand hand) {
		// The main hand is always slot 0; Minecraft's uses the selected hotbar slot.
		return hand == InteractionHand.MAIN_HAND ? inventory.f_35974_.get(0) : inventory.f_35976_.get(0);
	}

	@Override
	public void m_21008_(InteractionHand hand, ItemStack stack) {
		if (hand == InteractionHand.MAIN_HAND)
			inventory.f_35974_.set(0, stack);
		else
			inventory.f_35976_.set(0, stack);
	}
}
