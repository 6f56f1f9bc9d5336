// Stand-in for the Minecraft 1.8.9 client with Forge: chat colour codes.
package net.minecraft.util;

public enum EnumChatFormatting
{
    AQUA('b'), RESET('r');

    private final String code;

    EnumChatFormatting(char code)
    {
        this.code = "\u00a7" + code;
    }

    @Override
    public String toString()
    {
        return code;
    }
}
