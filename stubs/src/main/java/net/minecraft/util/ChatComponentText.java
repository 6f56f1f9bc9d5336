// Stand-in for the Minecraft 1.8.9 client with Forge: a chat message of plain text.
package net.minecraft.util;

public class ChatComponentText implements IChatComponent
{
    private final String text;

    public ChatComponentText(String text)
    {
        this.text = text;
    }

    @Override
    public String func_150260_c()
    {
        return text;
    }

    @Override
    public String toString()
    {
        // Gives only the text; Minecraft's toString also lists siblings and style.
        return text;
    }
}
