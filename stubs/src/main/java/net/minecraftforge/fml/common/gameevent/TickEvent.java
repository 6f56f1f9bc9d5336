// Stand-in for the Minecraft 1.8.9 client with Forge: posted at the start and the end of every client tick, 20 a second.
package net.minecraftforge.fml.common.gameevent;

public class TickEvent
{
    public enum Phase { START, END }

    public final Phase phase;

    public TickEvent(Phase phase)
    {
        this.phase = phase;
    }

    public static class ClientTickEvent extends TickEvent
    {
        public ClientTickEvent(Phase phase)
        {
            super(phase);
        }
    }
}
