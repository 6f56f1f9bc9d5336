/*
 * Tests the mod by posting host events straight to the static stub singletons and reading back
 * what it printed. Each test loads the mod through its two load stages, types /bw commands into
 * the client command handler, posts chat and action-bar messages, sets the tab footer, and
 * advances time with client ticks. The handler, the event bus and the Minecraft object are static
 * and outlive a test, so setup clears the footer and the clipboard, and each test gets a fresh
 * config folder. Calling loadMod again acts as a game restart: the new instance rereads whatever
 * the earlier one saved.
 */
package com.welronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.util.ChatComponentText;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Drives the mod the way the host does: load stages, typed commands, server chat, the tab footer
 * and client ticks; reads what the player saw and sent from standard output.
 */
public class BedwarsStatsModTest
{
    private static final String STATS_FOOTER = "Kills: 3\nFinal Kills: 1\nBeds Broken: 2";
    /**
     * The mod's summary of STATS_FOOTER lists kills, beds, finals, which is not the footer's
     * order, and tests compare the whole string.
     */
    private static final String STATS = "3 Kills, 2 Beds, 1 Final";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final PrintStream originalOut = System.out;
    /**
     * This is the real system clipboard, so the tests need a window system; in headless mode
     * getSystemClipboard throws HeadlessException.
     */
    private final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    /**
     * This has to be the file that the preinit event builds from its folder and
     * BedwarsStatsMod.MODID, because savedConfig reads it directly.
     */
    private File configFile;

    @Before
    public void startGame()
    {
        // TemporaryFolder gives each test a new root, so the first loadMod in every test finds no
        // saved settings and writes the defaults.
        configFile = new File(folder.getRoot(), "config/welronor.cfg");
        // A footer left over from an earlier test would otherwise be read on the first tick.
        footer(null);
        // Emptied so that copied() returns "" unless this test copies something, which
        // leavingZeroesTheCountersWithoutAnAction relies on.
        clipboard.setContents(new StringSelection(""), null);
        System.setOut(new PrintStream(output, true));
    }

    @After
    public void restoreOutput()
    {
        // Runs even when a test fails, so later tests never write into this test's buffer.
        System.setOut(originalOut);
    }

    private void loadMod()
    {
        BedwarsStatsMod mod = new BedwarsStatsMod();
        // The parent is folder/config, so the event names folder/config/<MODID>.cfg, which is
        // configFile when MODID is "welronor".
        mod.preInit(new FMLPreInitializationEvent(configFile.getParentFile(), BedwarsStatsMod.MODID));
        mod.init(new FMLInitializationEvent());
    }

    /** Types a command and returns what the player saw and sent. */
    private String type(String line)
    {
        // This fails, with the line as its message, when the handler turns the line down, for
        // example when no command of that name is registered.
        assertTrue(line, ClientCommandHandler.instance.executeCommand(line));
        return seen();
    }

    private String seen()
    {
        String text = output.toString();
        // Clearing the buffer makes each call return only what was printed since the previous
        // call.
        output.reset();
        return text;
    }

    private void chat(int type, String text)
    {
        MinecraftForge.EVENT_BUS.post(new ClientChatReceivedEvent((byte) type, new ChatComponentText(text)));
    }

    private void footer(String text)
    {
        Minecraft.func_71410_x().field_71456_v.func_175181_h()
            .setFooter(text == null ? null : new ChatComponentText(text));
    }

    private void tick(int count)
    {
        for (int i = 0; i < count; i++)
        {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }

    private String copied() throws Exception
    {
        return (String) clipboard.getData(DataFlavor.stringFlavor);
    }

    private String current()
    {
        String status = type("/bw status");
        // The offset 9 is the length of "Current: ". For example, "... | Current: 3 Kills, 2 Beds,
        // 1 Final\n" gives "3 Kills, 2 Beds, 1 Final", with trim dropping the newline, so the
        // result is right only while Current comes last in the status output.
        return status.substring(status.indexOf("Current: ") + 9).trim();
    }

    /** Loads the mod in COPY mode with the footer's stats read. */
    private void playInCopyMode()
    {
        loadMod();
        type("/bw copy");
        footer(STATS_FOOTER);
        // The footer is only read on a tick, so without this tick the counters stay at zero.
        tick(1);
    }

    private Properties savedConfig() throws Exception
    {
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(configFile))
        {
            saved.load(in);
        }
        return saved;
    }

    @Test
    public void startLoadsSavedSettingsWritesDefaultsAndListens() throws Exception
    {
        loadMod();
        // With no file present, the first load saves mode OFF, the /ac prefix on and a delay of
        // zero.
        assertEquals("OFF", savedConfig().getProperty("general.mode"));
        assertEquals("true", savedConfig().getProperty("general.allChatPrefix"));
        assertEquals("0", savedConfig().getProperty("general.delayTenths"));

        Properties saved = new Properties();
        saved.setProperty("general.mode", "send");
        saved.setProperty("general.allChatPrefix", "false");
        saved.setProperty("general.minKills", "2");
        saved.setProperty("general.minFinals", "1");
        saved.setProperty("general.minBeds", "3");
        saved.setProperty("general.delayTenths", "6");
        try (OutputStream out = new FileOutputStream(configFile))
        {
            saved.store(out, null);
        }
        // The mode was written by hand in lower case as "send" and still loads as SEND, and six
        // tenths shows as 0.6s.
        loadMod();
        footer(STATS_FOOTER);
        tick(1);
        assertTrue(type("/bw status").contains("Mode: SEND | /ac prefix: OFF | Send delay: 0.6s"
            + " | Limits - Kills: 2, Beds: 3, Finals: 1 | Current: " + STATS));

        saved.setProperty("general.mode", "FLY");
        try (OutputStream out = new FileOutputStream(configFile))
        {
            saved.store(out, null);
        }
        // A mode name the mod doesn't know, such as FLY, loads as OFF.
        loadMod();
        assertTrue(type("/bw status").contains("Mode: OFF |"));
    }

    @Test
    public void modeCommandsSetTheModeAndSurviveARestart()
    {
        loadMod();
        // Mode words are accepted in any case.
        assertTrue(type("/bw COPY").contains("Auto-copy mode ON."));
        assertTrue(type("/bw send").contains("Auto-send mode ON. Stats post in chat automatically when each"
            + " game ends. (/ac prefix is ON - toggle with /bw actoggle)"));
        loadMod();
        assertTrue(type("/bw status").contains("Mode: SEND"));
        assertTrue(type("/bw off").contains("Auto-copy/send disabled."));
        loadMod();
        assertTrue(type("/bw status").contains("Mode: OFF"));
    }

    @Test
    public void acToggleFlipsThePrefixAndSavesIt()
    {
        loadMod();
        assertTrue(type("/bw actoggle").contains("/ac prefix is now OFF (sends to your current chat channel"));
        loadMod();
        assertTrue(type("/bw status").contains("/ac prefix: OFF"));
        assertTrue(type("/bw actoggle").contains("/ac prefix is now ON (sends to all chat)"));
    }

    @Test
    public void sendLimitSetsSavesAndRejectsBadInput()
    {
        loadMod();
        // The stat name is accepted in any case, so "Beds" sets the beds limit.
        assertTrue(type("/bw sendlimit Beds 4").contains("Auto-send will now require at least 4 beds before it fires."));
        loadMod();
        assertTrue(type("/bw status").contains("Limits - Kills: 0, Beds: 4, Finals: 0"));
        assertTrue(type("/bw sendlimit kills").contains("Usage: /bw sendlimit <kills|finals|beds> <count>"));
        assertTrue(type("/bw sendlimit kills two").contains("'two' isn't a valid number."));
        assertTrue(type("/bw sendlimit kills -1").contains("Sendlimit can't be negative."));
        assertTrue(type("/bw sendlimit deaths 1").contains("Unknown stat 'deaths'. Use kills, finals, or beds."));
        assertTrue(type("/bw status").contains("Limits - Kills: 0, Beds: 4, Finals: 0"));
    }

    @Test
    public void sendDelayStoresTenthsAndRejectsBadInput() throws Exception
    {
        loadMod();
        assertTrue(type("/bw senddelay 0.6").contains("Send delay set to 0.6s."));
        // The delay is saved in tenths of a second, so 0.6 is stored as "6".
        assertEquals("6", savedConfig().getProperty("general.delayTenths"));
        assertTrue(type("/bw senddelay 0").contains("Send delay set to instant (0s)."));
        assertTrue(type("/bw senddelay").contains("Usage: /bw senddelay <seconds>"));
        assertTrue(type("/bw senddelay soon").contains("'soon' isn't a valid number."));
        assertTrue(type("/bw senddelay -1").contains("Delay can't be negative."));
        // The rejected inputs leave the delay at the 0 set just before, so it shows as 0.0s.
        assertTrue(type("/bw status").contains("Send delay: 0.0s"));
    }

    @Test
    public void nowSendsInSendModeAndCopiesOtherwise() throws Exception
    {
        playInCopyMode();
        type("/bw send");
        // In SEND mode with the prefix on, the summary goes to all chat through /ac.
        assertTrue(type("/bw now").contains("[SENT] /ac " + STATS));
        type("/bw actoggle");
        assertTrue(type("/bw now").contains("[SENT] " + STATS + "\n"));
        type("/bw off");
        // In OFF mode, now copies the summary instead of sending it.
        assertTrue(type("/bw now").contains("Copied to clipboard: " + STATS));
        assertEquals(STATS, copied());
    }

    @Test
    public void resetStatusDebugFieldsHelpUsageAndUnknown()
    {
        loadMod();
        footer("Lobby");
        tick(1);
        // A footer without stats is still shown raw.
        assertTrue(type("/bw debug").contains("Raw tab footer: Lobby"));
        footer(STATS_FOOTER);
        tick(1);
        String debug = type("/bw debug");
        // In debug output, the footer's line breaks are shown as " | ".
        assertTrue(debug.contains("Raw tab footer: Kills: 3 | Final Kills: 1 | Beds Broken: 2"));
        assertTrue(debug.contains("Last error: none"));
        String fields = type("/bw fields");
        // The fields dump lists the tab overlay's fields by name and type, so these checks depend
        // on the names header and footer; the header was never set, so it prints null.
        assertTrue(fields.contains("header (IChatComponent) = null"));
        assertTrue(fields.contains("footer (IChatComponent) = Kills: 3 | Final Kills: 1 | Beds Broken: 2"));
        assertTrue(type("/bw reset").contains("Stats reset."));
        assertEquals("0 Kills, 0 Beds, 0 Finals", current());
        assertTrue(type("/bw help").contains("/bw senddelay <seconds> - Delay before auto-send fires"));
        assertTrue(type("/bw").contains("Usage: /bw <copy|send|off|actoggle|sendlimit|senddelay|now|reset|status|debug|help>"));
        assertTrue(type("/bw fly").contains("Unknown command. Run /bw help for a list of commands."));
    }

    @Test
    public void tabCompletesSubcommandsAndStatNames()
    {
        loadMod();
        // func_71530_a keeps the order of the options it is given, so this list also pins down the
        // order in which the mod offers its subcommands.
        assertEquals(Arrays.asList("send", "sendlimit", "senddelay", "status"), ClientCommandHandler.instance.tabComplete("/bw s"));
        assertEquals(Arrays.asList("finals"), ClientCommandHandler.instance.tabComplete("/bw sendlimit F"));
        // copy takes no argument, so there is nothing to suggest.
        assertNull(ClientCommandHandler.instance.tabComplete("/bw copy k"));
    }

    @Test
    public void statsComeFromTheFooterAndTheActionBar()
    {
        loadMod();
        footer(STATS_FOOTER);
        tick(1);
        assertEquals(STATS, current());
        // A footer that lacks the Beds Broken line leaves the last complete reading in place.
        footer("Kills: 9\nFinal Kills: 9");
        tick(1);
        assertEquals(STATS, current());
        chat(2, "Kills: 1 Final Kills: 0 Beds Broken: 1");
        // The action bar overrides the footer, and the summary uses the singular for a count of 1:
        // "1 Kill", "1 Bed", but "0 Finals".
        assertEquals("1 Kill, 1 Bed, 0 Finals", current());
    }

    @Test
    public void gameEndFromChatActsOncePerGameByMode() throws Exception
    {
        playInCopyMode();
        // A bed message that contains "1st" does not end the game.
        chat(0, "Someone's bed was destroyed by you, 1st bed!");
        assertEquals("", seen());
        chat(0, "1st Killer - someone");
        assertTrue(seen().contains("Copied to clipboard: " + STATS));
        assertEquals(STATS, copied());
        // Acting on the end of the game also zeroes the counters.
        assertEquals("0 Kills, 0 Beds, 0 Finals", current());
        chat(0, "Reward Summary");
        // A second end message in the same game does nothing more.
        assertEquals("", seen());

        loadMod();
        type("/bw send");
        type("/bw sendlimit finals 2");
        // The footer is still set from the first half, so this tick gives the new instance its
        // stats. One final is below the limit of 2, so the send is skipped with a notice.
        tick(1);
        chat(0, "You earned 20 tokens");
        assertTrue(seen().contains("Auto-send skipped - below your /bw sendlimit thresholds (" + STATS + ")."));

        loadMod();
        tick(1);
        // With the limit lowered to the one final counted, the same end message now sends.
        type("/bw sendlimit finals 1");
        chat(0, "1st Killer - someone");
        assertTrue(seen().contains("[SENT] /ac " + STATS));

        loadMod();
        type("/bw off");
        tick(1);
        chat(0, "1st Killer - someone");
        assertEquals("", seen());
        // In OFF mode the end message prints nothing and the counters are kept.
        assertEquals(STATS, current());
    }

    @Test
    public void delayedActionKeepsTheStatsAndIsNotRepeatedByALaterEndMessage() throws Exception
    {
        playInCopyMode();
        // Ten seconds is 100 tenths, which at two ticks per tenth is 200 ticks, so tick(200)
        // reaches the action. Clearing the footer first shows that the stats taken when the game
        // ended are the ones used.
        type("/bw senddelay 10");
        chat(0, "1st Killer - someone");
        footer(null);
        tick(200);
        assertTrue(seen().contains("Copied to clipboard: " + STATS));
        assertEquals(STATS, copied());
        type("/bw senddelay 0");
        // This end message comes after the delayed action has already run for this game, and it
        // must not trigger another copy.
        chat(0, "You earned 20 tokens");
        assertFalse(seen().contains("Copied"));
    }

    @Test
    public void footerLosingTheStatsFor40TicksEndsTheGame() throws Exception
    {
        playInCopyMode();
        footer("Lobby");
        tick(39);
        assertEquals("", seen());
        // The 40th tick in a row without stats in the footer ends the game, which is two seconds
        // at 20 ticks a second.
        tick(1);
        assertTrue(seen().contains("Copied to clipboard: " + STATS));
        assertEquals(STATS, copied());

        // A disconnect in SEND mode leaves no player to send with.
        loadMod();
        type("/bw send");
        footer(STATS_FOOTER);
        tick(1);
        EntityPlayerSP player = Minecraft.func_71410_x().field_71439_g;
        // With no player, the test passes as long as the end of the game after 40 ticks throws
        // nothing. The finally block restores the shared player so later tests still have one.
        Minecraft.func_71410_x().field_71439_g = null;
        footer(null);
        try
        {
            tick(40);
        }
        finally
        {
            Minecraft.func_71410_x().field_71439_g = player;
        }
    }

    @Test
    public void sendDelayWaitsTwoTicksPerTenth() throws Exception
    {
        playInCopyMode();
        // 0.3s is 3 tenths, which is 6 ticks: nothing appears after 5, and the 6th tick fires.
        type("/bw senddelay 0.3");
        chat(0, "1st Killer - someone");
        tick(5);
        assertEquals("", seen());
        tick(1);
        assertTrue(seen().contains("Copied to clipboard: " + STATS));
    }

    @Test
    public void postGameWindowPausesReadsThenRearmsWithZeroedCounters() throws Exception
    {
        loadMod();
        footer(STATS_FOOTER);
        tick(1);
        chat(0, "1st Killer - someone");
        footer("Kills: 9\nFinal Kills: 4\nBeds Broken: 5");
        chat(2, "Kills: 7 Final Kills: 7 Beds Broken: 7");
        // After the end of the game, readings from the footer and the action bar are ignored: on
        // tick 159 the old stats remain, and on tick 160 the counters zero.
        tick(159);
        assertEquals(STATS, current());
        tick(1);
        assertEquals("0 Kills, 0 Beds, 0 Finals", current());
        type("/bw copy");
        // Once the window is over, a tick reads the footer again (9 kills, 4 finals, 5 beds), and
        // Reward Summary then counts as a new game's end.
        tick(1);
        chat(0, "Reward Summary");
        assertEquals("9 Kills, 5 Beds, 4 Finals", copied());
        // This waits out a second 160-tick window plus one reading tick, so the next end message
        // acts again using the footer's stats.
        tick(161);
        seen();
        chat(0, "1st Killer - someone");
        assertTrue(seen().contains("Copied to clipboard: 9 Kills, 5 Beds, 4 Finals"));
    }

    @Test
    public void leavingZeroesTheCountersWithoutAnAction() throws Exception
    {
        playInCopyMode();
        chat(0, "Sending you to mini42A!");
        assertEquals("0 Kills, 0 Beds, 0 Finals", current());
        chat(0, "1st Killer - someone");
        footer(null);
        // After leaving, neither the end message nor 60 ticks without the footer's stats leads to
        // a copy, and the clipboard keeps the "" set in setup.
        tick(60);
        assertEquals("", seen());
        assertEquals("", copied());
    }

    @Test
    public void teleportWarningZeroesAfter70TicksUnlessCancelled()
    {
        loadMod();
        footer(STATS_FOOTER);
        tick(1);
        chat(0, "Teleporting you to the lobby in 3 seconds...");
        tick(70);
        // The cancel comes after 70 ticks and still prevents zeroing, even 100 ticks later.
        chat(0, "Teleport cancelled!");
        tick(100);
        assertEquals(STATS, current());
        chat(0, "Teleporting you to the lobby in 3 seconds...");
        tick(70);
        assertEquals(STATS, current());
        // With no cancel, the counters are still intact after 70 ticks and are zeroed on the 71st.
        tick(1);
        assertEquals("0 Kills, 0 Beds, 0 Finals", current());
    }
}
