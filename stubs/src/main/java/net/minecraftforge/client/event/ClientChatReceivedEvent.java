// Stand-in for the Minecraft 1.8.9 client with Forge: a message from the server; type 0 is chat, 2 the action bar.
package net.minecraftforge.client.event;

import net.minecraft.util.IChatComponent;

public class ClientChatReceivedEvent
{
    public final byte type;
    public IChatComponent message;

    public ClientChatReceivedEvent(byte type, IChatComponent message)
    {
        this.type = type;
        this.message = message;
    }
}
