// Stand-in for Forge's DistExecutor: client code runs only where a client is present.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;

public final class DistExecutor {
	private DistExecutor() {
	}

	public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
		// Picks the side by whether m_91087_ returns a client, where Forge goes by the
		// distribution the game was launched as.
		if ((dist == Dist.CLIENT) == (Minecraft.m_91087_() != null))
			toRun.get().run();
	}
}
