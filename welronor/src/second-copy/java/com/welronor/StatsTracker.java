/*
 * Tracks kills, final kills and beds broken in a Bed Wars game, reading them from chat messages of
 * type 2 and from the tab list footer, and copies or sends a summary once the game ends. Two Forge
 * event handlers drive it: onChat parses stats and watches for start and end phrases, while
 * onClientTick counts down any send delay, rereads the footer and treats the stats vanishing for
 * 40 ticks as a game end. Both end paths go through scheduleAutoAction, and gameEndTriggered
 * blocks a second trigger until a new game starts or the stats return. Settings are read from and
 * written back to a Forge Configuration.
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

public class StatsTracker {

    /**
     * OFF does nothing at game end, COPY puts the summary on the clipboard, and SEND posts it to
     * chat if the minimum thresholds are met.
     */
    public static enum Mode { OFF, COPY, SEND }

    public Mode mode = Mode.OFF;
    public boolean allChatPrefix = true;

    /**
     * Last values parsed from a source holding all three stats; they are only overwritten
     * together, so a partial match keeps the previous round's numbers.
     */
    public int kills  = 0, finals = 0, beds = 0;
    public int minKills = 0, minFinals = 0, minBeds = 0;
    public int delayTenths = 0;
    
    /**
     * Ticks left before a delayed auto-action fires; -1 means nothing is pending, and onClientTick
     * uses that to tell whether a send is still waiting.
     */
    private int pendingTicks = -1;

    /**
     * Diagnostic text: the matched footer or, when no field matches, the longest text field seen
     * during the scan.
     */
    public String lastFooterRaw = "(none read yet)";
    public String lastError = null;

    private boolean statsLineActive    = false;
    /**
     * Consecutive ticks the footer has lacked stats while a game was live; reset to zero whenever
     * the stats are read again.
     */
    private int     missingFooterTicks = 0;

    // Guard: only fire one auto-action per game end. Reset when a new game starts
    // or when stats lines return after having vanished.
    private boolean gameEndTriggered = false;

    /**
     * At 20 ticks per second, 40 consecutive ticks is two seconds without stats in the footer.
     */
    private static final int MISSING_TICKS_THRESHOLD = 40;

    private Configuration config;
    /**
     * Static cache of the tab overlay field that last held the stats, so later ticks can skip the
     * reflective scan; shared by every instance.
     */
    private static Field footerField = null;

    private static final Pattern KILLS_PATTERN  = Pattern.compile("Kills:\\s*(\\d+)");
    private static final Pattern FINALS_PATTERN = Pattern.compile("Final Kills:\\s*(\\d+)");
    private static final Pattern BEDS_PATTERN   = Pattern.compile("Beds Broken:\\s*(\\d+)");

    /**
     * Any one of these phrases, found anywhere in a chat line and in any case, counts as the end
     * of a game.
     */
    private static final Pattern END_TRIGGER      = Pattern.compile(
            "1st Killer|Reward Summary|You earned", Pattern.CASE_INSENSITIVE);
    private static final Pattern NEW_GAME_TRIGGER = Pattern.compile(
            "The game starts in \\d+ seconds!", Pattern.CASE_INSENSITIVE);

    // ------------------------------------------------------------------
    // Config
    // ------------------------------------------------------------------

    public void loadConfig(Configuration cfg) {
        this.config = cfg;
        // Loading first lets the getters below return stored values; the save at the end writes
        // back any defaults and comments that were missing.
        cfg.load();

        String m = cfg.getString("mode", "general", "OFF", "OFF, COPY, or SEND");
        // The stored name is upper-cased, so "send" selects SEND; an unknown name falls back to
        // OFF rather than failing.
        try { this.mode = Mode.valueOf(m.toUpperCase()); }
        catch (IllegalArgumentException e) { this.mode = Mode.OFF; }

        this.allChatPrefix = cfg.getBoolean("allChatPrefix", "general", true,
                "Prefix auto-sent stats with /ac to post to all chat even in a party");
                
        minKills   = cfg.getInt("minKills",   "general", 0, 0, Integer.MAX_VALUE, "Minimum kills required before auto-send will fire");
        minFinals  = cfg.getInt("minFinals",  "general", 0, 0, Integer.MAX_VALUE, "Minimum finals required before auto-send will fire");
        minBeds    = cfg.getInt("minBeds",    "general", 0, 0, Integer.MAX_VALUE, "Minimum beds required before auto-send will fire");
        // Limited to 0 through 300 tenths, so the delay can be at most 30 seconds.
        delayTenths = cfg.getInt("delayTenths", "general", 0, 0, 300, "Send delay in tenths of a second (e.g. 6 = 0.6s). 0 = instant.");

        cfg.save();
    }

    public void setMode(Mode m) {
        this.mode = m;
        // Before loadConfig runs there is no config, so this and the other setters change only the
        // in-memory value.
        if (config != null) {
            config.get("general", "mode", "OFF").set(m.name());
            config.save();
        }
    }

    public void toggleAllChat() {
        allChatPrefix = !allChatPrefix;
        if (config != null) {
            config.get("general", "allChatPrefix", true).set(allChatPrefix);
            config.save();
        }
    }

    public boolean setSendLimit(String stat, int val) {
        // Stat names are matched case-insensitively; an unknown name returns false and changes
        // nothing, and val is stored as given.
        switch (stat.toLowerCase()) {
            case "kills": minKills = val; if (config != null) config.get("general", "minKills", 0).set(val); break;
            case "finals": minFinals = val; if (config != null) config.get("general", "minFinals", 0).set(val); break;
            case "beds": minBeds = val; if (config != null) config.get("general", "minBeds", 0).set(val); break;
            default: return false;
        }
        if (config != null) config.save();
        return true;
    }

    public void setDelay(int tenths) {
        delayTenths = tenths;
        if (config != null) {
            config.get("general", "delayTenths", 0).set(tenths);
            config.save();
        }
    }
    
    public String formatDelay() {
        // Splits tenths into whole and fractional seconds: 6 gives "0.6s" and 25 gives "2.5s".
        return (delayTenths / 10) + "." + (delayTenths % 10) + "s";
    }

    public boolean meetsSendLimit() {
        // Every threshold must be met: with minKills 3 and kills 2, this is false even if finals
        // and beds pass.
        return kills >= minKills && finals >= minFinals && beds >= minBeds;
    }

    public void reset() { kills = 0; finals = 0; beds = 0; }

    // ------------------------------------------------------------------
    // Events
    // ------------------------------------------------------------------

    @SubscribeEvent
    public void onChat(ClientChatReceivedEvent e) {
        String raw = e.message.func_150260_c().trim();

        // Type 2 messages only update the counters and never affect the new-game or end-of-game
        // triggers.
        if (e.type == 2) {
            applyIfMatch(raw);
            return;
        }

        // New game wipes the guard
        if (NEW_GAME_TRIGGER.matcher(raw).find()) {
            gameEndTriggered = false;
            return;
        }

        // statsLineActive is cleared only once the footer loses the stats, so a footer that still
        // shows them doesn't count as stats returning; gameEndTriggered stops a second trigger.
        if (!gameEndTriggered && END_TRIGGER.matcher(raw).find()) {
            gameEndTriggered  = true;
            scheduleAutoAction();
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent e) {
        // Running only in the END phase makes the countdown and footer read happen once per tick
        // instead of twice.
        if (e.phase != TickEvent.Phase.END) return;

        // Handle pending send delay
        if (pendingTicks > 0) {
            pendingTicks--;
            // Clearing to -1 before acting marks the delay as done, which lets the footer-return
            // branch below reset the guard.
            if (pendingTicks == 0) {
                pendingTicks = -1;
                performAutoAction();
            }
        }

        String footer = readFooterText();
        boolean footerHasStats = footer != null && applyIfMatch(footer.replace("\n", " "));

        if (footerHasStats) {
            // If a game ended but now stats have returned, ensure triggers are reset for next round
            if (!statsLineActive && pendingTicks < 0 && gameEndTriggered) {
                gameEndTriggered = false;
            }
            statsLineActive = true;
            missingFooterTicks = 0;

        } else if (gameEndTriggered) {
            statsLineActive = false;
        } else if (statsLineActive) {
            missingFooterTicks++;
            // Ending by timeout needs the footer to have shown stats first; an empty footer
            // outside a game never starts this count.
            if (missingFooterTicks >= MISSING_TICKS_THRESHOLD) {
                gameEndTriggered = true;
                statsLineActive = false;
                scheduleAutoAction();
            }
        }
    }

    private void scheduleAutoAction() {
        if (delayTenths == 0) {
            performAutoAction();
        } else {
            // For example, 6 tenths becomes 12 ticks, counted down in onClientTick.
            pendingTicks = delayTenths * 2; // Convert tenths -> ticks (20 ticks per second)
        }
    }

    private boolean applyIfMatch(String s) {
        Matcher km = KILLS_PATTERN.matcher(s);
        Matcher fm = FINALS_PATTERN.matcher(s);
        Matcher bm = BEDS_PATTERN.matcher(s);

        // All three labels must be present; because && short-circuits, a missing kills label stops
        // the other searches.
        if (km.find() && fm.find() && bm.find()) {
            kills  = Integer.parseInt(km.group(1));
            finals = Integer.parseInt(fm.group(1));
            beds   = Integer.parseInt(bm.group(1));
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    // Footer detection (scan-or-cache)
    // ------------------------------------------------------------------

    private String readFooterText() {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc.field_71456_v == null) { lastError = "ingameGUI is null"; return null; }

            GuiPlayerTabOverlay tabList = mc.field_71456_v.func_175181_h();
            if (tabList == null) { lastError = "getTabList() returned null"; return null; }

            // The cached field is checked first; if it no longer holds all three stats, the cache
            // is dropped and every field is scanned again.
            if (footerField != null) {
                String v = textOf(footerField.get(tabList));
                if (v != null && KILLS_PATTERN.matcher(v).find() && FINALS_PATTERN.matcher(v).find() && BEDS_PATTERN.matcher(v).find()) {
                    lastError      = null;
                    lastFooterRaw  = v;
                    return v;
                }
                footerField = null;
            }

            String longestSeenString = null;

            for (Field f : tabList.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                // Only instance fields of type String or IChatComponent can hold the footer text,
                // so other fields are skipped.
                if (f.getType() != String.class && !IChatComponent.class.isAssignableFrom(f.getType())) continue;

                f.setAccessible(true);
                String v = textOf(f.get(tabList));
                if (v == null) continue;

                if (KILLS_PATTERN.matcher(v).find() && FINALS_PATTERN.matcher(v).find() && BEDS_PATTERN.matcher(v).find()) {
                    // The first field with all three stats is cached for the next tick.
                    footerField   = f;
                    lastError     = null;
                    lastFooterRaw = v;
                    return v;
                }

                if (longestSeenString == null || v.length() > longestSeenString.length()) {
                    longestSeenString = v;
                }
            }

            if (longestSeenString != null) lastFooterRaw = longestSeenString;
            lastError = "No field currently contains Bed Wars stats text (normal outside a game)";
            return null;

        } catch (Exception ex) {
            lastError = ex.getClass().getSimpleName() + ": " + ex.getMessage();
            return null;
        }
    }

    /**
     * Gives the plain text of a String or chat component; null or any other type yields null so
     * callers skip it.
     */
    private static String textOf(Object val) {
        if (val instanceof String)          return (String) val;
        if (val instanceof IChatComponent)  return ((IChatComponent) val).func_150260_c();
        return null;
    }

    // Lists the tab overlay's instance fields and their values for debugging
    public List<String> inspectTabOverlayFields() {
        List<String> out = new ArrayList<String>();
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc.field_71456_v == null) { out.add("ingameGUI is null"); return out; }
            GuiPlayerTabOverlay tabList = mc.field_71456_v.func_175181_h();
            if (tabList == null) { out.add("getTabList() returned null"); return out; }

            for (Field f : tabList.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);

                Object val = f.get(tabList);
                // Newlines are shown as " | " and values longer than 70 characters are cut, so a
                // 100-character value shows its first 70 followed by "...".
                String valStr = val == null ? "null" : val.toString().replace("\n", " | ");
                if (valStr.length() > 70) valStr = valStr.substring(0, 70) + "...";

                out.add(f.getName() + " (" + f.getType().getSimpleName() + ") = " + valStr);
            }
        } catch (Exception ex) {
            out.add("Error: " + ex);
        }
        return out;
    }

    // ------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------

    private void performAutoAction() {
        // COPY ignores the thresholds; only SEND checks them, and OFF falls through and does
        // nothing.
        if (mode == Mode.COPY) {
            copyToClipboard();
        } else if (mode == Mode.SEND) {
            if (meetsSendLimit()) sendToChat();
            else feedback("Auto-send skipped - below your /bw sendlimit thresholds (" + formatStats() + ").");
        }
    }

    public void copyToClipboard() {
        Toolkit.getDefaultToolkit().getSystemClipboard()
                .setContents(new StringSelection(formatStats()), null);
        feedback("Copied to clipboard: " + formatStats());
    }

    public void sendToChat() {
        // With the prefix on, the message becomes "/ac " plus the summary, which goes to all chat
        // even from a party.
        String msg = allChatPrefix ? "/ac " + formatStats() : formatStats();
        // No player (e.g. after a disconnect) means there is no chat to send to.
        if (Minecraft.func_71410_x().field_71439_g != null)
            Minecraft.func_71410_x().field_71439_g.func_71165_d(msg);
    }

    public String formatStats() {
        // Order is kills, beds, finals: 1 kill, 0 beds and 2 finals gives "1 Kill, 0 Beds, 2
        // Finals".
        return pluralize(kills,  "Kill",  "Kills")  + ", "
             + pluralize(beds,   "Bed",   "Beds")   + ", "
             + pluralize(finals, "Final", "Finals");
    }

    private static String pluralize(int n, String singular, String plural) {
        // Only exactly 1 takes the singular; 0 and every other count use the plural.
        return n + " " + (n == 1 ? singular : plural);
    }

    public void feedback(String msg) {
        // Feedback is shown only to this client, tagged with the aqua prefix, and dropped when
        // there is no player.
        if (Minecraft.func_71410_x().field_71439_g != null)
            Minecraft.func_71410_x().field_71439_g.func_145747_a(
                    new ChatComponentText(EnumChatFormatting.AQUA + "[WelroNor] "
                            + EnumChatFormatting.RESET + msg));
    }
}
