package com.obtevan.demoniclegends.fenrir;

import com.obtevan.demoniclegends.wind.WindSpace;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Moon Breaker charge: a held windup forms the moon above the Fenrir, the release sends it
 * rushing along its yaw, and the first contact shatters the moon over the impact point.
 * Stages: 0 windup, 1 rush, 2 recovery after the shatter.
 */
public final class MoonBreaker {
    /** Squared distance from the caster to the nearest point of the target's box. */
    public static double distanceSq(LivingEntity caster, LivingEntity target) {
        return closest(target.m_20191_(), caster.m_20182_()).m_82557_(caster.m_20182_());
    }

    /** The point of the box nearest to the given point (the point itself when inside). */
    public static Vec3 closest(AABB box, Vec3 point) {
        return WindSpace.nearest(box, point);
    }

    /** An NPC charges only at a visible enemy between 14 and 19 blocks away (196 and 361 squared). */
    public static boolean npcReady(LivingEntity caster, LivingEntity target) {
        if (!FenrirSpace.enemy(caster, target) || !caster.m_142582_(target)) return false;
        double distance = distanceSq(caster, target);
        return distance >= 196.0 && distance <= 361.0;
    }

    /** Bosses and targets of 100 or more max health are worth the charge. */
    public static boolean powerful(LivingEntity target) {
        return target != null && (FenrirSpace.boss(target) || target.m_21233_() >= 100.0F);
    }

    /** Moon and impact points are stored with the 181 suffix, like the other charge keys. */
    public static Vec3 point(LivingEntity entity, String prefix) {
        CompoundTag data = entity.getPersistentData();
        return new Vec3(data.m_128459_(prefix + "X181"), data.m_128459_(prefix + "Y181"), data.m_128459_(prefix + "Z181"));
    }

    private static void point(CompoundTag data, String prefix, Vec3 value) {
        data.m_128347_(prefix + "X181", value.f_82479_); data.m_128347_(prefix + "Y181", value.f_82480_); data.m_128347_(prefix + "Z181", value.f_82481_);
    }

    /** Clears the launch and shatter marks and forms the moon above and behind the caster. */
    public static void begin(LivingEntity entity, FenrirController.Cast cast) {
        CompoundTag data = entity.getPersistentData();
        data.m_128356_("FenrirChargeLaunch181", 0L); data.m_128356_("FenrirMoonShatter181", 0L);
        point(data, "FenrirMoon", FenrirSpace.world(entity, 0, 11.0, -3.0));
        point(data, "FenrirImpact", entity.m_20182_());
        data.m_128347_("FenrirMoonYaw181", cast.yaw); data.m_128347_("FenrirChargeYaw181", cast.yaw);
        cast.stage = 0; cast.holdTick = entity.m_9236_().m_46467_(); cast.released = false;
    }

    /** Held key input from the player: a press keeps the windup alive, a release lets it rush. */
    public static void input(ServerPlayer player, boolean pressed) {
        FenrirController.State state = FenrirController.state(player);
        if (state == null || state.cast == null || state.cast.move != FenrirMove.CHARGE) return;
        if (pressed) state.cast.holdTick = player.m_9236_().m_46467_();
        else state.cast.released = true;
    }

    /** Runs one tick of the charge; true ends the cast early. */
    public static boolean tick(LivingEntity entity, FenrirController.Cast cast, LivingEntity target, long now) {
        CompoundTag data = entity.getPersistentData();
        int tick = (int) (now - cast.start);
        if (cast.stage == 0) {
            FenrirController.stopMotion(entity);
            if (target != null) {
                cast.yaw = FenrirSpace.turn(cast.yaw, FenrirSpace.yaw(target.m_20182_().m_82546_(entity.m_20182_())), 6.0F);
                entity.m_146922_(cast.yaw); entity.m_5618_(cast.yaw); entity.m_5616_(cast.yaw);
            }
            // The rush needs 30 ticks of windup (1.5 s). A player rushes on release, or when the
            // keep-alive sent every 4 ticks stops; NPCs rush at once. At 70 ticks it rushes anyway.
            boolean let = entity instanceof Mob || cast.released || now - cast.holdTick > 8L;
            if (tick >= 30 && let || tick >= 70) {
                cast.stage = 1; cast.launchTick = now; cast.launchYaw = cast.yaw;
                data.m_128356_("FenrirChargeLaunch181", now); data.m_128347_("FenrirChargeYaw181", cast.yaw);
                FenrirEffects.sound(entity, "growl", 2.5F, 0.6F);
                FenrirNetwork.sync(entity);
            }
            return false;
        }
        if (cast.stage == 1) {
            boolean contact = target != null && entity.m_20191_().m_82400_(1.5).m_82381_(target.m_20191_());
            // The rush keeps its launch yaw, covers at most 26 blocks and lasts at most 30 ticks.
            if (contact || now - cast.launchTick >= 30L || !FenrirController.drive(entity, cast, target, 1.6, 26.0, false))
                shatter(entity, cast, target, now);
            return false;
        }
        // The recovery clip plays 28 ticks after the shatter.
        return now - data.m_128454_("FenrirMoonShatter181") >= 28L;
    }

    private static void shatter(LivingEntity entity, FenrirController.Cast cast, LivingEntity target, long now) {
        ServerLevel level = (ServerLevel) entity.m_9236_();
        CompoundTag data = entity.getPersistentData();
        FenrirController.stopMotion(entity);
        cast.stage = 2;
        Vec3 impact = FenrirSpace.world(entity, 0, 0.2, 3.0);
        point(data, "FenrirImpact", impact);
        point(data, "FenrirMoon", impact.m_82520_(0, 5.0, 0));
        data.m_128347_("FenrirMoonYaw181", cast.yaw);
        data.m_128356_("FenrirMoonShatter181", now);
        data.m_128356_("FenrirShake173", now + 16L);
        // The rushed target takes the full blow; everyone else within 7 blocks takes the blast.
        if (target != null && FenrirController.hit(entity, cast, target, 45.0F, true)) FenrirSpace.push(target, entity.m_20182_(), 2.0, 0.45);
        FenrirController.area(entity, cast, impact.m_82520_(0, 1, 0), 7.0, 30.0F, true);
        FenrirEffects.ring(level, impact, 7.0, FenrirEffects.RED, 28);
        FenrirEffects.point(level, impact.m_82520_(0, 5.0, 0), FenrirEffects.DARK, 24, 3.0);
        FenrirEffects.terrain(entity, impact, 5.0F, 6.0F);
        FenrirEffects.sound(entity, "paw_impact", 3.0F, 0.55F);
        FenrirEffects.sound(entity, "ragnarok", 2.0F, 0.8F);
        FenrirNetwork.sync(entity);
    }

    private MoonBreaker() {}
}
