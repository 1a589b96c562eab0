/*
 * Lends a player a marked weapon from WorldWeaponPool for one session, keeping the loan state in a
 * compound tag in the player's persistent data. begin clears any earlier loan, then records the
 * pool index, a fresh session id, a slot and a saved copy of the held item, and empties that slot.
 * On later calls, maintain places the marked weapon in that slot, removes stray or duplicate
 * marked copies from the inventory and open menu, and rebuilds the weapon if it is gone. clear
 * removes marked stacks and puts the saved item back, while the event handlers block tossing,
 * death drops and leaving marked stacks in containers.
 */
package com.obtevan.demoniclegends;

import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.WorldWeaponPool;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class TemporaryWorldWeapons {
    private static final String LOAN = "ImuWorldWeaponLoan";
    private static final String MARK = "ImuTemporaryWorldWeapon";

    /**
     * A stack counts as borrowed only because its tag has the mark key; owner and session are not
     * checked here.
     */
    public static boolean borrowed(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41783_() != null && stack.m_41783_().m_128441_(MARK);
    }

    /**
     * Continues from the current loan's index, or from the avatar's own weapon index, and wraps:
     * with 5 pool ids and base 4 it returns 0.
     */
    public static int nextIndex(ServerPlayer player, ImuEntity avatar) {
        int base = player.getPersistentData().m_128441_(LOAN) ? player.getPersistentData().m_128469_(LOAN).m_128451_("Index") : avatar.weaponIndex();
        return (base + 1) % WorldWeaponPool.IDS.size();
    }

    public static void begin(ServerPlayer player, int index) {
        clear(player);
        CompoundTag data = new CompoundTag();
        data.m_128405_("Index", index);
        // A new session id for each loan makes copies left from earlier loans fail the match in
        // maintain, so they get deleted.
        data.m_128362_("Session", UUID.randomUUID());
        data.m_128405_("Slot", player.m_150109_().f_35977_);
        // The held item is saved before the slot is emptied, so clear can restore it later.
        data.m_128365_("Saved", player.m_21205_().m_41739_(new CompoundTag()));
        player.m_150109_().m_6836_(data.m_128451_("Slot"), ItemStack.f_41583_);
        player.getPersistentData().m_128365_(LOAN, data);
        sync(player);
    }

    private static ItemStack stack(ServerPlayer player, CompoundTag data) {
        ItemStack stack = WorldWeaponPool.stack(data.m_128451_("Index"));
        CompoundTag mark = new CompoundTag();
        mark.m_128362_("Owner", player.m_20148_());
        mark.m_128362_("Session", data.m_128342_("Session"));
        stack.m_41784_().m_128365_(MARK, mark);
        stack.m_41784_().m_128379_("Unbreakable", true);
        stack.m_41784_().m_128347_("Range", WorldWeaponPool.reach(data.m_128451_("Index")));
        return stack;
    }

    public static void maintain(ServerPlayer player, ImuEntity avatar) {
        if (!player.getPersistentData().m_128441_(LOAN)) return;
        CompoundTag data = player.getPersistentData().m_128469_(LOAN);
        // The weapon is granted once; while the avatar runs action 1 and is under 30 ticks into
        // it, granting waits for a later call.
        if (!data.m_128471_("Granted")) {
            if (avatar.action() == 1 && avatar.actionTime(0F) * 20F < 30F) return;
            data.m_128379_("Granted", true);
            int slot = data.m_128451_("Slot");
            ItemStack other = player.m_150109_().m_8020_(slot);
            // Anything the player put in the slot meanwhile is returned once the weapon has taken
            // its place.
            player.m_150109_().m_6836_(data.m_128451_("Slot"), stack(player, data));
            if (!other.m_41619_()) returnOrdinary(player, other);
            sync(player);
        }
        // The loop keeps the first stack whose session matches and forces its count to 1; older
        // sessions, duplicates and marks without a session are deleted.
        purgeMenu(player.f_36096_, player);
        ItemStack active = null;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!borrowed(stack)) continue;
            CompoundTag mark = stack.m_41783_().m_128469_(MARK);
            if (active == null && mark.m_128403_("Session") && mark.m_128342_("Session").equals(data.m_128342_("Session"))) {
                active = stack;
                stack.m_41764_(1);
            } else {
                player.m_150109_().m_6836_(i, ItemStack.f_41583_);
            }
        }
        // If no matching stack survived, the weapon is rebuilt in the recorded slot and any
        // occupant is handed back.
        if (active == null) {
            int slot = data.m_128451_("Slot");
            ItemStack other = player.m_150109_().m_8020_(slot);
            player.m_150109_().m_6836_(slot, stack(player, data));
            if (!other.m_41619_()) returnOrdinary(player, other);
            sync(player);
        }
    }

    /**
     * Only slots outside the player's own inventory and the carried cursor stack are purged;
     * changes are broadcast only when something was removed.
     */
    private static void purgeMenu(AbstractContainerMenu menu, ServerPlayer player) {
        boolean changed = false;
        for (Slot slot : menu.f_38839_) {
            if (slot.f_40218_ != player.m_150109_() && borrowed(slot.m_7993_())) {
                slot.m_5852_(ItemStack.f_41583_);
                changed = true;
            }
        }
        if (borrowed(menu.m_142621_())) {
            menu.m_142503_(ItemStack.f_41583_);
            changed = true;
        }
        if (changed) menu.m_38946_();
    }

    public static void clear(ServerPlayer player) {
        // Read before the key is removed; with no loan this is an empty compound, so nothing is
        // restored.
        CompoundTag data = player.getPersistentData().m_128469_(LOAN);
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (borrowed(player.m_150109_().m_8020_(i))) player.m_150109_().m_6836_(i, ItemStack.f_41583_);
        }
        purgeMenu(player.f_36096_, player);
        player.getPersistentData().m_128473_(LOAN);
        if (data.m_128441_("Saved")) {
            ItemStack original = ItemStack.m_41712_(data.m_128469_("Saved"));
            int slot = data.m_128451_("Slot");
            if (!original.m_41619_()) {
                // The saved item goes back to its slot only if that slot is empty, otherwise it is
                // added or dropped.
                if (player.m_150109_().m_8020_(slot).m_41619_()) player.m_150109_().m_6836_(slot, original);
                else returnOrdinary(player, original);
            }
        }
        sync(player);
    }

    private static void returnOrdinary(ServerPlayer player, ItemStack stack) {
        // Added to the inventory if it fits, otherwise dropped into the world.
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
    }

    private static void sync(ServerPlayer player) {
        player.m_150109_().m_6596_();
        player.f_36095_.m_38946_();
        player.f_36096_.m_38946_();
    }

    @SubscribeEvent
    public static void toss(ItemTossEvent event) {
        if (!borrowed(event.getEntity().m_32055_()) || !(event.getPlayer() instanceof ServerPlayer player)) return;
        // The toss is cancelled and the item entity discarded; maintain then puts the weapon back
        // in its slot.
        event.setCanceled(true);
        event.getEntity().m_146870_();
        if (FruitAbility.avatar(player) instanceof ImuEntity avatar) maintain(player, avatar);
    }

    @SubscribeEvent
    public static void close(PlayerContainerEvent.Close event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        purgeMenu(event.getContainer(), player);
        if (FruitAbility.avatar(player) instanceof ImuEntity avatar) maintain(player, avatar);
    }

    @SubscribeEvent
    public static void drops(LivingDropsEvent event) {
        event.getDrops().removeIf(item -> borrowed(item.m_32055_()));
    }
}
