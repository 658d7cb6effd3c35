// Stand-in for KubeJS's additions to the player: its persistent data, also saved under "KubeJSPersistentData".
package launcher;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class KubeJsPlayer extends ServerPlayer {
	private final CompoundTag kubeJsData = new CompoundTag();

	public KubeJsPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
		super(server, level, profile);
	}

	public CompoundTag kjs$getPersistentData() {
		return kubeJsData;
	}

	@Override
	public CompoundTag m_20240_(CompoundTag tag) {
		super.m_20240_(tag);
		tag.m_128365_("KubeJSPersistentData", kubeJsData.m_6426_());
		return tag;
	}
}
