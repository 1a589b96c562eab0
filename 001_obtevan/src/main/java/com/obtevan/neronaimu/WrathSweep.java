/*
 * Checks each server tick during a fixed window of the Sword of Wrath animation for living
 * entities that the blade touches. The blade is sampled as a segment from the rig's right hand
 * along the weapon direction, with a length from morph and reach. Entities in the caller's hit set
 * are skipped, so each is damaged at most once while that set is kept. Each hit adds to counters
 * in the ImuEntity's persistent data.
 */
package com.obtevan.neronaimu;

import com.obtevan.demoniclegends.update19831.EntityQueries90;

import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

import org.joml.Vector3f;

/** Server-side hit sweep along the animated Sword of Wrath blade. */
public final class WrathSweep {
    public static final float BASE_DAMAGE = 45.0F;
    /** Animation time window, in seconds, in which the sweep can hit. */
    public static final float START = 1.40F, END = 2.00F;

    // Blade length multiplier over the animation: grows to 3x, then settles back to 1x.
    public static float morph(float time) {
        // The arrival ramp starts at 0.80 s and takes 0.50 s; the settle ramp starts at 2.05 s and
        // takes 0.35 s.
        float arrive = MorningStarPose.ease((time - 0.80F) / 0.50F);
        float settle = 1.0F - MorningStarPose.ease((time - 2.05F) / 0.35F);
        return 1.0F + 2.0F * arrive * settle;
    }

    public static float weaponScale(ImuEntity imu) {
        return imu.transformed() ? 0.944341F : 1.1F;
    }

    /** Blade length in blocks at the given animation time. */
    public static float reach(ImuEntity imu, float time) {
        // Converts model units to blocks by dividing by 16. Example at scale 1, untransformed:
        // morph 1 gives 47.3 * 1.1 / 16 ≈ 3.25 blocks, and morph 3 gives ≈ 8.72 blocks.
        return (7.5F + 39.8F * morph(time)) * weaponScale(imu) / 16.0F * imu.modelScale();
    }

    public static boolean inRange(ImuEntity imu, LivingEntity target) {
        // Example at scale 1 with a target 0.6 wide: 8.85 + 0.3 + 1 = 10.15 blocks.
        return target != null
                && imu.m_20270_(target) <= 8.85 * imu.modelScale()
                        + target.m_20205_() * 0.5 + 1.0;
    }

    public static void tick(ImuEntity imu, float time, Set<UUID> hit) {
        if (imu.m_9236_() instanceof ServerLevel level && !(time < START) && !(time > END + 0.001)) {
            // Sample five blade positions across the last 0.05 seconds.
            for (int i = 0; i <= 4; i++) {
                // Example at time 1.42: the samples are 1.40, 1.40, 1.40, 1.4075 and 1.42, because
                // earlier times are clamped to START.
                float sampleTime = Math.max(START, time - 0.05F + i * 0.0125F);
                Vec3 from = ImuRigSockets.rightHand(imu, "sword_of_wrath", sampleTime);
                Vector3f socketDirection = ImuRigSockets.weaponDirectionLocal(imu,
                        "sword_of_wrath", sampleTime).rotateY((float) Math.toRadians(180.0F - imu.f_20883_));
                Vec3 to = from.m_82520_(socketDirection.x * reach(imu, sampleTime),
                        socketDirection.y * reach(imu, sampleTime), socketDirection.z * reach(imu, sampleTime));
                // The blade is treated as a capsule of this radius, applied to both the query box
                // and each hit box.
                double radius = 0.55 * imu.modelScale();
                AABB query = new AABB(from, to).m_82400_(radius);
                for (LivingEntity target : EntityQueries90.nearby(level, LivingEntity.class,
                        query, LivingEntity::m_6084_)) {
                    // Skips the sweeping entity itself, every ImuEntity and its allies.
                    if (target != imu && !(target instanceof ImuEntity)
                            && !imu.m_7307_(target) && intersects(target.m_20191_(), from, to, radius)) {
                        hurt(imu, target, hit);
                    }
                }
                // Parts of multipart entities are tested separately, and a hit on a part damages
                // its parent.
                for (PartEntity<?> part : level.getPartEntities()) {
                    if (part.m_6084_() && part.m_6087_()
                            && part.getParent() instanceof LivingEntity target
                            && target != imu && !(target instanceof ImuEntity) && !imu.m_7307_(target)
                            && intersects(part.m_20191_(), from, to, radius)) hurt(imu, target, hit);
                }
            }
        }
    }

    private static boolean intersects(AABB box, Vec3 from, Vec3 to, double radius) {
        AABB padded = box.m_82400_(radius);
        // A hit counts when the start point is inside the padded box or the segment crosses it.
        return padded.m_82390_(from) || padded.m_82371_(from, to).isPresent();
    }

    private static void hurt(ImuEntity imu, LivingEntity target, Set<UUID> hit) {
        // The UUID is added before damage is tried, so a target whose hurt call fails is not tried
        // again.
        if (!target.m_6084_() || !hit.add(target.m_20148_())) return;
        float before = target.m_21223_();
        if (target.m_6469_(DemonicDamage.source(imu.m_9236_(), imu, imu),
                BASE_DAMAGE * imu.damageScale())) {
            CompoundTag data = imu.getPersistentData();
            data.m_128405_("ImuWrathHits", data.m_128451_("ImuWrathHits") + 1);
            // Records the health the target actually lost, not the damage requested.
            data.m_128350_("ImuWrathLastDamage", before - target.m_21223_());
            Vec3 push = target.m_20182_().m_82546_(imu.m_20182_()).m_82541_().m_82490_(0.6);
            // Knockback uses only the horizontal part of the direction away from the ImuEntity,
            // plus a fixed 0.15 upward push.
            target.m_5997_(push.f_82479_, 0.15, push.f_82481_);
        }
    }

    private WrathSweep() {}
}
