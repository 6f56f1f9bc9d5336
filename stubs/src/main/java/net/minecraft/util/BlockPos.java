// Stand-in for the Minecraft 1.8.9 client with Forge: a block position, which the mod only passes along.
package net.minecraft.util;

public class BlockPos
{
}
