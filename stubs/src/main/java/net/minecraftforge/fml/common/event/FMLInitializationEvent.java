// Stand-in for the Minecraft 1.8.9 client with Forge: the second load stage.
package net.minecraftforge.fml.common.event;

public class FMLInitializationEvent
{
}
