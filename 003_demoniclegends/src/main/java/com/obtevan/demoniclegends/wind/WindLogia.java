/*
 * A highest-priority attack handler cancels hits on entities passing the wind test, so
 * normal-priority listeners never see them, and marks a cancelled hit with a small ring when the
 * target's tick count is a multiple of 4. The attacker is found by walking from the damage source
 * through projectile owners and OWNER_UUID tags, at most four hops.
 */
package com.obtevan.demoniclegends.wind;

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
    public static boolean wind(Entity entity) {
        return WindController.dragon(entity) || WindController.fruit(entity);
    }

    public static boolean armament(Entity entity) {
        // Either the ARMAMENT_HAKI effect or a true HaoshokuInfusion flag qualifies; non-living
        // entities never do.
        return entity instanceof LivingEntity living && (living.m_21023_(
                MinepieceModMobEffects.ARMAMENT_HAKI.get()) || living.getPersistentData().m_128471_("HaoshokuInfusion"));
    }

    public static Entity owner(Entity entity) {
        for (int i = 0; entity != null && i < 4; i++) {
            Entity next = entity instanceof Projectile projectile ? projectile.m_19749_() : null;
            // The tag is read only when there is no projectile owner, and only on a server level.
            if (next == null && entity.m_9236_() instanceof ServerLevel level) {
                String id = entity.getPersistentData().m_128461_("OWNER_UUID");
                try { if (!id.isEmpty()) next = level.m_8791_(UUID.fromString(id)); }
                catch (IllegalArgumentException ignored) {}
            }
            // A null start returns null; otherwise the last link reached is returned, including
            // after four hops.
            if (next == null || next == entity) return entity;
            entity = next;
        }
        return entity;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_ || !wind(target)) return;
        Entity cause = owner(event.getSource().m_7639_());
        // With neither a causing nor a direct entity, as in environmental damage, cause stays null
        // and the hit goes through.
        if (cause == null) cause = owner(event.getSource().m_7640_());
        // Wind users ignore attacks unless the attacker uses Armament Haki or the
        // target is weakened by sea power.
        if (cause == null || armament(cause) || target.m_21023_(MinepieceModMobEffects.SEA_POWER.get())
                || SeaWeakness.blocked(target)) return;
        event.setCanceled(true);
        if (target.f_19797_ % WindFlightRules.TRAIL_INTERVAL == 0)
            WindEffects.ring(target, target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0), 0.8, WindFlightRules.TRAIL_PARTICLES);
    }
    private WindLogia() {}
}
