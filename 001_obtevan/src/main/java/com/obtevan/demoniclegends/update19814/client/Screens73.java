/*
 * Handles the client side of two server-driven screens and of a held technique key. prompt stores
 * a faction prompt, which the client tick opens as a FactionScreen once the current screen allows
 * it; a prompt with the sentinel nonce instead clears it and closes an open FactionScreen. rows
 * refreshes an open FruitScreen or opens one when the packet asks. key tracks whether the
 * technique key is down, and the tick turns that into Hold packets while LokiStyle is active. The
 * static state is reset when the level or player goes away, and the key state is also reset when
 * the level changes.
 */
package com.obtevan.demoniclegends.update19814.client;

import com.obtevan.demoniclegends.races1960.client.RaceScreen;
import com.obtevan.demoniclegends.update19814.Network73;
import com.obtevan.demoniclegends.upgrade.LokiStyle;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModKeyMappings;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class Screens73 {
    /**
     * Holds the prompt waiting to be shown; the tick takes it and clears it when it opens the
     * screen.
     */
    private static Network73.Prompt pending;
    private static boolean down;
    /**
     * Holds the last charging value seen, so the tick can send a packet when it changes.
     */
    private static boolean previous;
    /**
     * Counts ticks so that a held charge is resent only every fourth tick.
     */
    private static int clock;
    /**
     * Holds the last level, compared by reference to detect a level change.
     */
    private static Object world;

    public static void prompt(Network73.Prompt prompt) {
        if (prompt.nonce().equals(new UUID(0L, 0L))) {
            pending = null;
            if (Minecraft.m_91087_().f_91080_ instanceof FactionScreen) Minecraft.m_91087_().m_91152_(null);
        }
        else pending = prompt;
    }

    public static void rows(Network73.Rows data) {
        Minecraft minecraft = Minecraft.m_91087_();
        // An open fruit screen is refreshed in place whatever the open flag says. Otherwise a
        // screen is created only when the packet asks, so refresh replies don't open one.
        if (minecraft.f_91080_ instanceof FruitScreen screen) screen.update(data.json());
        else if (data.open()) minecraft.m_91152_(new FruitScreen(data.json()));
    }

    @SubscribeEvent
    public static void key(InputEvent.Key event) {
        // Matches on both key and scan code. Repeat events leave down as it is, so only a release
        // ends the hold.
        if (MinepieceModKeyMappings.KEY_START_TECHNIQUE.m_90832_(event.getKey(), event.getScanCode())) {
            if (event.getAction() == GLFW.GLFW_PRESS) down = true;
            else if (event.getAction() == GLFW.GLFW_RELEASE) down = false;
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a level or player, all state is dropped, so a prompt or held key does not carry
        // into the next session.
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            pending = null; previous = false; down = false; world = null; return;
        }
        // On a level change only the key state is reset; a pending prompt is kept.
        if (world != minecraft.f_91073_) {
            world = minecraft.f_91073_; previous = false; down = false;
        }
        // The faction choice never interrupts another screen, except a race screen that is already
        // done, or a faction screen whose token a newer prompt replaces.
        if (pending != null && (minecraft.f_91080_ == null || minecraft.f_91080_ instanceof FactionScreen
                || minecraft.f_91080_ instanceof RaceScreen screen && screen.submitted())) {
            // Pending is cleared before the screen opens, so each prompt opens the screen once.
            var prompt = pending; pending = null;
            minecraft.m_91152_(new FactionScreen(prompt));
        }
        boolean active = LokiStyle.active(minecraft.f_91074_);
        boolean charging = active && minecraft.f_91080_ == null && down;
        // While the style is active, a Hold is sent on every change of the charging state and
        // every fourth tick while charging. For example, pressing at clock 10 sends true at 10, 12
        // and 16, and releasing at 17 sends false. Opening any screen counts as a release.
        if (active && (charging && clock % 4 == 0
                || charging != previous)) Network73.CHANNEL.sendToServer(new Network73.Hold(charging));
        previous = charging; clock++;
    }

    public static final class FactionScreen extends Screen {
        /**
         * Its nonce is echoed back in the Choose packet so the server can match the answer to this
         * prompt.
         */
        private final Network73.Prompt packet;
        private String selected = "pirate";
        /**
         * Once set, this stays true; each re-run of init rebuilds the confirm button disabled.
         */
        private boolean submitted;

        public FactionScreen(Network73.Prompt packet) {
            super(Component.m_237113_("Choose your organization")); this.packet = packet;
        }

        @Override protected void m_7856_() {
            int width = Math.min(420, f_96543_ - 28), x = (f_96543_ - width) / 2;
            int y = Math.max(52, f_96544_ / 2 - 60);
            String[] values = {"pirate", "marine", "revolutionary"};
            String[] labels = {"Pirate", "Marine", "Revolutionary"};
            for (int i = 0; i < 3; i++) {
                String value = values[i];
                // Each button captures its own value, so clicking it only changes the selection
                // and does not send anything.
                m_142416_(Button.m_253074_(Component.m_237113_(labels[i]), ignored -> selected = value)
                        .m_252987_(x, y + i * 29, width, 24).m_253136_());
            }
            m_142416_(Button.m_253074_(Component.m_237113_("Confirm organization"), button -> {
                // The button is disabled before sending, so one screen sends only one choice.
                submitted = true; button.f_93623_ = false;
                Network73.CHANNEL.sendToServer(new Network73.Choose(selected, packet.nonce()));
            }).m_252987_(x, y + 128, width, 22).m_253136_()).f_93623_ = !submitted;
        }

        @Override public boolean m_7043_() { return false; }
        @Override public boolean m_6913_() { return false; }
        @Override public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
            g.m_280509_(0, 0, f_96543_, f_96544_, 0xF20A101B);
            // Uses the same y as init, so the header text sits above the buttons at y, y+29 and
            // y+58, and the status lines sit between them and the confirm button at y+128.
            int y = Math.max(52, f_96544_ / 2 - 60);
            g.m_280137_(f_96547_, "NEW ERA / ORGANIZATION", f_96543_ / 2, y - 36, 0xFFC8A977);
            g.m_280137_(f_96547_, "Choose your allegiance", f_96543_ / 2, y - 20, 0xFFF0ECDF);
            // Any value other than marine or revolutionary falls back to the pirate text.
            String detail = switch (selected) {
                case "marine" -> "Marine affiliation; NPCs keep their usual behavior.";
                case "revolutionary" -> "Revolutionary affiliation; NPCs keep their usual behavior.";
                default -> "Pirate affiliation; NPCs keep their usual behavior.";
            };
            g.m_280137_(f_96547_, "Selected: " + selected, f_96543_ / 2, y + 94, 0xFFE3CBA4);
            g.m_280137_(f_96547_, submitted ? "Saving..." : detail, f_96543_ / 2, y + 111, 0xFFBBC8D8);
            super.m_88315_(g, mx, my, pt);
        }
    }

    public static final class FruitScreen extends Screen {
        private record Row(String name, String id, String status, String owner) {}
        /**
         * all keeps every row from the latest packet; visible is the filtered subset that is drawn
         * and scrolled.
         */
        private final List<Row> all = new ArrayList<>();
        private final List<Row> visible = new ArrayList<>();
        /**
         * scroll is the index of the first drawn row in visible; clock counts ticks for the
         * automatic refresh.
         */
        private EditBox search; private String query = ""; private int scroll, clock;

        public FruitScreen(String json) {
            super(Component.m_237113_("World Devil Fruits")); update(json);
        }

        /**
         * Replaces every row with the packet's JSON array. Each element must be an object with
         * name, id, status and owner strings; if one is missing, get returns null and the call
         * fails.
         */
        public void update(String json) {
            all.clear();
            for (var item : JsonParser.parseString(json).getAsJsonArray()) {
                JsonObject object = item.getAsJsonObject();
                all.add(new Row(object.get("name").getAsString(), object.get("id").getAsString(),
                        object.get("status").getAsString(), object.get("owner").getAsString()));
            }
            // Reapplies the current query, so the search still holds after a refresh.
            filter();
        }

        private void filter() {
            // A row matches when the lowercased, trimmed query appears anywhere in its four fields
            // joined by spaces.
            visible.clear(); String lowered = query.toLowerCase(Locale.ROOT).trim();
            for (Row row : all) if ((row.name + " " + row.id + " " + row.status + " " + row.owner)
                    .toLowerCase(Locale.ROOT).contains(lowered)) visible.add(row);
            // Clamps scroll into 0 to size minus capacity. For example, 10 rows with a capacity of
            // 4 allow a scroll of at most 6.
            scroll = Math.max(0, Math.min(scroll, Math.max(0, visible.size() - capacity())));
        }
        private int width() { return Math.min(740, f_96543_ - 24); }
        /**
         * Rows are 47 pixels apart, below 126 pixels kept for header and footer, with at least one
         * row. For example, a height of 360 gives 234 / 47, which is 4 rows.
         */
        private int capacity() { return Math.max(1, (f_96544_ - 126) / 47); }
        @Override protected void m_7856_() {
            int x = (f_96543_ - width()) / 2;
            search = m_142416_(new EditBox(f_96547_, x + 10, 43, width() - 116, 22,
                    Component.m_237113_("Search fruits, players or crews")));
            search.m_94199_(128);
            // Every edit resets scroll to the top and refilters.
            search.m_94151_(value -> { query = value; scroll = 0; filter(); });
            search.m_94144_(query);
            m_142416_(Button.m_253074_(Component.m_237113_("Refresh"),
                    ignored -> Network73.CHANNEL.sendToServer(new Network73.Refresh()))
                    .m_252987_(x + width() - 98, 43, 88, 22).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_("Close"), ignored -> m_7379_())
                    .m_252987_(x + width() - 88, f_96544_ - 30, 78, 20).m_253136_());
            filter();
        }
        @Override public void m_86600_() {
            clock++;
            // While the screen is open, a refresh is requested every 40 ticks.
            if (clock % 40 == 0) Network73.CHANNEL.sendToServer(new Network73.Refresh());
        }
        @Override public boolean m_7043_() { return false; }
        @Override public boolean m_6050_(double mx, double my, double delta) {
            // Each wheel step moves two rows against the sign of delta, so a positive delta
            // scrolls up, clamped the same way as in filter.
            scroll = Math.max(0, Math.min(Math.max(0, visible.size() - capacity()),
                    scroll - (int) Math.signum(delta) * 2));
            return true;
        }
        @Override public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
            g.m_280509_(0, 0, f_96543_, f_96544_, 0xEF0A111D);
            int x = (f_96543_ - width()) / 2, width = width();
            g.m_280488_(f_96547_, "NEW ERA / WORLD DEVIL FRUITS", x + 10, 15, 0xFFE5CC9E);
            g.m_280488_(f_96547_, "Search by fruit, owner, NPC, crew or status", x + 10, 29, 0xFF9EAFC5);
            for (int i = 0; i < capacity() && scroll + i < visible.size(); i++) {
                // Each row is a 43-pixel panel, leaving a 4-pixel gap before the next one at 47.
                Row row = visible.get(scroll + i); int top = 76 + i * 47;
                g.m_280509_(x + 8, top, x + width - 8, top + 43, 0xFF182538);
                g.m_280488_(f_96547_, row.name, x + 16, top + 5, 0xFFE9EDF4);
                // Eaten and Available get their own colours; any other status uses the third
                // colour.
                int color = row.status.equals("Eaten") ? 0xFFFFB58A
                        : row.status.equals("Available") ? 0xFF8CE3B2 : 0xFFFFDB85;
                g.m_280488_(f_96547_, row.status, x + width - 110, top + 5, color);
                // Owner text wraps to the panel width minus 42 pixels.
                g.m_280554_(f_96547_, Component.m_237113_(row.owner), x + 16, top + 19, width - 42, 0xFFB4C5D9);
            }
            g.m_280488_(f_96547_, visible.size() + " matching fruits | Saved world ownership",
                    x + 10, f_96544_ - 23, 0xFF9EAFC5);
            super.m_88315_(g, mx, my, pt);
        }
    }
}
