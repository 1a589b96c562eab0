/*
 * start checks that the imu is free, clears its private omenFired field and records action 9 with
 * its start time. fire spawns four orbs around the imu, owned by its avatar owner when one exists.
 * bind stores the target's UUID, aims the orb and turns it to face its velocity. prepare runs bind
 * again from stored data. Before OmenLaunched is set it can also borrow the owner's current
 * target, so later calls follow only the stored UUID.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.neronaimu.DemonicOrbEntity;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.ImuMod;
import com.obtevan.neronaimu.MinePieceCombat;

import java.lang.reflect.Field;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Homing demonic orbs fired by imu's omen action. */
public final class OmenHoming {
    public static boolean start(ImuEntity imu) {
        // Returns false without changing anything on the client side, during another action, when
        // sea weakness blocks it, or while a skill is active.
        if (imu.m_9236_().f_46443_ || imu.action() != 0 || SeaWeakness.blocked(imu) || MinePieceCombat.skillActive(imu)) return false;
        try {
            Field field = ImuEntity.class.getDeclaredField("omenFired");
            field.setAccessible(true);
            field.setBoolean(imu, false);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
        // The game time is truncated to an int when stored as the action start.
        FormSnapshot.set(imu, "ACTION_START", (int) imu.m_9236_().m_46467_());
        FormSnapshot.set(imu, "ACTION", 9);
        return true;
    }

    public static void fire(ImuEntity imu) {
        for (int i = 0; i < 4; i++) {
            // The angles step by 90 degrees, placing the four orbs at 3 × modelScale east, south,
            // west and north of the imu and 3 × modelScale above it.
            double angle = Math.PI * i / 2;
            DemonicOrbEntity orb = ImuMod.DEMONIC_ORB.get().m_20615_(imu.m_9236_());
            if (orb == null) continue;
            orb.m_5602_(imu.avatarOwner() != null ? imu.avatarOwner() : imu);
            orb.m_6034_(imu.m_20185_() + Math.cos(angle) * 3 * imu.modelScale(), imu.m_20186_() + 3 * imu.modelScale(), imu.m_20189_() + Math.sin(angle) * 3 * imu.modelScale());
            // Orb size grows with modelScale but is capped at 8.
            orb.setOmen(Math.min(8, 2.8f * imu.modelScale()), 25 * imu.damageScale(), imu.transformed() ? 12 : 10);
            bind(orb, imu.m_5448_(), imu.m_20154_());
            imu.m_9236_().m_7967_(orb);
        }
    }

    public static float facingYaw(double horizontal, double z) {
        // For example, (0, 1) gives 0 degrees and (1, 0) gives -90 degrees.
        return (float) -Math.toDegrees(Math.atan2(horizontal, z));
    }

    public static void bind(DemonicOrbEntity orb, LivingEntity target, Vec3 fallback) {
        // The UUID is stored only for a live target. Without one, the orb aims 512 blocks along
        // the fallback direction and keeps any UUID stored earlier.
        if (target != null && target.m_6084_()) orb.getPersistentData().m_128362_("OmenTarget", target.m_20148_());
        orb.aimAt(target != null && target.m_6084_() ? target.m_20191_().m_82399_() : orb.m_20182_().m_82549_(fallback.m_82490_(512)));
        Vec3 velocity = orb.m_20184_();
        orb.m_146922_(facingYaw(velocity.f_82479_, velocity.f_82481_));
    }

    public static void prepare(DemonicOrbEntity orb) {
        if (!orb.isOmen() || !(orb.m_9236_() instanceof ServerLevel level)) return;
        CompoundTag data = orb.getPersistentData();
        LivingEntity target = null;
        // A stored live target comes first. An imu owner supplies its own target, and a player
        // owner supplies the target of its avatar when that avatar is a Mob.
        if (data.m_128403_("OmenTarget") && level.m_8791_(data.m_128342_("OmenTarget")) instanceof LivingEntity found && found.m_6084_()) target = found;
        if (target == null && !data.m_128471_("OmenLaunched")) {
            Entity owner = orb.m_19749_();
            if (owner instanceof ImuEntity imu) target = imu.m_5448_();
            else if (owner instanceof ServerPlayer player) {
                Entity avatar = FruitAbility.avatar(player);
                if (avatar instanceof Mob mob) target = mob.m_5448_();
            }
        }
        Vec3 velocity = orb.m_20184_();
        // A near-zero velocity cannot be normalized, so the owner's look direction is used
        // instead, or +z when there is no owner.
        if (velocity.m_82556_() < 1.0E-8) velocity = orb.m_19749_() != null ? orb.m_19749_().m_20154_() : new Vec3(0, 0, 1);
        bind(orb, target, velocity.m_82541_());
        // Later calls skip the owner lookup, so an orb whose stored target has died flies on along
        // its current heading.
        data.m_128379_("OmenLaunched", true);
    }
}
