/*
 * Cancels attacks on wind users unless the attacker resolves to nothing or is exempt. owner
 * follows projectile owners and stored OWNER_UUID links up to four hops to find the attacking
 * entity. armament and the sea checks then decide whether the hit goes through.
 */
package com.obtevan.demoniclegends.wind;

import com.obtevan.demoniclegends.upgrade.NativeHumans;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class WindLogia {
    public static boolean wind(Entity entity) { return WindController.dragon(entity) || WindController.fruit(entity); }

    public static boolean armament(Entity entity) {
        // Either the ARMAMENT_HAKI effect or a true HaoshokuInfusion flag in persistent data
        // counts.
        return entity instanceof LivingEntity living &&
                (living.m_21023_(MinepieceModMobEffects.ARMAMENT_HAKI.get()) || living.getPersistentData().m_128471_("HaoshokuInfusion"));
    }

    /**
     * Null input returns null. Example: an arrow whose owner is a summon that stores a player's
     * OWNER_UUID resolves arrow, then summon, then player, and returns the player because the
     * player has no further link.
     */
    public static Entity owner(Entity entity) {
        Entity current = entity;
        for (int i = 0; current != null && i < 4; i++) {
            Entity next = current instanceof Projectile projectile ? projectile.m_19749_() : null;
            if (next == null && current.m_9236_() instanceof ServerLevel level) {
                String raw = current.getPersistentData().m_128461_("OWNER_UUID");
                // An empty string skips the lookup. A malformed UUID stops the walk at the current
                // entity.
                if (!raw.isEmpty()) {
                    try { next = level.m_8791_(UUID.fromString(raw)); }
                    catch (IllegalArgumentException ignored) { return current; }
                }
            }
            // A self-reference also ends the walk, so a loop cannot spin through all four hops on
            // the same entity.
            if (next == null || next == current) return current;
            current = next;
        }
        return current;
    }

    /**
     * HIGHEST priority lets the cancel happen before normal listeners, which Forge skips for
     * cancelled events by default.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        if (event.getEntity() instanceof NativeHumans.Dragon) return;
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_ || !wind(target)) return;
        Entity source = owner(event.getSource().m_7639_());
        // Falls back to the direct source when the entity source resolves to null.
        if (source == null) source = owner(event.getSource().m_7640_());
        // A null source, an armament attacker, SEA_POWER on the target or SeaWeakness.blocked all
        // let the hit through.
        if (source == null || armament(source) || target.m_21023_(MinepieceModMobEffects.SEA_POWER.get()) ||
                SeaWeakness.blocked(target)) return;
        event.setCanceled(true);
        // Limits the dodge ring to one in four ticks, drawn at half the target's m_20206_ height.
        if (target.f_19797_ % 4 == 0)
            WindEffects.ring(target, target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0), 0.8, 6);
    }

    private WindLogia() {}
}
