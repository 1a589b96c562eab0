/*
 * Throttles combat work for an ImuEntity with timers kept in its persistent data, and shrinks the
 * contact box of oversized models.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.neronaimu.ImuEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.phys.AABB;

public final class CombatWork39 {

    public static boolean haloScan(ImuEntity imu, long now) {
        CompoundTag data = imu.getPersistentData();
        // A scan is allowed when no timer exists or now has reached it. The next timer is then set
        // 40 later, so scans happen at most once per 40 units of now.
        if (data.m_128441_("GuardianScanAt39") && now < data.m_128454_("GuardianScanAt39")) return false;
        data.m_128356_("GuardianScanAt39", now + 40L);
        return true;
    }

    public static boolean navigate(PathNavigation navigation, Entity target, double speed, ImuEntity imu) {
        if (imu.avatar()) return navigation.m_5624_(target, speed);
        CompoundTag data = imu.getPersistentData();
        long now = imu.m_9236_().m_46467_();
        // Repathing to the same target id within 10 ticks is skipped, while a new target repaths
        // at once. Avatars bypass the throttle entirely.
        if (data.m_128451_("ImuPathTarget39") == target.m_19879_()
                && now < data.m_128454_("ImuPathAt39")) return false;
        data.m_128405_("ImuPathTarget39", target.m_19879_());
        data.m_128356_("ImuPathAt39", now + 10L);
        return navigation.m_5624_(target, speed);
    }

    public static AABB contactBox(ImuEntity imu) {
        AABB box = imu.m_20191_();
        if (imu.modelScale() <= 4.0F) return box;
        // Above scale 4 the box becomes a column centered on the entity, at most 4 wide and 6
        // tall; for example, a box 10 wide gives half-width 2.
        double horizontal = Math.min(2.0, (box.f_82291_ - box.f_82288_) * 0.5);
        double height = Math.min(box.f_82292_, box.f_82289_ + 6.0);
        return new AABB(
                imu.m_20185_() - horizontal,
                box.f_82289_,
                imu.m_20189_() - horizontal,
                imu.m_20185_() + horizontal,
                height,
                imu.m_20189_() + horizontal);
    }
}
