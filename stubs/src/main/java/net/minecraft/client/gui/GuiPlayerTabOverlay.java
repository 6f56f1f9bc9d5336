// Stand-in for the Minecraft 1.8.9 client with Forge: the tab list, whose header and footer the server sets.
package net.minecraft.client.gui;

import net.minecraft.util.IChatComponent;

public class GuiPlayerTabOverlay
{
    /**
     * Only header and footer here; Minecraft's class also holds other, non-text fields.
     */
    private IChatComponent header;
    private IChatComponent footer;

    public void setHeader(IChatComponent header)
    {
        this.header = header;
    }

    public void setFooter(IChatComponent footer)
    {
        this.footer = footer;
    }
}
