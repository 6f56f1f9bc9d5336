// Stand-in for the Minecraft 1.8.9 client with Forge: the local player; chat shown to it and lines sent to the server go to standard output.
package net.minecraft.client.entity;

import net.minecraft.command.ICommandSender;
import net.minecraft.util.IChatComponent;

public class EntityPlayerSP implements ICommandSender
{
    /** Shows a chat line to the player. */
    public void func_145747_a(IChatComponent message)
    {
        System.out.println("[CHAT] " + message.func_150260_c());
    }

    /** Sends a chat line or server command to the server. */
    public void func_71165_d(String message)
    {
        System.out.println("[SENT] " + message);
    }
}
