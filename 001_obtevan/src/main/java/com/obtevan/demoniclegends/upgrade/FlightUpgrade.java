/*
 * Decides whether a mob is flying and drives its flight each combat tick. flying reports the fly
 * effect, or, for an Imu on the client, its cycle state. combat grounds sea-weakened mobs and lets
 * a live target that is high, far or out of sight trigger the MinePiece fly procedures. Mobs that
 * are still flying stay free of gravity and glide slowly down once the chase ends.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.neronaimu.ImuEntity;

import net.mcreator.minepiece.procedures.AIFlyActiveProcedure;
import net.mcreator.minepiece.procedures.FlyActiveProcedure;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class FlightUpgrade {
    public static boolean flying(LivingEntity entity) {
        if (entity instanceof ImuEntity imu && entity.m_9236_().f_46443_) {
            return ImuCycle.flight(imu);
        }
        return entity.m_21023_(MinePieceBridge.effect("fly_effect"));
    }

    public static void combat(Mob mob) {
        if (SeaWeakness.blocked(mob)) {
            mob.m_21195_(MinePieceBridge.effect("fly_effect"));
            mob.m_20242_(false);
        } else if (mob.m_9236_().f_46443_
                || mob instanceof ImuEntity imu && imu.avatar()
                || mob.m_21525_()
                || IcePrison.frozen(mob)) {
            // Nothing to do on the client, for Imu's avatar, or for mobs without AI or frozen.
        } else {
            LivingEntity target = mob.m_5448_();
            // The distance is squared, so 900 means 30 blocks. High means more than 4 blocks above
            // the mob's feet.
            boolean airborne = target != null && target.m_6084_()
                && (target.m_20186_() > mob.m_20186_() + 4.0D
                    || mob.m_20280_(target) > 900.0D
                    || !mob.m_21574_().m_148306_(target));
            if (airborne) {
                mob.m_7292_(new MobEffectInstance(MinePieceBridge.effect("fly_effect"), 100, 0, false, false));
                // Raises cnt_target to at least 7 and leaves larger stored values in place.
                mob.getPersistentData().m_128347_("cnt_target", Math.max(7.0D, mob.getPersistentData().m_128459_("cnt_target")));
                AIFlyActiveProcedure.execute(mob.m_9236_(), mob);
                if (mob.getPersistentData().m_128471_("PRESS_SPACE")) {
                    FlyActiveProcedure.execute(mob.m_9236_(), mob);
                }
            }

            // Gravity stays off while chasing or while the fly effect remains, and fall distance
            // is zeroed so the mob lands without fall damage.
            if (!airborne && !flying(mob)) {
                mob.m_20242_(false);
            } else {
                mob.m_20242_(true);
                mob.f_19789_ = 0.0F;
                if (!airborne) {
                    Vec3 velocity = mob.m_20184_();
                    // Glide: horizontal speed keeps 80% per tick and vertical speed falls by 0.035
                    // per tick down to -0.25, so from rest it hits that floor on the eighth tick.
                    mob.m_20256_(new Vec3(
                        velocity.f_82479_ * 0.8D,
                        Math.max(-0.25D, velocity.f_82480_ - 0.035D),
                        velocity.f_82481_ * 0.8D
                    ));
                }
            }
        }
    }
}
