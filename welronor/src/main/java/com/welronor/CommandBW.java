/*
 * Client-side /bw command that turns subcommand words into calls on the shared StatsTracker held
 * in BedwarsStatsMod.statsTracker, and reports each outcome through the tracker's feedback method.
 * The first argument is lower-cased and picks a branch; sendlimit and senddelay check their
 * numbers in helper methods before the tracker stores and saves them. Tab completion offers the
 * listed subcommands and, after sendlimit, the three stat names; the fields subcommand works when
 * typed but appears in neither the usage text nor completion.
 */
package com.welronor;

import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.util.BlockPos;

public class CommandBW extends CommandBase
{
    @Override
    public String func_71517_b()
    {
        return "bw";
    }

    @Override
    public String func_71518_a(ICommandSender sender)
    {
        return "/bw <copy|send|off|actoggle|sendlimit|senddelay|now|reset|status|debug|help>";
    }

    @Override
    public int func_82362_a()
    {
        return 0;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args)
    {
        // Relies on preInit having set this static field; every branch below works on this one
        // instance.
        StatsTracker tracker = BedwarsStatsMod.statsTracker;

        if (args.length == 0)
        {
            tracker.feedback("Usage: " + func_71518_a(sender));
            return;
        }

        // Lower-casing first lets COPY or Copy pick the same branch; any other word falls through
        // to the default message.
        switch (args[0].toLowerCase())
        {
            case "copy":
                tracker.setMode(StatsTracker.Mode.COPY);
                tracker.feedback("Auto-copy mode ON. Stats copy to your clipboard automatically when each game ends.");
                break;

            case "send":
                tracker.setMode(StatsTracker.Mode.SEND);
                tracker.feedback("Auto-send mode ON. Stats post in chat automatically when each game ends."
                    + " (/ac prefix is " + (tracker.allChatPrefix ? "ON" : "OFF") + " - toggle with /bw actoggle)");
                break;

            case "off":
                tracker.setMode(StatsTracker.Mode.OFF);
                tracker.feedback("Auto-copy/send disabled.");
                break;

            case "actoggle":
                tracker.toggleAllChat();
                tracker.feedback("/ac prefix is now " + (tracker.allChatPrefix
                    ? "ON (sends to all chat)" : "OFF (sends to your current chat channel, e.g. party)"));
                break;

            case "sendlimit":
                handleSendLimit(tracker, args);
                break;

            // now bypasses the send limits and the once-per-game guard and does not reset the
            // counters: SEND mode posts to chat, while OFF and COPY both copy to the clipboard.
            case "now":
                if (tracker.mode == StatsTracker.Mode.SEND)
                {
                    tracker.sendToChat();
                }
                else
                {
                    tracker.copyToClipboard();
                }
                break;

            case "reset":
                tracker.reset();
                tracker.feedback("Stats reset.");
                break;

            case "senddelay":
                handleSendDelay(tracker, args);
                break;

            case "status":
                tracker.feedback("Mode: " + tracker.mode
                    + " | /ac prefix: " + (tracker.allChatPrefix ? "ON" : "OFF")
                    + " | Send delay: " + tracker.formatDelay()
                    + " | Limits - Kills: " + tracker.minKills
                    + ", Beds: " + tracker.minBeds
                    + ", Finals: " + tracker.minFinals
                    + " | Current: " + tracker.formatStats());
                break;

            case "debug":
                // lastFooterRaw keeps the last text found in the tab overlay, or the starting
                // placeholder if none was found, so it may be older than the current screen;
                // newlines become ' | ' so the text fits one chat line.
                tracker.feedback("Raw tab footer: " + tracker.lastFooterRaw.replace("\n", " | "));
                tracker.feedback("Last error: " + (tracker.lastError == null ? "none" : tracker.lastError));
                break;

            case "fields":
                // Prints one feedback line per non-static tab overlay field, as built by
                // inspectTabOverlayFields.
                for (String line : tracker.inspectTabOverlayFields())
                {
                    tracker.feedback(line);
                }
                break;

            case "help":
                sendHelp(tracker);
                break;

            default:
                tracker.feedback("Unknown command. Run /bw help for a list of commands.");
                break;
        }
    }

    /**
     * Takes exactly one argument in seconds and stores it as whole tenths: 0.64 becomes
     * Math.round(6.4) = 6 and shows as 0.6s, while 0.04 rounds to 0 and is reported as instant.
     */
    private void handleSendDelay(StatsTracker tracker, String[] args)
    {
        if (args.length != 2)
        {
            tracker.feedback("Usage: /bw senddelay <seconds> (e.g. 0.6). Use 0 for instant.");
            return;
        }

        double raw;
        try
        {
            raw = Double.parseDouble(args[1]);
        }
        catch (NumberFormatException e)
        {
            tracker.feedback("'" + args[1] + "' isn't a valid number.");
            return;
        }

        // Rejected before conversion, so the stored delay is never negative.
        if (raw < 0)
        {
            tracker.feedback("Delay can't be negative.");
            return;
        }

        int tenths = (int) Math.round(raw * 10);
        tracker.setDelay(tenths);
        if (tenths == 0)
        {
            tracker.feedback("Send delay set to instant (0s).");
        }
        else
        {
            tracker.feedback("Send delay set to " + tracker.formatDelay() + ".");
        }
    }

    /**
     * Needs both a stat name and a count; setSendLimit returns false for any name other than
     * kills, finals or beds, and the error message then echoes the bad name.
     */
    private void handleSendLimit(StatsTracker tracker, String[] args)
    {
        if (args.length != 3)
        {
            tracker.feedback("Usage: /bw sendlimit <kills|finals|beds> <count>");
            return;
        }

        String stat = args[1].toLowerCase();
        int value;
        try
        {
            value = Integer.parseInt(args[2]);
        }
        catch (NumberFormatException e)
        {
            tracker.feedback("'" + args[2] + "' isn't a valid number.");
            return;
        }

        // Zero is accepted and removes that requirement, since meetsSendLimit compares with >=.
        if (value < 0)
        {
            tracker.feedback("Sendlimit can't be negative.");
            return;
        }

        if (tracker.setSendLimit(stat, value))
        {
            tracker.feedback("Auto-send will now require at least " + value + " " + stat + " before it fires.");
        }
        else
        {
            tracker.feedback("Unknown stat '" + stat + "'. Use kills, finals, or beds.");
        }
    }

    private void sendHelp(StatsTracker tracker)
    {
        tracker.feedback("--- Bedwars Stats commands ---");
        tracker.feedback("/bw copy - Auto-copy your stats to clipboard when each game ends.");
        tracker.feedback("/bw send - Auto-send your stats in chat when each game ends.");
        tracker.feedback("/bw off - Turn off auto-copy/auto-send.");
        tracker.feedback("/bw actoggle - Toggle the /ac (all chat) prefix on auto-sent messages.");
        tracker.feedback("/bw sendlimit <kills|finals|beds> <count> - Only auto-send if that stat is greater or equal to set count. (Default: 0)");
        tracker.feedback("/bw senddelay <seconds> - Delay before auto-send fires (e.g. /bw senddelay 0.6). (Default: 0)");
        tracker.feedback("/bw now - Manually copy/send your current stats right now.");
        tracker.feedback("/bw reset - Manually reset the tracked stats to 0.");
        tracker.feedback("/bw status - Show current mode, toggles, limits, and live stats.");
        tracker.feedback("/bw debug - Show the raw text the mod is currently reading from the tab list.");
        tracker.feedback("/bw help - Show this list.");
    }

    /**
     * For the first argument it passes the subcommand list to func_71530_a, and after sendlimit
     * the three stat names; every other position returns null.
     */
    @Override
    public List func_180525_a(ICommandSender sender, String[] args, BlockPos pos)
    {
        if (args.length == 1)
        {
            return func_71530_a(args,
                new String[] { "copy", "send", "off", "actoggle", "sendlimit", "senddelay", "now", "reset", "status", "debug", "help" });
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("sendlimit"))
        {
            return func_71530_a(args, new String[] { "kills", "finals", "beds" });
        }
        return null;
    }
}
