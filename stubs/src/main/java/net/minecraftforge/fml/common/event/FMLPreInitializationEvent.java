// Stand-in for the Minecraft 1.8.9 client with Forge: the first load stage, which tells a mod where its config file is.
package net.minecraftforge.fml.common.event;

import java.io.File;

public class FMLPreInitializationEvent
{
    private final File configFile;

    public FMLPreInitializationEvent(File configFolder, String modid)
    {
        this.configFile = new File(configFolder, modid + ".cfg");
    }

    public File getSuggestedConfigurationFile()
    {
        return configFile;
    }
}
