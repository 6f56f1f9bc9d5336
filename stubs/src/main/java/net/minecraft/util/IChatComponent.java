// Stand-in for the Minecraft 1.8.9 client with Forge: a chat message.
package net.minecraft.util;

public interface IChatComponent
{
    /** The plain text of the message. */
    String func_150260_c();
}
