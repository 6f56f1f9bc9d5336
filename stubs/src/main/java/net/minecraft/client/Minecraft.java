// Stand-in for the Minecraft 1.8.9 client with Forge: the one client, in a world with its GUI and player.
package net.minecraft.client;

import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.GuiIngame;

public class Minecraft
{
    private static final Minecraft INSTANCE = new Minecraft();

    public GuiIngame field_71456_v = new GuiIngame();
    /**
     * Never null here; Minecraft's player is null outside a world.
     */
    public EntityPlayerSP field_71439_g = new EntityPlayerSP();

    public static Minecraft func_71410_x()
    {
        return INSTANCE;
    }
}
