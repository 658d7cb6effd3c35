// Stand-in for Minecraft's Block: known by its registry id only.
package net.minecraft.world.level.block;

public class Block {
}
