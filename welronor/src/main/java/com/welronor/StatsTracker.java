/*
 * Tracks kills, final kills and beds broken during a game by reading them each client tick from a
 * tab overlay field and from action-bar chat, then copies or posts them once the game ends
 * according to the saved mode. onChat watches chat lines for end, leave and teleport messages;
 * onClientTick advances the teleport grace window, any delayed action and the post-game pause, and
 * otherwise reads the footer, treating 40 ticks without stats as a game end. Settings come from
 * the Configuration passed to loadConfig, and each setter writes its value back and saves whenever
 * a config is present. Counters are cleared by an auto-action, a leave or expired teleport, the
 * end of the pause, or /bw reset.
 */
package com.welronor;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiPlayerTabOverlay;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public class StatsTracker
{
    /**
     * OFF does nothing at game end, COPY puts the formatStats text on the clipboard, and SEND
     * posts it as a chat message only when the send limits are met.
     */
    public enum Mode { OFF, COPY, SEND }

    public Mode mode = Mode.OFF;
    public boolean allChatPrefix = true;

    /**
     * These are overwritten with the latest parsed values rather than incremented, so they mirror
     * whatever the footer or action bar last showed.
     */
    public int kills = 0;
    public int finals = 0;
    public int beds = 0;

    // Thresholds for /bw sendlimit - auto-send only fires if the current run
    // meets all of these. Defaults of 0 mean "no restriction".
    public int minKills = 0;
    public int minFinals = 0;
    public int minBeds = 0;

    // Send delay in tenths of a second (6 = 0.6s). 0 = instant.
    public int delayTenths = 0;

    // Auto-action pending countdown (in ticks).
    private int pendingTicks = -1;

    public String lastFooterRaw = "(none read yet)";
    public String lastError = null;

    /**
     * Becomes true once the footer has shown stats; only then do missing-footer ticks count toward
     * a game end, so a lobby that never shows stats never triggers one.
     */
    private boolean statsLineActive = false;
    private int missingFooterTicks = 0;

    // Set true when a game end or a lobby leave is detected; stats reads are
    // paused until the flag is cleared after STUCK_GAME_END_THRESHOLD ticks.
    private boolean gameEndTriggered = false;

    /**
     * 40 ticks is about two seconds at 20 ticks per second.
     */
    private static final int MISSING_TICKS_THRESHOLD = 40;

    /**
     * Set after a successful copy or send and cleared only when the post-game pause ends; while it
     * is true performAutoAction does nothing.
     */
    private boolean alreadySentThisGame = false;

    private int stuckGameEndTicks = 0;
    /**
     * 160 ticks is 8 seconds during which footer reads are paused after a game end or leave,
     * counted once any delayed action has fired.
     */
    private static final int STUCK_GAME_END_THRESHOLD = 160;

    private static final int TELEPORT_CANCEL_WINDOW_TICKS = 70;
    /**
     * -1 means no teleport warning is pending; otherwise it is the tick count since the warning,
     * and passing TELEPORT_CANCEL_WINDOW_TICKS wipes the stats the same way a leave does.
     */
    private int teleportWarningTicksAgo = -1;

    private Configuration config;

    /**
     * Static cache of the overlay field that last held the stats, so later ticks read it directly
     * instead of scanning; it is cleared as soon as it stops holding all three labels.
     */
    private static Field footerField = null;

    private static final Pattern KILLS_PATTERN = Pattern.compile("Kills:\\s*(\\d+)");
    private static final Pattern FINALS_PATTERN = Pattern.compile("Final Kills:\\s*(\\d+)");
    private static final Pattern BEDS_PATTERN = Pattern.compile("Beds Broken:\\s*(\\d+)");

    /**
     * Any one of the three phrases anywhere in a line, in any letter case, counts as a game end.
     */
    private static final Pattern END_TRIGGER =
        Pattern.compile("1st Killer|Reward Summary|You earned", Pattern.CASE_INSENSITIVE);

    // "Sending you to <something>" at the start of a message means the player
    // is leaving the current game.
    private static final Pattern LEAVE_TRIGGER =
        Pattern.compile("^Sending you to ", Pattern.CASE_INSENSITIVE);

    // "Teleporting you to the lobby in X seconds" - if "Teleport cancelled!"
    // follows within ~3.5s, the stats are kept.
    private static final Pattern TELEPORT_WARNING_TRIGGER =
        Pattern.compile("Teleporting you to the lobby in \\d+ seconds", Pattern.CASE_INSENSITIVE);
    private static final Pattern TELEPORT_CANCELLED_TRIGGER =
        Pattern.compile("^Teleport cancelled!", Pattern.CASE_INSENSITIVE);

    /**
     * Must run before the setters so they have a config to write into; missing keys are created
     * with the defaults shown and the file is saved. An unrecognised mode string such as copy2
     * makes valueOf throw and falls back to OFF.
     */
    public void loadConfig(Configuration config)
    {
        this.config = config;
        config.load();

        String modeStr = config.getString("mode", "general", "OFF", "OFF, COPY, or SEND");
        try
        {
            this.mode = Mode.valueOf(modeStr.toUpperCase());
        }
        catch (IllegalArgumentException e)
        {
            this.mode = Mode.OFF;
        }

        this.allChatPrefix = config.getBoolean("allChatPrefix", "general", true,
            "Prefix auto-sent stats with /ac to post to all chat even in a party");
        this.minKills = config.getInt("minKills", "general", 0, 0, Integer.MAX_VALUE,
            "Minimum kills required before auto-send will fire");
        this.minFinals = config.getInt("minFinals", "general", 0, 0, Integer.MAX_VALUE,
            "Minimum finals required before auto-send will fire");
        this.minBeds = config.getInt("minBeds", "general", 0, 0, Integer.MAX_VALUE,
            "Minimum beds required before auto-send will fire");
        // Bounded to 0..300 tenths, so a loaded delay is at most 30 seconds.
        this.delayTenths = config.getInt("delayTenths", "general", 0, 0, 300,
            "Send delay in tenths of a second (e.g. 6 = 0.6s). 0 = instant.");
        config.save();
    }

    public void setMode(Mode mode)
    {
        this.mode = mode;
        if (config != null)
        {
            // Stores the enum name, so loadConfig's valueOf reads it back unchanged on the next
            // start.
            config.get("general", "mode", "OFF").set(mode.name());
            config.save();
        }
    }

    public void toggleAllChat()
    {
        this.allChatPrefix = !this.allChatPrefix;
        if (config != null)
        {
            config.get("general", "allChatPrefix", true).set(this.allChatPrefix);
            config.save();
        }
    }

    /**
     * Returns false without changing any field for an unknown name; on success it stores the
     * threshold and saves once after the switch.
     */
    public boolean setSendLimit(String stat, int value)
    {
        switch (stat.toLowerCase())
        {
            case "kills":
                this.minKills = value;
                if (config != null) config.get("general", "minKills", 0).set(value);
                break;
            case "finals":
                this.minFinals = value;
                if (config != null) config.get("general", "minFinals", 0).set(value);
                break;
            case "beds":
                this.minBeds = value;
                if (config != null) config.get("general", "minBeds", 0).set(value);
                break;
            default:
                return false;
        }
        if (config != null)
        {
            config.save();
        }
        return true;
    }

    public void setDelay(int tenths)
    {
        this.delayTenths = tenths;
        if (config != null)
        {
            config.get("general", "delayTenths", 0).set(tenths);
            config.save();
        }
    }

    /**
     * Integer division and remainder split tenths into seconds and one decimal digit: 6 gives 0.6s
     * and 25 gives 2.5s.
     */
    public String formatDelay()
    {
        return (delayTenths / 10) + "." + (delayTenths % 10) + "s";
    }

    /**
     * All three must hold; with minKills 3 and 2 kills the result is false even if beds and finals
     * qualify.
     */
    public boolean meetsSendLimit()
    {
        return kills >= minKills && finals >= minFinals && beds >= minBeds;
    }

    public void reset()
    {
        kills = 0;
        finals = 0;
        beds = 0;
    }

    @SubscribeEvent
    public void onChat(ClientChatReceivedEvent event)
    {
        // Matching works on the trimmed text taken from the message; the checks below run in order
        // and each returns early, so one line fires at most one trigger.
        String line = event.message.func_150260_c().trim();

        if (event.type == 2)
        {
            // Action-bar messages only update the counters while no game end
            // is pending.
            if (!gameEndTriggered)
            {
                // Action-bar text uses the same all-three-labels match as the footer and never
                // reaches the trigger checks below.
                applyIfMatch(line);
            }
            return;
        }

        // Teleport warning: start the grace window; stats are wiped only if
        // it isn't cancelled in time.
        if (TELEPORT_WARNING_TRIGGER.matcher(line).find())
        {
            teleportWarningTicksAgo = 0;
            return;
        }

        // A cancel with no warning pending changes nothing, since -1 is already the idle value.
        if (TELEPORT_CANCELLED_TRIGGER.matcher(line).find())
        {
            // Keep stats, just cancel the pending reset.
            teleportWarningTicksAgo = -1;
            return;
        }

        // Unlike a normal end, no auto-action is scheduled, so the stats of a left game are
        // dropped rather than copied or sent; setting gameEndTriggered starts the 160-tick pause.
        if (LEAVE_TRIGGER.matcher(line).find())
        {
            // Player left the game - wipe everything and wait for a fresh game.
            pendingTicks = -1;
            statsLineActive = false;
            missingFooterTicks = 0;
            teleportWarningTicksAgo = -1;
            stuckGameEndTicks = 0;
            reset();
            gameEndTriggered = true;
            return;
        }

        // The !gameEndTriggered check stops a second end phrase in the same game, such as a Reward
        // Summary line after a 1st Killer line, from scheduling the action again; clearing
        // statsLineActive keeps the footer timeout from firing another end.
        if (!gameEndTriggered && END_TRIGGER.matcher(line).find())
        {
            gameEndTriggered = true;
            statsLineActive = false;
            scheduleAutoAction();
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event)
    {
        // Only the END phase is used, so each step below runs once per tick.
        if (event.phase != TickEvent.Phase.END)
        {
            return;
        }

        // The counter climbs until it passes 70, then the same wipe as a leave runs unless a
        // cancel line has reset it to -1 first.
        if (teleportWarningTicksAgo >= 0)
        {
            teleportWarningTicksAgo++;
            if (teleportWarningTicksAgo > TELEPORT_CANCEL_WINDOW_TICKS)
            {
                // Grace window passed with no cancellation - genuine teleport.
                teleportWarningTicksAgo = -1;
                pendingTicks = -1;
                statsLineActive = false;
                missingFooterTicks = 0;
                stuckGameEndTicks = 0;
                reset();
                gameEndTriggered = true;
            }
        }

        // Pending auto-action countdown (from /bw senddelay)
        if (pendingTicks > 0)
        {
            pendingTicks--;
            if (pendingTicks == 0)
            {
                pendingTicks = -1;
                performAutoAction();
            }
        }

        // After a game end, wait a fixed number of ticks once no delayed action is pending, then
        // clear the state so the next game starts fresh.
        if (gameEndTriggered)
        {
            // The pause counter advances only when no delayed action is waiting, so even a
            // 30-second delay is followed by the full 160 ticks.
            if (pendingTicks < 0) stuckGameEndTicks++;
            // Ending the pause resets the counters so the next game's reads start from zero and
            // clears alreadySentThisGame so the next end can act again.
            if (stuckGameEndTicks >= STUCK_GAME_END_THRESHOLD)
            {
                stuckGameEndTicks = 0;
                gameEndTriggered = false;
                statsLineActive = false;
                missingFooterTicks = 0;
                alreadySentThisGame = false;
                reset();
            }
            // Returning here means the footer is never read during the pause.
            return;
        }
        stuckGameEndTicks = 0;

        String footerText = readFooterText();
        boolean matchedThisTick = footerText != null && applyIfMatch(footerText.replace("\n", " "));

        if (matchedThisTick)
        {
            statsLineActive = true;
            missingFooterTicks = 0;
        }
        else if (statsLineActive)
        {
            missingFooterTicks++;
            if (missingFooterTicks >= MISSING_TICKS_THRESHOLD)
            {
                gameEndTriggered = true;
                statsLineActive = false;
                // Note: counters are NOT reset here, so the auto-action below
                // still sees the final values.
                scheduleAutoAction();
            }
        }
    }

    /**
     * With delay 0 the action runs inside this call; otherwise tenths are doubled into ticks,
     * since one tenth of a second is two ticks at 20 per second, so 6 tenths gives 12 ticks.
     */
    private void scheduleAutoAction()
    {
        if (delayTenths == 0)
        {
            performAutoAction();
        }
        else
        {
            pendingTicks = delayTenths * 2; // tenths -> ticks at 20 tps
        }
    }

    // Returns true and updates the counters if the text contains all three stats.
    private boolean applyIfMatch(String text)
    {
        Matcher km = KILLS_PATTERN.matcher(text);
        Matcher fm = FINALS_PATTERN.matcher(text);
        Matcher bm = BEDS_PATTERN.matcher(text);

        if (km.find() && fm.find() && bm.find())
        {
            kills = Integer.parseInt(km.group(1));
            finals = Integer.parseInt(fm.group(1));
            beds = Integer.parseInt(bm.group(1));
            return true;
        }

        return false;
    }

    /**
     * First tries the cached field and keeps it only while its text still carries all three
     * labels; otherwise it drops the cache and scans every non-static String or chat-component
     * field of the overlay's runtime class, caching the first that matches. When nothing matches,
     * the longest text seen goes into lastFooterRaw for /bw debug and null is returned. Any
     * exception is recorded in lastError and also yields null.
     */
    private String readFooterText()
    {
        try
        {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc.field_71456_v == null)
            {
                lastError = "ingameGUI is null";
                return null;
            }

            GuiPlayerTabOverlay tabOverlay = mc.field_71456_v.func_175181_h();
            if (tabOverlay == null)
            {
                lastError = "getTabList() returned null";
                return null;
            }

            if (footerField != null)
            {
                String text = textOf(footerField.get(tabOverlay));
                if (text != null
                    && KILLS_PATTERN.matcher(text).find()
                    && FINALS_PATTERN.matcher(text).find()
                    && BEDS_PATTERN.matcher(text).find())
                {
                    lastError = null;
                    lastFooterRaw = text;
                    return text;
                }
                footerField = null;
            }

            String bestCandidate = null;

            // getDeclaredFields lists only fields declared on the runtime class itself, not
            // inherited ones.
            for (Field f : tabOverlay.getClass().getDeclaredFields())
            {
                if (Modifier.isStatic(f.getModifiers()))
                {
                    continue;
                }
                if (f.getType() != String.class && !IChatComponent.class.isAssignableFrom(f.getType()))
                {
                    continue;
                }

                // setAccessible lets the private fields of the overlay be read.
                f.setAccessible(true);
                String text = textOf(f.get(tabOverlay));
                if (text == null)
                {
                    continue;
                }

                if (KILLS_PATTERN.matcher(text).find()
                    && FINALS_PATTERN.matcher(text).find()
                    && BEDS_PATTERN.matcher(text).find())
                {
                    footerField = f;
                    lastError = null;
                    lastFooterRaw = text;
                    return text;
                }

                if (bestCandidate == null || text.length() > bestCandidate.length())
                {
                    bestCandidate = text;
                }
            }

            if (bestCandidate != null)
            {
                lastFooterRaw = bestCandidate;
            }
            lastError = "No field currently contains Bed Wars stats text (normal outside a game)";
            return null;
        }
        catch (Exception e)
        {
            lastError = e.getClass().getSimpleName() + ": " + e.getMessage();
            return null;
        }
    }

    /**
     * Any other type, and null, gives null, which both callers treat as no text.
     */
    private static String textOf(Object value)
    {
        if (value instanceof String)
        {
            return (String) value;
        }
        if (value instanceof IChatComponent)
        {
            return ((IChatComponent) value).func_150260_c();
        }
        return null;
    }

    /**
     * Unlike readFooterText it lists every non-static field whatever its type, using toString;
     * values longer than 70 characters are cut to 70 plus '...', and an exception becomes a final
     * Error line instead of propagating.
     */
    public List<String> inspectTabOverlayFields()
    {
        List<String> result = new ArrayList<String>();
        try
        {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc.field_71456_v == null)
            {
                result.add("ingameGUI is null");
                return result;
            }

            GuiPlayerTabOverlay tabOverlay = mc.field_71456_v.func_175181_h();
            if (tabOverlay == null)
            {
                result.add("getTabList() returned null");
                return result;
            }

            for (Field f : tabOverlay.getClass().getDeclaredFields())
            {
                if (Modifier.isStatic(f.getModifiers()))
                {
                    continue;
                }

                f.setAccessible(true);
                Object val = f.get(tabOverlay);
                String valStr = (val == null) ? "null" : val.toString().replace("\n", " | ");
                if (valStr.length() > 70)
                {
                    valStr = valStr.substring(0, 70) + "...";
                }

                result.add(f.getName() + " (" + f.getType().getSimpleName() + ") = " + valStr);
            }
        }
        catch (Exception e)
        {
            result.add("Error: " + e);
        }
        return result;
    }

    /**
     * COPY always copies; SEND posts only when meetsSendLimit passes, and a skipped send leaves
     * the counters and the guard untouched until the post-game pause resets them. OFF does
     * nothing.
     */
    private void performAutoAction()
    {
        if (alreadySentThisGame)
        {
            return;
        }

        if (mode == Mode.COPY)
        {
            copyToClipboard();
            alreadySentThisGame = true;
            reset();
        }
        else if (mode == Mode.SEND)
        {
            if (meetsSendLimit())
            {
                sendToChat();
                alreadySentThisGame = true;
                reset();
            }
            else
            {
                feedback("Auto-send skipped - below your /bw sendlimit thresholds (" + formatStats() + ").");
            }
        }
    }

    /**
     * Unlike performAutoAction this does not reset the counters, so /bw now can be repeated with
     * the same values.
     */
    public void copyToClipboard()
    {
        Toolkit.getDefaultToolkit().getSystemClipboard()
            .setContents(new StringSelection(formatStats()), null);
        feedback("Copied to clipboard: " + formatStats());
    }

    public void sendToChat()
    {
        // The /ac prefix is added only when allChatPrefix is on; otherwise the bare stats text is
        // sent.
        String message = allChatPrefix ? ("/ac " + formatStats()) : formatStats();
        // No player (e.g. after a disconnect) means there is no chat to send to.
        if (Minecraft.func_71410_x().field_71439_g != null)
        {
            Minecraft.func_71410_x().field_71439_g.func_71165_d(message);
        }
    }

    /**
     * Order is kills, beds, finals, for example 1 Kill, 0 Beds, 3 Finals.
     */
    public String formatStats()
    {
        return pluralize(kills, "Kill", "Kills") + ", "
             + pluralize(beds, "Bed", "Beds") + ", "
             + pluralize(finals, "Final", "Finals");
    }

    /**
     * Only a count of exactly 1 takes the singular; 0 and negatives use the plural.
     */
    private static String pluralize(int count, String singular, String plural)
    {
        return count + " " + (count == 1 ? singular : plural);
    }

    /**
     * Each message gets an aqua [WelroNor] tag followed by a formatting reset; with no player
     * present the message is dropped silently.
     */
    public void feedback(String msg)
    {
        if (Minecraft.func_71410_x().field_71439_g != null)
        {
            Minecraft.func_71410_x().field_71439_g.func_145747_a(
                new ChatComponentText(EnumChatFormatting.AQUA + "[WelroNor] "
                    + EnumChatFormatting.RESET + msg));
        }
    }
}
