package com.obtevan.demoniclegends.upgrade;

import com.obtevan.neronaimu.ImuEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.phys.AABB;

/** Small server-side throttles and bounds for Imu combat work. */
public final class CombatWork39 {
    private static final String SCAN = "GuardianScanAt39";
    private static final String PATH = "ImuPathAt39";
    private static final String PATH_TARGET = "ImuPathTarget39";

    /** Allows at most one halo scan every 40 ticks. */
    public static boolean haloScan(ImuEntity imu, long now) {
        CompoundTag data = imu.getPersistentData();
        // A missing key lets the first scan through. Example: a scan at tick 100 blocks further
        // scans until tick 140.
        if (data.m_128441_(SCAN) && now < data.m_128454_(SCAN)) return false;
        data.m_128356_(SCAN, now + 40L);
        return true;
    }

    /** Repaths toward the same target at most every 10 ticks; the avatar is never throttled. */
    public static boolean navigate(PathNavigation navigation, Entity target, double speed, ImuEntity imu) {
        if (imu.avatar()) return navigation.m_5624_(target, speed);
        CompoundTag data = imu.getPersistentData();
        long now = imu.m_9236_().m_46467_();
        // The throttle applies only to the same target id, so switching targets repaths at once.
        // Missing keys read as 0, so the first call passes.
        if (data.m_128451_(PATH_TARGET) == target.m_19879_() && now < data.m_128454_(PATH)) return false;
        data.m_128405_(PATH_TARGET, target.m_19879_());
        // The window is stored before the path attempt, so a failed path still waits out the 10
        // ticks.
        data.m_128356_(PATH, now + 10L);
        return navigation.m_5624_(target, speed);
    }

    /** Bodies scaled above 4 use a bounded contact box around their base instead of the full bounding box. */
    public static AABB contactBox(ImuEntity imu) {
        AABB exact = imu.m_20191_();
        if (imu.modelScale() <= 4F) return exact;
        // Half of one axis extent, capped at 2. Example: width 10 gives 2, width 3 gives 1.5.
        // Height is capped at 6 above the base.
        double supported = Math.min(2.0, (exact.f_82291_ - exact.f_82288_) * 0.5);
        return new AABB(imu.m_20185_() - supported, exact.f_82289_, imu.m_20189_() - supported,
                imu.m_20185_() + supported, Math.min(exact.f_82292_, exact.f_82289_ + 6.0), imu.m_20189_() + supported);
    }
}
