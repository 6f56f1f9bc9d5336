// Stand-in for the Minecraft 1.8.9 client with Forge: the bus on which client events are posted.
package net.minecraftforge.common;

import net.minecraftforge.fml.common.eventhandler.EventBus;

public class MinecraftForge
{
    public static final EventBus EVENT_BUS = new EventBus();
}
