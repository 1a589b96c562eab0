/*
 * Poisons living targets that touch, or strike, a carrier in venom form. The touch handler polls a
 * grown bounding box on every fourth tick, while the struck handler resolves a living attacker or
 * a projectile's owner. Both handlers go through apply, which stores the last carrier and the next
 * allowed time in the target's persistent data, so a carrier can repeat only after 20 ticks. A
 * different carrier skips that wait.
 */
package com.obtevan.demoniclegends.update19816;

import com.obtevan.demoniclegends.venom1980.VenomController;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side transmission of venom by physical contact while the carrier
 * is in venom form with its fruit and not blocked.  Contact is proximity
 * (body AABB grown by 0.12, checked every fourth tick) plus living
 * attackers or projectile owners, with a 20-tick cooldown per target
 * while the same carrier stays its recorded owner.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class VenomContact75 {

    private VenomContact75() {}

    public static boolean active(LivingEntity carrier) {
        return !carrier.m_9236_().f_46443_
                && carrier.m_6084_()
                && VenomController.form(carrier) == 1
                && VenomController.fruit(carrier)
                && !VenomController.blocked(carrier);
    }

    /**
     * A new owner is let through at once; for the same owner, with now 100 and cooldownEnd 120, it
     * returns false until tick 120.
     */
    public static boolean due(long now, long cooldownEnd, boolean sameOwner) {
        return !sameOwner || now >= cooldownEnd;
    }

    public static void apply(LivingEntity carrier, LivingEntity target) {
        if (carrier == target || !VenomController.enemy(carrier, target)
                || VenomController.immune(target)) {
            return;
        }
        var data = target.getPersistentData();
        long now = carrier.m_9236_().m_46467_();
        // A target with no stored owner counts as not the same, so its first contact is let
        // through even if an old Next value is present.
        boolean sameOwner = data.m_128403_("VenomContactOwner19816")
                && data.m_128342_("VenomContactOwner19816").equals(carrier.m_20148_());
        if (!due(now, data.m_128454_("VenomContactNext19816"), sameOwner)) {
            return;
        }
        // The owner and the cooldown are written before poisoning, so the poison lasts 200 while a
        // repeat from this carrier waits 20 ticks.
        data.m_128362_("VenomContactOwner19816", carrier.m_20148_());
        data.m_128356_("VenomContactNext19816", now + 20);
        VenomController.poison(carrier, target, 200);
    }

    @SubscribeEvent
    public static void touch(LivingEvent.LivingTickEvent event) {
        LivingEntity carrier = event.getEntity();
        // The age-based modulo spreads the work, so only one tick in four does the box query.
        if (carrier.f_19797_ % 4 != 0 || !active(carrier)) {
            return;
        }
        AABB reach = carrier.m_20191_().m_82400_(0.12);
        int checked = 0;
        for (LivingEntity target : carrier.m_9236_().m_6443_(LivingEntity.class, reach,
                e -> e != carrier && e.m_6084_())) {
            // At most 24 targets per check get apply; once checked reaches 24, the method returns.
            if (checked++ >= 24) {
                return;
            }
            apply(carrier, target);
        }
    }

    /**
     * LOWEST priority lets this handler see cancellations and amount changes made by earlier
     * handlers, and it skips canceled or non-positive damage.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void struck(LivingDamageEvent event) {
        LivingEntity carrier = event.getEntity();
        if (event.isCanceled() || event.getAmount() <= 0 || !active(carrier)) {
            return;
        }
        Entity attacker = event.getSource().m_7639_();
        // When the source's m_7639_ entity is not living but the direct entity is a Projectile,
        // the projectile's m_19749_ is used in its place.
        if (!(attacker instanceof LivingEntity)
                && event.getSource().m_7640_() instanceof Projectile projectile) {
            attacker = projectile.m_19749_();
        }
        if (attacker instanceof LivingEntity target) {
            apply(carrier, target);
        }
    }
}
