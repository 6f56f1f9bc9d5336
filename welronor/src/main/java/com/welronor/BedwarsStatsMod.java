/*
 * Client-only entry point that builds one StatsTracker during pre-initialization and loads its
 * saved settings from the suggested config file, then registers that tracker for chat and tick
 * events and registers the bw command during initialization. The order matters because CommandBW
 * reads the static statsTracker, which must already exist when any command runs.
 */
package com.welronor;

import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

@Mod(modid = BedwarsStatsMod.MODID, name = BedwarsStatsMod.NAME, version = BedwarsStatsMod.VERSION,
     clientSideOnly = true, acceptedMinecraftVersions = "[1.8.9]")
public class BedwarsStatsMod
{
    public static final String MODID = "welronor";
    public static final String NAME = "Bedwars Chat Stats";
    public static final String VERSION = "1.2";

    public static StatsTracker statsTracker;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event)
    {
        statsTracker = new StatsTracker();
        statsTracker.loadConfig(new Configuration(event.getSuggestedConfigurationFile()));
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event)
    {
        MinecraftForge.EVENT_BUS.register(statsTracker);
        ClientCommandHandler.instance.func_71560_a(new CommandBW());
    }
}
