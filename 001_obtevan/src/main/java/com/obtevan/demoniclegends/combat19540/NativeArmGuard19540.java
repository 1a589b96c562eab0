/*
 * Keeps EntityGomuArmEntity arms out of a server level while their owner is in a Gear 4 form above
 * 0 or while Gear 5 is running. The owner comes from the arm's OWNER_UUID string and must be a
 * ServerPlayer in that level. Arms in the join event are cancelled, and arms already present get
 * m_146870_ on every living tick.
 */
package com.obtevan.demoniclegends.combat19540;

import com.obtevan.demoniclegends.combat19538.Gear5Player19538;
import com.obtevan.demoniclegends.gear419529.Gear4Controller19529;

import java.util.UUID;

import net.mcreator.minepiece.entity.EntityGomuArmEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class NativeArmGuard19540 {
    private static boolean duplicate(Entity arm) {
        if (!(arm instanceof EntityGomuArmEntity)
            || !(arm.m_9236_() instanceof ServerLevel level)) return false;
        String id = arm.getPersistentData().m_128461_("OWNER_UUID");
        // A malformed OWNER_UUID string throws IllegalArgumentException here, which counts as not
        // a duplicate.
        try {
            return level.m_8791_(UUID.fromString(id)) instanceof ServerPlayer owner
                && (Gear4Controller19529.form(owner) > 0
                || Gear5Player19538.running(owner));
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void join(EntityJoinLevelEvent event) {
        // Runs at HIGH priority and leaves events that are already cancelled alone.
        if (!event.isCanceled() && duplicate(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        // Runs at HIGHEST priority, so the arm is dealt with before other tick handlers. Arms that
        // entered before their owner switched form are caught here too.
        if (duplicate(event.getEntity())) event.getEntity().m_146870_();
    }

    private NativeArmGuard19540() {}
}
