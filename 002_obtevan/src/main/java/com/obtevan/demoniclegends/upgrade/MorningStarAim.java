/*
 * Helpers that decide when an ImuEntity may start an aimed move and where it aims, preferring its
 * avatar owner over its current target.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.MinePieceCombat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class MorningStarAim {
    public static boolean canCast(ImuEntity imu) {
        // Only server side, only while idle with no MinePieceCombat skill running, and only with
        // an owner or a living target.
        return !imu.m_9236_().f_46443_ && imu.action() == 0 && !MinePieceCombat.skillActive(imu) && (imu.avatarOwner() != null || imu.m_5448_() != null && imu.m_5448_().m_6084_());
    }

    public static float yaw(ImuEntity imu) {
        LivingEntity owner = imu.avatarOwner();
        if (owner != null) return owner.m_146908_();
        LivingEntity target = imu.m_5448_();
        // Degrees from atan2 of (-dx, dz) toward the target; without a target the entity keeps its
        // own yaw.
        return target == null ? imu.m_146908_() : (float) Math.toDegrees(Math.atan2(imu.m_20185_() - target.m_20185_(), target.m_20189_() - imu.m_20189_()));
    }

    public static LivingEntity windupTarget(ImuEntity imu) {
        return imu.action() == 11 && imu.avatarOwner() != null ? imu.avatarOwner() : imu.m_5448_();
    }

    public static boolean valid(ImuEntity imu, LivingEntity target) {
        return imu.avatarOwner() != null || target != null && target.m_6084_();
    }

    /**
     * A player owner aims where the cursor ray meets the non-ally target's box grown by 0.5, else
     * the cursor point; other owners use Aim.point at range 128; otherwise the target's centre led
     * by five times its velocity, which needs a non-null target.
     */
    public static Vec3 point(ImuEntity imu, LivingEntity target) {
        LivingEntity owner = imu.avatarOwner();
        if (owner instanceof ServerPlayer player) {
            CursorTargets.Aim aim = CursorTargets.aim(player, imu, candidate -> !LegendDamage.ally(player, candidate), false);
            LivingEntity actual = aim.target();
            return actual == null ? aim.point() : actual.m_20191_().m_82400_(0.5).m_82371_(player.m_146892_(), aim.point()).orElse(aim.point());
        }
        if (owner != null) return Aim.point(owner, 128.0);
        return target.m_20191_().m_82399_().m_82549_(target.m_20184_().m_82490_(5.0));
    }

    private MorningStarAim() {}
}
