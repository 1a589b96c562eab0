package com.obtevan.demoniclegends.fenrir;

import com.obtevan.demoniclegends.update19526.CombatEffect19526;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Ragnarok: Devour the Sun. The sun placed above the Fenrir at the cast start charges while the
 * key is held, then is devoured and breathed out as a beam from the mouth toward the target.
 * Stages: 0 charge, 1 beam.
 */
public final class FenrirSunBeam {
    /** Beam life in ticks; damage pulses every 4 ticks of it. */
    private static final int BEAM = 24;

    /** Runs one tick of the sun beam; true ends the cast early. */
    public static boolean tick(LivingEntity entity, FenrirController.Cast cast, LivingEntity target, long now) {
        ServerLevel level = (ServerLevel) entity.m_9236_();
        CompoundTag data = entity.getPersistentData();
        int tick = (int) (now - cast.start);
        FenrirController.stopMotion(entity);
        if (target != null) {
            cast.yaw = FenrirSpace.turn(cast.yaw, FenrirSpace.yaw(target.m_20182_().m_82546_(entity.m_20182_())), 4.0F);
            entity.m_146922_(cast.yaw); entity.m_5618_(cast.yaw); entity.m_5616_(cast.yaw);
        }
        if (cast.stage == 0) {
            // The charge lasts 1.7 to 2.85 s (34 to 57 ticks): a player fires on release or when
            // the keep-alive stops, NPCs fire at the earliest tick.
            boolean let = entity instanceof Mob || cast.released || now - cast.holdTick > 8L;
            if (tick % 6 == 0) FenrirEffects.point(level, FenrirSpace.world(entity, 0, 8.0, 0), FenrirEffects.GOLD, 6, 1.5);
            if (tick >= 34 && let || tick >= 57) {
                cast.stage = 1; cast.launchTick = now;
                data.m_128356_("FenrirSolarImpact182", now);
                data.m_128356_("FenrirBeamUntil183", now + BEAM);
                FenrirEffects.sound(entity, "dark_charge", 3.0F, 0.6F);
                FenrirEffects.sound(entity, "ragnarok", 3.0F, 1.0F);
                beam(entity, cast, target, level, data);
                FenrirNetwork.sync(entity);
            }
            return false;
        }
        int age = (int) (now - cast.launchTick);
        if (age < BEAM) {
            Vec3 end = beam(entity, cast, target, level, data);
            if (age % 4 == 0) {
                Vec3 origin = point(data, "FenrirBeam");
                Set<UUID> struck = new HashSet<>();
                double length = Math.sqrt(origin.m_82557_(end));
                for (LivingEntity near : FenrirSpace.nearby(entity, origin.m_82549_(end).m_82490_(0.5), length / 2.0 + 3.0))
                    if (Math.sqrt(CombatEffect19526.segmentDistance(near.m_20191_().m_82399_(), origin, end)) <= 2.5 + near.m_20205_() / 2.0 && struck.add(near.m_20148_()))
                        FenrirController.hit(entity, cast, near, 16.0F, false);
                FenrirEffects.point(level, end, FenrirEffects.GOLD, 10, 1.2);
                FenrirNetwork.sync(entity);
            }
            if (age == BEAM - 1) {
                FenrirEffects.terrain(entity, end, 5.0F, 5.0F);
                FenrirEffects.ring(level, end, 5.0, FenrirEffects.GOLD, 24);
                FenrirEffects.sound(entity, "paw_impact", 3.0F, 0.7F);
            }
            return false;
        }
        // Six ticks after the beam fades the cast ends and the reform window starts.
        return age >= BEAM + 6;
    }

    /** Stores the beam from the mouth to the aim point, cut short by the first solid block. */
    private static Vec3 beam(LivingEntity entity, FenrirController.Cast cast, LivingEntity target, ServerLevel level, CompoundTag data) {
        Vec3 origin = FenrirController.mouth(entity, target);
        Vec3 aim = target != null ? target.m_20191_().m_82399_() : origin.m_82549_(FenrirSpace.forward(cast.yaw).m_82490_(36.0));
        Vec3 end = origin.m_82549_(aim.m_82546_(origin).m_82541_().m_82490_(40.0));
        HitResult hit = level.m_45547_(new ClipContext(origin, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        if (hit.m_6662_() != HitResult.Type.MISS) end = hit.m_82450_();
        point(data, "FenrirBeam", origin); point(data, "FenrirBeamEnd", end);
        return end;
    }

    private static Vec3 point(CompoundTag data, String prefix) {
        return new Vec3(data.m_128459_(prefix + "X183"), data.m_128459_(prefix + "Y183"), data.m_128459_(prefix + "Z183"));
    }

    private static void point(CompoundTag data, String prefix, Vec3 value) {
        data.m_128347_(prefix + "X183", value.f_82479_); data.m_128347_(prefix + "Y183", value.f_82480_); data.m_128347_(prefix + "Z183", value.f_82481_);
    }

    private FenrirSunBeam() {}
}
