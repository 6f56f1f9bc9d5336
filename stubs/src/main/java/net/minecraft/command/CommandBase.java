// Stand-in for the Minecraft 1.8.9 client with Forge: the base of a command.
package net.minecraft.command;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.BlockPos;

public abstract class CommandBase
{
    /** The name typed after the slash. */
    public abstract String func_71517_b();

    /** The usage line. */
    public abstract String func_71518_a(ICommandSender sender);

    /** Runs the command with the words typed after its name. */
    public abstract void func_71515_b(ICommandSender sender, String[] args);

    /** The permission level needed to run it. */
    public int func_82362_a()
    {
        return 4;
    }

    /** Suggestions for the last, partly typed argument; null for none. */
    public List<String> func_180525_a(ICommandSender sender, String[] args, BlockPos pos)
    {
        return null;
    }

    /** The options that begin with the last argument, ignoring case. */
    public static List<String> func_71530_a(String[] args, String... options)
    {
        String last = args[args.length - 1];
        List<String> matches = new ArrayList<String>();
        for (String option : options)
        {
            if (option.regionMatches(true, 0, last, 0, last.length()))
            {
                matches.add(option);
            }
        }
        return matches;
    }
}
