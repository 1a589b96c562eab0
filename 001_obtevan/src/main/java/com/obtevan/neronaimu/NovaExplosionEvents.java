/*
 * Replaces the explosion effects of the mod's morning star and demonic orb with distance-scaled
 * damage and knockback, and blocks attacks from an ImuEntity on entities its m_7307_ accepts. The
 * Detonate handler picks a branch by the explosion's m_253049_ result. The morning star and orb
 * branches run their own damage loop over BlastTargets.nearby. Every branch then strips living
 * entities and the mod's own entity types from the explosion's affected list.
 */
package com.obtevan.neronaimu;

import com.obtevan.demoniclegends.upgrade.ImuUpgrade;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Applies custom blast damage for the mod's explosions and keeps allies and the mod's own entities out of them. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class NovaExplosionEvents {
    /**
     * Cancels the attack when the source's m_7639_ is an ImuEntity whose m_7307_ accepts the
     * attacked entity, so allies take no hit from it.
     */
    @SubscribeEvent
    public static void allyHit(net.minecraftforge.event.entity.living.LivingAttackEvent event) {
        if (event.getSource().m_7639_() instanceof ImuEntity owner
                && owner.m_7307_(event.getEntity()))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void detonate(ExplosionEvent.Detonate event) {
        // Each entry from BlastTargets.nearby pairs a candidate with a distance from center; range
        // is both the search box growth and the cutoff.
        if (event.getExplosion().m_253049_() instanceof MorningStarEntity ball) {
            var center = ball.m_20182_();
            double range = ball.blastPower();
            var imu = ball.caster();
            for (var entry : BlastTargets.nearby((ServerLevel) ball.m_9236_(),
                    ball.m_20191_().m_82400_(range), center).entrySet()) {
                var victim = entry.getKey();
                double distance = entry.getValue();
                // Skips every ImuEntity, the caster itself, entities the caster's m_7307_ accepts,
                // and anything beyond range; with a null caster only the first and last tests
                // apply.
                if (victim instanceof ImuEntity || victim == imu
                        || imu != null && imu.m_7307_(victim)
                        || distance > range)
                    continue;
                // Full strength within 4 of the center, then a linear fall to zero at range. For
                // example, range 10 and distance 7 give 3/6 = 0.5, so half of blastDamage,
                // horizontal push 0.6 and vertical 0.175.
                float factor = (float) Math.min(1, Math.max(
                        0, (range - distance) / (range - 4)));
                if (factor > 0) {
                    victim.m_6469_(DemonicDamage.source(ball.m_9236_(), ball, imu),
                            ball.blastDamage() * factor);
                    // The push vector is built from the victim position and center and scaled by
                    // 1.2·factor; its x and z go to m_5997_ with a separate vertical term.
                    var push = victim.m_20182_().m_82546_(center).m_82541_()
                            .m_82490_(1.2 * factor);
                    victim.m_5997_(push.f_82479_, .35 * factor, push.f_82481_);
                }
            }
            // Removing these from the affected list keeps the explosion's own effects off them, so
            // living victims only get the scaled damage above.
            event.getAffectedEntities().removeIf(entity ->
                    entity instanceof net.minecraft.world.entity.LivingEntity
                            || entity instanceof DemonicOrbEntity
                            || entity instanceof ShadowSwordEntity
                            || entity instanceof NemesisEntity
                            || entity instanceof MorningStarEntity);
        } else if (event.getExplosion().m_253049_() instanceof DemonicOrbEntity orb) {
            var center = orb.m_20182_();
            double range = ImuUpgrade.damageRange(orb);
            for (var entry : BlastTargets.nearby((ServerLevel) orb.m_9236_(),
                    orb.m_20191_().m_82400_(range), center).entrySet()) {
                var victim = entry.getKey();
                double distance = entry.getValue();
                if (victim instanceof ImuEntity || victim == orb.m_19749_()
                        || orb.m_19749_() != null
                        && orb.m_19749_().m_7307_(victim)
                        || distance > range)
                    continue;
                // Same falloff with a 3-block full-strength core: range 9 and distance 6 give 3/6
                // = 0.5.
                float factor = (float) Math.min(1, Math.max(
                        0, (range - distance) / (range - 3)));
                if (factor > 0) {
                    victim.m_6469_(DemonicDamage.source(orb.m_9236_(), orb, orb.m_19749_()),
                            orb.blastDamage() * factor);
                    var push = victim.m_20182_().m_82546_(center).m_82541_().m_82490_(.8 * factor);
                    victim.m_5997_(push.f_82479_, .2 * factor, push.f_82481_);
                }
            }
            event.getAffectedEntities().removeIf(entity ->
                    entity instanceof net.minecraft.world.entity.LivingEntity
                            || entity instanceof DemonicOrbEntity
                            || entity instanceof ShadowSwordEntity || entity instanceof NemesisEntity
                            || entity instanceof MorningStarEntity);
        } else if (event.getExplosion().m_253049_() instanceof ShadowSwordEntity
                || event.getExplosion().m_253049_() instanceof NemesisEntity) {
            event.getAffectedEntities().removeIf(entity ->
                    entity instanceof net.minecraft.world.entity.LivingEntity
                            || entity instanceof DemonicOrbEntity
                            || entity instanceof ShadowSwordEntity || entity instanceof NemesisEntity
                            || entity instanceof MorningStarEntity);
        }
    }
}
