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
     * One pending claim. The items list is indexed by the victim's inventory slot, so restore can
     * put each stack back where it was. The opened flag is not saved, so after a reload the menu
     * can reopen for an unfinished entry.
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

    private final Map<UUID, Entry> entries = new LinkedHashMap<>();

    public static Spoils76 get(MinecraftServer server) {
        // One store per server, kept in the overworld's data storage under this name.
        return server.overworld().getDataStorage().computeIfAbsent(Spoils76::load, Spoils76::new,
                "newera_spoils19817");
    }

    public static Spoils76 load(CompoundTag tag) {
        Spoils76 store = new Spoils76();
        // Tag type 10 is a compound. Entries missing any of the three UUIDs are skipped.
        for (var element : tag.getList("Escrow", 10)) {
            CompoundTag item = (CompoundTag) element;
            if (!item.hasUUID("Token") || !item.hasUUID("Victim") || !item.hasUUID("Killer")) continue;
            Entry entry = new Entry();
            entry.token = item.getUUID("Token");
            entry.victim = item.getUUID("Victim");
            entry.killer = item.getUUID("Killer");
            entry.expires = item.getLong("Expires");
            entry.done = item.getBoolean("Done");
            for (Tag child : item.getList("Items", 10)) entry.items.add(ItemStack.of((CompoundTag) child));
            store.entries.put(entry.token, entry);
        }
        return store;
    }

    @Override
    public CompoundTag save(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Entry entry : entries.values()) {
            CompoundTag item = new CompoundTag();
            item.putUUID("Token", entry.token);
            item.putUUID("Victim", entry.victim);
            item.putUUID("Killer", entry.killer);
            item.putLong("Expires", entry.expires);
            item.putBoolean("Done", entry.done);
            ListTag inventory = new ListTag();
            for (ItemStack stack : entry.items) inventory.add(stack.save(new CompoundTag()));
            item.put("Items", inventory);
            list.add(item);
        }
        tag.put("Escrow", list);
        return tag;
    }

    /**
     * Runs at the lowest priority so that other handlers can cancel the death first. A cancelled
     * death takes nothing.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer victim)) return;
        ServerPlayer killer = Prison76.killer(event.getSource(), victim.getServer());
        if (killer == null || killer == victim) return;
        Spoils76 store = get(victim.getServer());
        // Only one entry per victim at a time. It stays until restore removes it, even after it is
        // done.
        if (store.entries.values().stream().anyMatch(entry -> entry.victim.equals(victim.getUUID())))
            return;
        // Closes any open container before the inventory is emptied.
        victim.closeContainer();
        Entry entry = new Entry();
        entry.token = UUID.randomUUID();
        entry.victim = victim.getUUID();
        entry.killer = killer.getUUID();
        // The killer gets 600 game ticks to choose, which is 30 seconds at 20 ticks per second.
        entry.expires = victim.getServer().overworld().getGameTime() + 600L;
        Inventory inventory = victim.getInventory();
        boolean any = false;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot).copy();
            entry.items.add(stack);
            any |= !stack.isEmpty();
            inventory.setItem(slot, ItemStack.EMPTY);
        }
        // If every slot was empty, no entry is stored and no message is sent.
        if (!any) return;
        store.entries.put(entry.token, entry);
        store.setDirty();
        killer.displayClientMessage(Component.literal(
                "Choose one item from " + victim.getGameProfile().getName() + ". The rest returns to them."),
                false);
    }

    private void choose(ServerPlayer killer, UUID token, int slot) {
        Entry entry = entries.get(token);
        // Expiry is checked again here because the tick loop may not have marked the entry done
        // yet.
        if (entry == null || entry.done || !entry.killer.equals(killer.getUUID())
                || killer.getServer().overworld().getGameTime() >= entry.expires
                || slot < 0 || slot >= entry.items.size()
                || entry.items.get(slot).isEmpty()) return;
        // Takes a single item from the chosen stack. For example, choosing a stack of 16 gives the
        // killer 1 and returns 15 to the victim.
        ItemStack reward = entry.items.get(slot).split(1);
        // Marked done before the item is handed over, so a second click in the same menu finds the
        // entry done.
        entry.done = true;
        setDirty();
        if (!killer.getInventory().add(reward)) killer.drop(reward, false);
        killer.closeContainer();
    }

    /**
     * Closing the menu without a choice forfeits the pick, and the whole inventory goes back to
     * the victim.
     */
    private void close(ServerPlayer killer, UUID token) {
        Entry entry = entries.get(token);
        if (entry == null || !entry.killer.equals(killer.getUUID()) || entry.done) return;
        entry.done = true;
        setDirty();
    }

    private void restore(ServerPlayer player) {
        var iterator = entries.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next().getValue();
            // Waits until the entry is done and the victim is alive, so items are not handed back
            // on the death screen.
            if (!entry.done || !entry.victim.equals(player.getUUID()) || !player.isAlive()) continue;
            for (int slot = 0; slot < entry.items.size(); slot++) {
                ItemStack stack = entry.items.get(slot);
                if (stack.isEmpty()) continue;
                // A stack goes back to its original slot if that slot is free. Otherwise it is
                // added anywhere, or dropped at the player's feet.
                if (slot < player.getInventory().getContainerSize()
                        && player.getInventory().getItem(slot).isEmpty())
                    player.getInventory().setItem(slot, stack);
                else if (!player.getInventory().add(stack)) player.drop(stack, false);
            }
            iterator.remove();
            setDirty();
            player.inventoryMenu.broadcastChanges();
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        var server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        Spoils76 store = get(server);
        long now = server.overworld().getGameTime();
        for (Entry entry : store.entries.values()) {
            if (entry.done) continue;
            ServerPlayer killer = server.getPlayerList().getPlayer(entry.killer);
            // The entry is closed when it expires, or when the killer is offline or dead.
            if (now >= entry.expires || killer == null || !killer.isAlive()) {
                entry.done = true;
                store.setDirty();
                continue;
            }
            // The menu opens only while the killer has no other container open, and only once per
            // entry.
            if (!entry.opened && killer.containerMenu == killer.inventoryMenu) {
                entry.opened = true;
                killer.openMenu(new SimpleMenuProvider((id, inv, through) ->
                        new LootMenu(id, inv, store, entry),
                        Component.literal("Take ONE item • closes after selection")));
            }
        }
        // Every online player is checked each tick, so returns also happen without a respawn or
        // login.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) store.restore(player);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) get(player.getServer()).restore(player);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) get(player.getServer()).restore(player);
    }

    public static final class LootMenu extends ChestMenu {
        private final Spoils76 store;
        private final Entry entry;
        private final UUID viewer;

        /**
         * The menu shows copies. Only choose changes the entry. Items past slot 54 are not shown.
         */
        private static SimpleContainer copy(Entry entry) {
            SimpleContainer inv = new SimpleContainer(54);
            for (int i = 0; i < entry.items.size() && i < 54; i++)
                inv.setItem(i, entry.items.get(i).copy());
            return inv;
        }

        LootMenu(int id, Inventory inv, Spoils76 store, Entry entry) {
            super(MenuType.GENERIC_9x6, id, inv, copy(entry), 6);
            this.store = store;
            this.entry = entry;
            this.viewer = entry.killer;
        }

        @Override
        public boolean stillValid(Player player) {
            // Once the entry is done, the menu stops being valid and closes.
            return player.getUUID().equals(viewer) && !entry.done;
        }

        // No shift-transfer: only a single pickup click selects an item.
        @Override
        public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

        /**
         * super.clicked is never called, so nothing can be moved in this menu. Only a left pickup
         * click on an entry slot counts as a choice.
         */
        @Override
        public void clicked(int slot, int button, ClickType type, Player player) {
            if (player instanceof ServerPlayer sp && button == 0 && type == ClickType.PICKUP
                    && slot >= 0 && slot < entry.items.size() && stillValid(sp))
                store.choose(sp, entry.token, slot);
        }

        @Override
        public void removed(Player player) {
            // Any close marks the entry done, whether or not an item was chosen.
            if (player instanceof ServerPlayer sp) store.close(sp, entry.token);
            super.removed(player);
        }
    }
}
