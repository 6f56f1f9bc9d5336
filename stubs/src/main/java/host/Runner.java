// Stand-in for the Minecraft 1.8.9 client with Forge: plays the host, loading a mod and feeding it lines from standard input.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ChatComponentText;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Usage: Runner &lt;mod class&gt;, then one line at a time: "/..." typed by the player, "tab &lt;line&gt;",
 * "chat &lt;text&gt;", "actionbar &lt;text&gt;", "header [text]", "footer [text]" (\n breaks a line),
 * "tick [n]", or any other line as chat typed by the player.
 */
public class Runner
{
    public static void main(String[] args) throws Exception
    {
        Class<?> modClass = Class.forName(args[0]);
        Object mod = modClass.newInstance();
        String modid = modClass.getAnnotation(Mod.class).modid();
        callHandler(mod, new FMLPreInitializationEvent(new File("config"), modid));
        callHandler(mod, new FMLInitializationEvent());

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null)
        {
            int space = line.indexOf(' ');
            String word = space < 0 ? line : line.substring(0, space);
            String rest = space < 0 ? "" : line.substring(space + 1);
            if (ClientCommandHandler.instance.executeCommand(line))
            {
                continue;
            }
            if (word.equals("tab"))
            {
                List<String> suggestions = ClientCommandHandler.instance.tabComplete(rest);
                System.out.println("[TAB] " + (suggestions == null ? "" : String.join(" ", suggestions)));
            }
            else if (word.equals("chat") || word.equals("actionbar"))
            {
                MinecraftForge.EVENT_BUS.post(new ClientChatReceivedEvent(
                    (byte) (word.equals("chat") ? 0 : 2), new ChatComponentText(rest)));
            }
            else if (word.equals("header") || word.equals("footer"))
            {
                ChatComponentText text = rest.isEmpty() ? null : new ChatComponentText(rest.replace("\\n", "\n"));
                if (word.equals("header"))
                {
                    Minecraft.func_71410_x().field_71456_v.func_175181_h().setHeader(text);
                }
                else
                {
                    Minecraft.func_71410_x().field_71456_v.func_175181_h().setFooter(text);
                }
            }
            else if (word.equals("tick"))
            {
                // Time passes only when a tick line asks for it, as one START and one END event
                // per tick, whereas the real client posts these events by itself twenty times a
                // second.
                int ticks = rest.isEmpty() ? 1 : Integer.parseInt(rest.trim());
                for (int i = 0; i < ticks; i++)
                {
                    MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
                    MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
                }
            }
            else
            {
                Minecraft.func_71410_x().field_71439_g.func_71165_d(line);
            }
        }
        // The clipboard's window-system threads would keep the process alive.
        System.exit(0);
    }

    private static void callHandler(Object mod, Object event) throws Exception
    {
        for (Method method : mod.getClass().getMethods())
        {
            if (method.isAnnotationPresent(Mod.EventHandler.class)
                && method.getParameterTypes()[0] == event.getClass())
            {
                method.invoke(mod, event);
            }
        }
    }
}
