// Stand-in for the Minecraft 1.8.9 client with Forge: the client's own commands, run before a typed line goes to the server.
package net.minecraftforge.client;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.command.CommandBase;

public class ClientCommandHandler
{
    public static final ClientCommandHandler instance = new ClientCommandHandler();

    private final Map<String, CommandBase> commands = new HashMap<String, CommandBase>();

    public CommandBase func_71560_a(CommandBase command)
    {
        commands.put(command.func_71517_b(), command);
        return command;
    }

    /**
     * Runs a typed "/name args..." line when it names a command that the player, at level 0, may
     * run; returns false for any other line, which then goes to the server.
     */
    public boolean executeCommand(String line)
    {
        if (!line.startsWith("/"))
        {
            return false;
        }
        String[] words = line.substring(1).split(" ");
        CommandBase command = commands.get(words[0]);
        if (command == null || command.func_82362_a() > 0)
        {
            return false;
        }
        // Exceptions propagate here; Forge's handler catches them and shows an error in chat.
        command.func_71515_b(Minecraft.func_71410_x().field_71439_g, Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** The named command's suggestions for a partly typed line; null for none. */
    public List<String> tabComplete(String line)
    {
        String[] words = line.substring(line.startsWith("/") ? 1 : 0).split(" ", -1);
        CommandBase command = commands.get(words[0]);
        if (command == null || words.length < 2)
        {
            return null;
        }
        return command.func_180525_a(Minecraft.func_71410_x().field_71439_g, Arrays.copyOfRange(words, 1, words.length), null);
    }
}
