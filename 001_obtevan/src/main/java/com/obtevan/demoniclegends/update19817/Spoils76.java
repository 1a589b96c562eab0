/*
 * Keeps a killed player's inventory in escrow so that the killer can take a single item and the
 * victim gets the rest back. A death handler empties the victim's slots into an Entry keyed by a
 * random token and saves it in this world data. The server tick then opens a chest menu for the
 * killer, and that menu routes a left click to choose or a close to close. Either way, or when the
 * entry runs out of time, the entry is marked done. After that, restore puts the remaining stacks
 * back into the victim's inventory and deletes the entry.
 */
package com.obtevan.demoniclegends.update19817;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Holds a slain player's inventory in escrow: the killer takes one item, the rest returns to the victim. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Spoils76 extends SavedData {
    /**
     * One escrow record. It stays pending until done is set, and only then does restore hand its
     * items back. The opened flag is never written by m_7176_, so after a reload any pending entry
     * opens its menu again.
     */
    public static final class Entry {
        UUID token;
        UUID victim;
        UUID killer;
        long expires;
        boolean done;
        boolean opened;
        final List<ItemStack> items = new ArrayList<>();
    }

    /**
     * Entries are keyed by token. The LinkedHashMap keeps save order and tick order the same as
     * insertion order.
     */
    private final Map<UUID, Entry> entries = new LinkedHashMap<>();

    public static Spoils76 get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(Spoils76::load, Spoils76::new,
                "newera_spoils19817");
    }

    public static Spoils76 load(CompoundTag tag) {
        Spoils76 store = new Spoils76();
        for (var element : tag.m_128437_("Escrow", 10)) {
            CompoundTag item = (CompoundTag) element;
            // An element is skipped if any of its Token, Victim or Killer checks fails, because
            // the token is the map key and the other two ids are compared against players.
            if (!item.m_128403_("Token") || !item.m_128403_("Victim") || !item.m_128403_("Killer")) continue;
            Entry entry = new Entry();
            entry.token = item.m_128342_("Token");
            entry.victim = item.m_128342_("Victim");
            entry.killer = item.m_128342_("Killer");
            entry.expires = item.m_128454_("Expires");
            entry.done = item.m_128471_("Done");
            // Item order is kept so that each index still matches the inventory slot it came from,
            // which restore relies on.
            for (Tag child : item.m_128437_("Items", 10)) entry.items.add(ItemStack.m_41712_((CompoundTag) child));
            store.entries.put(entry.token, entry);
        }
        return store;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Entry entry : entries.values()) {
            CompoundTag item = new CompoundTag();
            item.m_128362_("Token", entry.token);
            item.m_128362_("Victim", entry.victim);
            item.m_128362_("Killer", entry.killer);
            item.m_128356_("Expires", entry.expires);
            item.m_128379_("Done", entry.done);
            ListTag inventory = new ListTag();
            for (ItemStack stack : entry.items) inventory.add(stack.m_41739_(new CompoundTag()));
            item.m_128365_("Items", inventory);
            list.add(item);
        }
        tag.m_128365_("Escrow", list);
        return tag;
    }

    /**
     * This runs at LOWEST priority, so it only sees deaths that no earlier handler has canceled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer victim)) return;
        ServerPlayer killer = Prison76.killer(event.getSource(), victim.m_20194_());
        if (killer == null || killer == victim) return;
        Spoils76 store = get(victim.m_20194_());
        // Only one entry is allowed per victim. A second PvP death before restore has run leaves
        // that inventory where it is.
        if (store.entries.values().stream().anyMatch(entry -> entry.victim.equals(victim.m_20148_())))
            return;
        victim.m_6915_();
        Entry entry = new Entry();
        entry.token = UUID.randomUUID();
        entry.victim = victim.m_20148_();
        entry.killer = killer.m_20148_();
        // The deadline is 600 ahead on the same clock that choose and tick compare against.
        entry.expires = victim.m_20194_().m_129783_().m_46467_() + 600L;
        Inventory inventory = victim.m_150109_();
        boolean any = false;
        // Every slot is copied into the entry, empty ones included, and then cleared, so item
        // index equals slot index. For example, a sword in slot 3 becomes items.get(3).
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot).m_41777_();
            entry.items.add(stack);
            any |= !stack.m_41619_();
            inventory.m_6836_(slot, ItemStack.f_41583_);
        }
        // If every slot was empty, nothing is stored. The slots were already empty, so clearing
        // them changed nothing.
        if (!any) return;
        store.entries.put(entry.token, entry);
        store.m_77762_();
        killer.m_5661_(Component.m_237113_(
                "Choose one item from " + victim.m_36316_().getName() + ". The rest returns to them."),
                false);
    }

    private void choose(ServerPlayer killer, UUID token, int slot) {
        Entry entry = entries.get(token);
        // The click is rejected if the entry is unknown or done, if the player is not its killer,
        // if the deadline has passed, if the index is out of range, or if the slot is empty.
        if (entry == null || entry.done || !entry.killer.equals(killer.m_20148_())
                || killer.m_20194_().m_129783_().m_46467_() >= entry.expires
                || slot < 0 || slot >= entry.items.size()
                || entry.items.get(slot).m_41619_()) return;
        // Only one item is split off the chosen stack, so a stack of 16 leaves 15 in escrow for
        // the victim.
        ItemStack reward = entry.items.get(slot).m_41620_(1);
        // Setting done makes this the only choice. m_6875_ then fails, which ends the menu, and
        // tick and close skip the entry.
        entry.done = true;
        m_77762_();
        // If the first inventory call returns false, the item goes through m_36176_ instead.
        if (!killer.m_150109_().m_36054_(reward)) killer.m_36176_(reward, false);
        killer.m_6915_();
    }

    private void close(ServerPlayer killer, UUID token) {
        Entry entry = entries.get(token);
        // Closing before choosing still marks the entry done, so everything returns to the victim.
        // After a choice, done is already set and this call does nothing.
        if (entry == null || !entry.killer.equals(killer.m_20148_()) || entry.done) return;
        entry.done = true;
        m_77762_();
    }

    private void restore(ServerPlayer player) {
        var iterator = entries.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next().getValue();
            // Only done entries belonging to this player are handled, and only while the player
            // passes the m_6084_ check. This lets a dead victim wait for respawn.
            if (!entry.done || !entry.victim.equals(player.m_20148_()) || !player.m_6084_()) continue;
            for (int slot = 0; slot < entry.items.size(); slot++) {
                ItemStack stack = entry.items.get(slot);
                if (stack.m_41619_()) continue;
                // A stack goes back to its original slot if that slot is still empty. Otherwise it
                // goes through the normal insert call, and if that fails, through m_36176_.
                if (slot < player.m_150109_().m_6643_()
                        && player.m_150109_().m_8020_(slot).m_41619_())
                    player.m_150109_().m_6836_(slot, stack);
                else if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
            }
            // Removing through the iterator lets the entry be deleted during the loop without a
            // ConcurrentModificationException.
            iterator.remove();
            m_77762_();
            player.f_36095_.m_38946_();
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        var server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        Spoils76 store = get(server);
        long now = server.m_129783_().m_46467_();
        // A pending entry becomes done as soon as its deadline passes, its killer is offline, or
        // the killer fails m_6084_. From then on the victim gets every item back.
        for (Entry entry : store.entries.values()) {
            if (entry.done) continue;
            ServerPlayer killer = server.m_6846_().m_11259_(entry.killer);
            if (now >= entry.expires || killer == null || !killer.m_6084_()) {
                entry.done = true;
                store.m_77762_();
                continue;
            }
            // The menu opens only while f_36096_ and f_36095_ are the same object. opened is set
            // first so the menu opens once per entry for each load of this data.
            if (!entry.opened && killer.f_36096_ == killer.f_36095_) {
                entry.opened = true;
                killer.m_5893_(new SimpleMenuProvider((id, inv, through) ->
                        new LootMenu(id, inv, store, entry),
                        Component.m_237113_("Take ONE item • closes after selection")));
            }
        }
        // Running restore every tick also covers a victim who was already alive when the entry
        // became done.
        for (ServerPlayer player : server.m_6846_().m_11314_()) store.restore(player);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) get(player.m_20194_()).restore(player);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) get(player.m_20194_()).restore(player);
    }

    /**
     * A six-row chest view of one entry. Only the killer can use it, and only while the entry is
     * pending.
     */
    public static final class LootMenu extends ChestMenu {
        private final Spoils76 store;
        private final Entry entry;
        private final UUID viewer;

        /**
         * The view holds copies of the items, so nothing done in the container changes the escrow.
         * Only the first 54 items are shown.
         */
        private static SimpleContainer copy(Entry entry) {
            SimpleContainer inv = new SimpleContainer(54);
            for (int i = 0; i < entry.items.size() && i < 54; i++)
                inv.m_6836_(i, entry.items.get(i).m_41777_());
            return inv;
        }

        LootMenu(int id, Inventory inv, Spoils76 store, Entry entry) {
            super(MenuType.f_39962_, id, inv, copy(entry), 6);
            this.store = store;
            this.entry = entry;
            this.viewer = entry.killer;
        }

        @Override
        public boolean m_6875_(Player player) {
            // The viewer is fixed to the killer when the menu is built, and the menu stops being
            // valid once the entry is done.
            return player.m_20148_().equals(viewer) && !entry.done;
        }

        // No shift-transfer: only a single pickup click selects an item.
        @Override
        public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

        /**
         * super.m_150399_ is never called, so nothing can be moved in this menu. Only a left pickup
         * click on an entry slot counts as a choice.
         */
        @Override
        public void m_150399_(int slot, int button, ClickType type, Player player) {
            if (player instanceof ServerPlayer sp && button == 0 && type == ClickType.PICKUP
                    && slot >= 0 && slot < entry.items.size() && m_6875_(sp))
                store.choose(sp, entry.token, slot);
        }

        @Override
        public void m_6877_(Player player) {
            // Closing is passed on to close first, so a killer who leaves without choosing sends
            // the whole inventory back.
            if (player instanceof ServerPlayer sp) store.close(sp, entry.token);
            super.m_6877_(player);
        }
    }
}
