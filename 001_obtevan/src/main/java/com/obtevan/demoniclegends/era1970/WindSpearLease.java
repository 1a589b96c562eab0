/*
 * Runs temporary wind-spear leases. begin records the held item, slot, a random id and an expiry
 * in the entity's persistent data, then puts a tagged spear in the main hand. finish removes
 * spears and restores the recorded item. It is reached from begin itself, from tick on expiry,
 * death or loss of wind power, and from the death event. The spear's tags copy the record so
 * WindSpear can check its own validity.
 */
package com.obtevan.demoniclegends.era1970;

import com.obtevan.demoniclegends.wind.WindController;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class WindSpearLease {
    /**
     * WindMoves1970.npc reads this same key to tell whether a dragon holds a leased spear.
     */
    private static final String KEY = "WindLeaseRecord1970";

    private static boolean spear(ItemStack item) {
        return item.m_41720_() == Content1970.SPEAR.get();
    }

    // Replaces the main-hand item with a temporary spear and remembers what was held before
    public static void begin(LivingEntity entity) {
        // Ending any earlier lease first restores the real item; otherwise "before" would record
        // the previous spear.
        finish(entity);
        CompoundTag record = new CompoundTag();
        UUID id = UUID.randomUUID();
        record.m_128362_("id", id);
        // Example: a player lease started at 1000 ends at 1600, while a mob's ends at 1160.
        record.m_128356_("until", entity.m_9236_().m_46467_()
                + (entity instanceof Player ? 600 : 160));
        record.m_128365_("before", entity.m_21205_().m_41739_(new CompoundTag()));
        if (entity instanceof Player player) record.m_128405_("slot", player.m_150109_().f_35977_);
        entity.getPersistentData().m_128365_(KEY, record);
        ItemStack spear = new ItemStack(Content1970.SPEAR.get());
        // Id, owner and expiry are copied onto the stack so WindSpear can validate it without
        // reading the record.
        spear.m_41784_().m_128362_("WindLease1970", id);
        spear.m_41784_().m_128362_("WindOwner1970", entity.m_20148_());
        spear.m_41784_().m_128356_("WindExpires1970", record.m_128454_("until"));
        spear.m_41784_().m_128379_("DistributionItem", true);
        entity.m_21008_(InteractionHand.MAIN_HAND, spear);
    }

    public static void tick(LivingEntity entity) {
        // The lease ends when the entity dies, loses both fruit and dragon wind power, or reaches
        // "until".
        if (entity.getPersistentData().m_128441_(KEY)
                && (!entity.m_6084_()
                || !(WindController.fruit(entity) || WindController.dragon(entity))
                || entity.m_9236_().m_46467_()
                >= entity.getPersistentData().m_128469_(KEY).m_128454_("until"))) finish(entity);
    }

    // Removes the leased spear and gives back the item held before the lease
    public static void finish(LivingEntity entity) {
        // With no record this does nothing, so calls from begin, tick and death may overlap.
        if (!entity.getPersistentData().m_128441_(KEY)) return;
        CompoundTag record = entity.getPersistentData().m_128469_(KEY);
        ItemStack before = ItemStack.m_41712_(record.m_128469_("before"));
        // The record is cleared before items move, so a later call cannot restore the item twice.
        entity.getPersistentData().m_128473_(KEY);
        if (entity instanceof Player player) {
            // Every inventory slot is scanned, so a spear moved out of the hand is removed too.
            for (int index = 0; index < player.m_150109_().m_6643_(); index++) {
                if (spear(player.m_150109_().m_8020_(index))) {
                    player.m_150109_().m_6836_(index, ItemStack.f_41583_);
                }
            }
            // Clamped to 0..8; for example, a stored 12 becomes 8.
            int slot = Math.max(0, Math.min(8, record.m_128451_("slot")));
            if (!before.m_41619_()) {
                // The original item returns to its slot if that slot is empty. Otherwise it goes
                // through m_36054_, and if that returns false it is passed to m_36176_.
                if (player.m_150109_().m_8020_(slot).m_41619_()) {
                    player.m_150109_().m_6836_(slot, before);
                } else if (!player.m_150109_().m_36054_(before)) {
                    player.m_36176_(before, false);
                }
            }
            player.m_150109_().m_6596_();
        } else {
            // Mobs are only checked in the main hand; an occupied hand leads to the original item
            // being passed to m_19983_.
            if (spear(entity.m_21205_())) {
                entity.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            }
            if (!before.m_41619_()) {
                if (entity.m_21205_().m_41619_()) {
                    entity.m_21008_(InteractionHand.MAIN_HAND, before);
                } else {
                    entity.m_19983_(before);
                }
            }
        }
    }

    /**
     * Highest priority ends the lease before normal-priority death handlers see the entity.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void death(LivingDeathEvent event) {
        finish(event.getEntity());
    }

    @SubscribeEvent
    public static void toss(ItemTossEvent event) {
        // A thrown spear's item entity is removed and the toss is cancelled.
        if (spear(event.getEntity().m_32055_())) {
            event.getEntity().m_146870_();
            event.setCanceled(true);
        }
    }
}
