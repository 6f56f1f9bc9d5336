// Stand-in for the Minecraft 1.8.9 client with Forge: the in-game GUI, holding the tab list.
package net.minecraft.client.gui;

public class GuiIngame
{
    private final GuiPlayerTabOverlay tabList = new GuiPlayerTabOverlay();

    public GuiPlayerTabOverlay func_175181_h()
    {
        return tabList;
    }
}
