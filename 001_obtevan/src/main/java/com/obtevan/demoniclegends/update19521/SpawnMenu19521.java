/*
 * Shows a server-side chest-style menu for viewing and editing per-world spawn rules of entity
 * types. The top 54 slots are display-only buttons, and the player's inventory follows below them.
 * The constructor builds the slots and calls refresh. refresh draws either a paginated list of
 * matching ids with control buttons in slots 45 to 53, or, when an id is selected, that id's
 * editor. Each click goes through m_150399_, which changes the shared page, filter, query,
 * allTypes and selected fields, or writes a new rule to data, then redraws with refresh.
 */
package com.obtevan.demoniclegends.update19521;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class SpawnMenu19521 extends AbstractContainerMenu {
    private final ServerPlayer actor;
    /**
     * The 6×9 display grid; it is refilled from empty on every refresh.
     */
    private final SimpleContainer choices = new SimpleContainer(54);
    private final SpawnData19521 data;
    /**
     * The sorted ids that match the current filters, rebuilt by refresh. The click handler indexes
     * it with page * 45 + slot, so it must match what was last drawn.
     */
    private final List<String> visible = new ArrayList<>();
    private String query;
    /**
     * Empty means the list view; any other value is the id whose editor is shown.
     */
    private String selected = "";
    private int page;
    /**
     * An index into FILTERS. matches tests indexes 1 to 4 by number, so FILTERS must keep this
     * order.
     */
    private int filter;
    private boolean allTypes;

    private static final String[] FILTERS = {"All mods", "MinePiece", "HakMinePiece", "New Era", "Void Century"};

    public SpawnMenu19521(int id, Inventory inventory, String initialQuery) {
        super(MenuType.f_39962_, id);
        actor = (ServerPlayer) inventory.f_35978_;
        data = SpawnData19521.get(actor.f_8924_);
        query = initialQuery == null ? "" : initialQuery.toLowerCase(Locale.ROOT).trim();
        // Adds the grid first, so menu slot indexes 0 to 53 equal container indexes; the click
        // handler relies on this.
        for (int row = 0; row < 6; row++)
            for (int column = 0; column < 9; column++)
                m_38897_(new Slot(choices, row * 9 + column, 8 + column * 18, 18 + row * 18) {
                    // Both overrides return false, so items can neither be placed in nor taken
                    // from the grid.
                    @Override public boolean m_5857_(ItemStack stack) { return false; }

                    @Override public boolean m_8010_(Player player) { return false; }
                });
        // Inventory indexes 9 to 35 fill three rows at y=140, and hotbar indexes 0 to 8 sit at
        // y=198. They become menu slots 54 to 89.
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                m_38897_(new Slot(inventory, 9 + row * 9 + column, 8 + column * 18, 140 + row * 18));
        for (int column = 0; column < 9; column++) m_38897_(new Slot(inventory, column, 8 + column * 18, 198));
        refresh();
    }

    public static void open(ServerPlayer player, String searchQuery) {
        player.m_5893_(new SimpleMenuProvider((id, inventory, unusedPlayer) ->
            new SpawnMenu19521(id, inventory, searchQuery), Component.m_237113_("New Era | World Spawn Settings")));
    }

    /**
     * Looks up a minecraft-namespace item and falls back to Items.f_42616_ when it is absent. Each
     * lore string is stored as a gray, non-italic JSON text line under display/Lore.
     */
    private static ItemStack item(String registry, String name, String... lore) {
        Item resolved = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", registry));
        ItemStack stack = new ItemStack(resolved == null ? Items.f_42616_ : resolved);
        stack.m_41714_(Component.m_237113_(name));
        ListTag lines = new ListTag();
        for (String line : lore) {
            JsonObject json = new JsonObject();
            json.addProperty("text", line);
            json.addProperty("color", "gray");
            json.addProperty("italic", false);
            lines.add(StringTag.m_129297_(json.toString()));
        }
        stack.m_41698_("display").m_128365_("Lore", lines);
        return stack;
    }

    private void put(int slot, String registry, String name, String... lore) {
        choices.m_6836_(slot, item(registry, name, lore));
    }

    /**
     * Checks run in order: the supported-id rule, the MISC category (hidden unless allTypes), the
     * namespace filter, then a substring search of the query in the id or the display name. Filter
     * 3 accepts any of three namespaces.
     */
    private boolean matches(String id, EntityType<?> type) {
        if (!Rules19521.supported(id)) return false;
        if (!allTypes && type.m_20674_() == MobCategory.MISC) return false;
        String namespace = id.substring(0, id.indexOf(':'));
        if (filter == 1 && !namespace.equals("minepiece")) return false;
        if (filter == 2 && !namespace.equals("hakminepiece")) return false;
        if (filter == 3 && !Set.of("demoniclegends", "neronaimu", "doflamingomob").contains(namespace)) return false;
        if (filter == 4 && !namespace.equals("voidcentury")) return false;
        return query.isEmpty() || id.toLowerCase(Locale.ROOT).contains(query)
            || type.m_20676_().getString().toLowerCase(Locale.ROOT).contains(query);
    }

    /**
     * When an id is selected, the list is not rebuilt, so visible keeps its previous contents.
     */
    private void refresh() {
        for (int slot = 0; slot < 54; slot++) choices.m_6836_(slot, ItemStack.f_41583_);
        if (!selected.isEmpty()) { detail(); m_150429_(); return; }
        visible.clear();
        for (ResourceLocation key : ForgeRegistries.ENTITY_TYPES.getKeys()) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(key);
            if (type != null && matches(key.toString(), type)) visible.add(key.toString());
        }
        Collections.sort(visible);
        // Ceiling division with a minimum of one: 0 entries gives 1 page, 45 gives 1 and 46 gives
        // 2. The clamp below undoes page-- at 0 or page++ on the last page.
        int pages = Math.max(1, (visible.size() + 44) / 45);
        page = Math.max(0, Math.min(page, pages - 1));
        // Slot i shows entry page * 45 + i, the same mapping the click handler uses.
        for (int i = 0; i < 45 && page * 45 + i < visible.size(); i++) {
            String id = visible.get(page * 45 + i);
            Rules19521.SpawnRule rule = data.rule(id);
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id));
            put(i, rule.enabled() ? "lime_dye" : "red_dye", type.m_20676_().getString(), id,
                "Spawning: " + (rule.enabled() ? "Enabled" : "Disabled"),
                "Maximum alive in this world: " + (rule.maximum() < 0 ? "Unlimited" : String.valueOf(rule.maximum())),
                "Currently counted: " + data.count(id), "Click to edit.");
        }
        put(45, "arrow", "Previous page");
        put(46, "arrow", "Next page");
        put(47, "compass", "Mod: " + FILTERS[filter], "Click to switch mod.");
        put(48, "paper", "Page " + (page + 1) + " / " + pages, visible.size() + " matching entries",
            query.isEmpty() ? "No search filter" : "Search: " + query);
        put(49, "name_tag", "Search by name", "Use /neweraspawns search <name>", "Or /newera spawns search <name>");
        put(50, "spyglass", allTypes ? "Showing all entity types" : "Showing mobs", "Click to include other entity types.");
        put(51, "milk_bucket", "Clear search", query.isEmpty() ? "No active search" : query);
        // Shows a clock until data.complete is set. Any non-empty data.error replaces the last
        // lore line.
        put(52, data.complete ? "book" : "clock", data.complete ? "World settings" : "Counting existing NPCs...",
            "Limits cover every dimension and unloaded NPCs.", "Existing NPCs are kept when limits are lowered.",
            "Only new spawns are blocked.", data.error.isEmpty() ? "Settings save with this world." : data.error);
        put(53, "barrier", "Close");
        m_150429_();
    }

    /**
     * Fills only the editor's button slots; refresh has already cleared the rest.
     */
    private void detail() {
        Rules19521.SpawnRule rule = data.rule(selected);
        put(4, "name_tag", selected, "Currently counted: " + data.count(selected),
            "Maximum: " + (rule.maximum() < 0 ? "Unlimited" : String.valueOf(rule.maximum())));
        put(10, "lime_wool", "Enable spawning", rule.enabled() ? "Currently enabled" : "Currently disabled");
        put(12, "red_wool", "Disable spawning", "Existing NPCs are kept.");
        put(14, "gold_block", "One per world", "Set maximum to 1 across all dimensions.");
        put(16, "diamond_block", "Unlimited", "Allow as many as spawn naturally.");
        // slots and amounts pair up by index and must match the step values in the click handler's
        // switch.
        int[] slots = {19, 20, 21, 23, 24, 25};
        int[] amounts = {-100, -10, -1, 1, 10, 100};
        for (int i = 0; i < slots.length; i++)
            put(slots[i], amounts[i] < 0 ? "redstone" : "emerald", (amounts[i] > 0 ? "+" : "") + amounts[i] + " maximum",
                "Current maximum: " + (rule.maximum() < 0 ? "Unlimited" : String.valueOf(rule.maximum())),
                "Supports any positive whole-number limit.");
        put(31, "paper", "Exact maximum", "/neweraspawns set " + selected + " <number>", "Valid values: 1 through 2147483647.");
        put(45, "arrow", "Back to list");
        put(49, "book", rule.enabled() ? "Enabled" : "Disabled", "World cap: " + (rule.maximum() < 0 ? "Unlimited" : String.valueOf(rule.maximum())));
        put(53, "barrier", "Close");
    }

    /**
     * Valid only for the opening player, while m_20310_(2) holds and f_36096_ is still this menu.
     */
    @Override public boolean m_6875_(Player player) { return player == actor && actor.m_20310_(2) && actor.f_36096_ == this; }

    /**
     * Always returns empty, so shift-clicking moves nothing.
     */
    @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

    @Override
    public void m_150399_(int slotIndex, int button, ClickType type, Player player) {
        // A player who fails the validity check has the menu closed instead of the click applied.
        if (!m_6875_(player)) { actor.m_6915_(); return; }
        // Accepts only left or right PICKUP clicks on the grid. Anything else, including clicks in
        // the player's inventory, just triggers m_150429_.
        if (slotIndex < 0 || slotIndex >= 54 || button < 0 || button > 1 || type != ClickType.PICKUP) {
            m_150429_();
            return;
        }
        if (slotIndex == 53) { actor.m_6915_(); return; }
        if (selected.isEmpty()) {
            // A click on an empty list slot falls into the switch and hits default.
            if (slotIndex < 45 && page * 45 + slotIndex < visible.size()) selected = visible.get(page * 45 + slotIndex);
            else switch (slotIndex) {
                case 45 -> page--;
                case 46 -> page++;
                case 47 -> { filter = (filter + 1) % FILTERS.length; page = 0; }
                // Returns without refreshing because the menu has just been closed.
                case 49 -> { actor.m_5661_(Component.m_237113_("Search: /neweraspawns search <name>"), false); actor.m_6915_(); return; }
                case 50 -> { allTypes = !allTypes; page = 0; }
                case 51 -> { query = ""; page = 0; }
                default -> {}
            }
        } else {
            Rules19521.SpawnRule rule = data.rule(selected);
            Rules19521.SpawnRule next = rule;
            switch (slotIndex) {
                case 10 -> next = new Rules19521.SpawnRule(true, rule.maximum());
                case 12 -> next = new Rules19521.SpawnRule(false, rule.maximum());
                case 14 -> next = new Rules19521.SpawnRule(true, 1);
                case 16 -> next = Rules19521.DEFAULT;
                // An unlimited maximum (negative) counts as 1. The sum is computed in long and
                // clamped to 1 through 2147483647: a maximum of 5 with -10 becomes 1, and
                // unlimited with +10 becomes 11.
                case 19, 20, 21, 23, 24, 25 -> {
                    int change = switch (slotIndex) { case 19 -> -100; case 20 -> -10; case 21 -> -1; case 23 -> 1; case 24 -> 10; default -> 100; };
                    int current = rule.maximum() < 0 ? 1 : rule.maximum();
                    next = new Rules19521.SpawnRule(rule.enabled(), (int) Math.max(1L, Math.min(2147483647L, (long) current + change)));
                }
                // Clearing selected makes the save check below skip, so "back" never writes a
                // rule.
                case 45 -> selected = "";
                default -> {}
            }
            // Writes and notifies only when still in the editor and the rule actually changed.
            if (!selected.isEmpty() && !rule.equals(next)) {
                data.rule(selected, next);
                actor.m_5661_(Component.m_237113_("Spawn setting updated for " + selected), true);
            }
        }
        refresh();
    }
}
