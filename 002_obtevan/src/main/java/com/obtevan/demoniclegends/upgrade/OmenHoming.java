/*
 * Starts and fires an ImuEntity's orb attack and steers each DemonicOrbEntity toward a target.
 * start resets the private omenFired field and records action 9 and its start time in
 * FormSnapshot. fire spawns four orbs and binds each one either to a player's cursor aim or to the
 * caster's m_5448_ target. Binding stores the target's m_20148_ value and the aim point in the
 * orb's persistent data. prepare later reads that data to re-aim the orb: it drops allied targets
 * for cursor-bound orbs, and otherwise falls back to the owner's target until the first launch.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.LegendDamage;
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

public final class OmenHoming {
    public static boolean start(ImuEntity n) {
        // Refuses when the level's f_46443_ is set, another action is active, SeaWeakness blocks,
        // or a MinePieceCombat skill is running.
        if (n.m_9236_().f_46443_ || n.action() != 0 || SeaWeakness.blocked(n)
                || MinePieceCombat.skillActive(n)) return false;
        try {
            // Reset the entity's private fired flag for the new cast.
            Field fired = ImuEntity.class.getDeclaredField("omenFired");
            fired.setAccessible(true);
            fired.setBoolean(n, false);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
        // The level's m_46467_ value is narrowed to int for ACTION_START.
        FormSnapshot.set(n, "ACTION_START", (int) n.m_9236_().m_46467_());
        FormSnapshot.set(n, "ACTION", 9);
        return true;
    }

    public static void fire(ImuEntity n) {
        // Orbs sit at quarter turns (0, 90, 180 and 270 degrees) on a circle of radius 3 ×
        // modelScale, raised by 3 × modelScale; for example, modelScale 2 places them 6 out and 6
        // up.
        for (int i = 0; i < 4; i++) {
            double angle = i * Math.PI / 2.0;
            DemonicOrbEntity orb = (DemonicOrbEntity) ((EntityType<?>) ImuMod.DEMONIC_ORB.get())
                    .m_20615_(n.m_9236_());
            if (orb == null) continue;
            orb.m_5602_(n.avatarOwner() != null ? n.avatarOwner() : n);
            orb.m_6034_(n.m_20185_() + Math.cos(angle) * 3.0 * n.modelScale(), n.m_20186_() + 3.0F * n.modelScale(),
                    n.m_20189_() + Math.sin(angle) * 3.0 * n.modelScale());
            // The first argument caps at 8: scale 2 gives 5.6, and scale 3 gives 8.4, which is
            // capped to 8. The second is 25 × damageScale, and the third is 12 when transformed,
            // else 10.
            orb.setOmen(Math.min(8.0F, 2.8F * n.modelScale()), 25.0F * n.damageScale(),
                    n.transformed() ? 12.0F : 10.0F);
            // A player-owned caster aims by cursor. Otherwise the orb aims at m_5448_, or along
            // m_20154_ when that target is unusable.
            if (n.avatarOwner() instanceof ServerPlayer player) bindPlayer(orb, player, n);
            else bind(orb, n.m_5448_(), n.m_20154_());
            n.m_9236_().m_7967_(orb);
        }
    }

    /** Bind each homing orb to the player's cursor target; fall back to the cursor point. */
    public static void bindPlayer(DemonicOrbEntity orb, ServerPlayer player, ImuEntity source) {
        CursorTargets.Aim aim = CursorTargets.combat(player, source);
        CompoundTag tag = orb.getPersistentData();
        tag.m_128379_("OmenCursorBound", true);
        tag.m_128347_("OmenAimX", aim.point().f_82479_);
        tag.m_128347_("OmenAimY", aim.point().f_82480_);
        tag.m_128347_("OmenAimZ", aim.point().f_82481_);
        // The key is removed when there is no target, so prepare does not re-aim at a stale
        // entity.
        if (aim.target() != null) tag.m_128362_("OmenTarget", aim.target().m_20148_());
        else tag.m_128473_("OmenTarget");
        orb.aimAt(aim.target() != null ? aim.target().m_20191_().m_82399_() : aim.point());
        face(orb);
    }

    private static void face(DemonicOrbEntity orb) {
        Vec3 movement = orb.m_20184_();
        orb.m_146922_(facingYaw(movement.f_82479_, movement.f_82481_));
    }

    /**
     * Negated atan2(x, z) in degrees: motion along +x gives -90, and motion along +z gives 0.
     */
    public static float facingYaw(double x, double z) {
        return (float) -Math.toDegrees(Math.atan2(x, z));
    }

    /** Store a living target and aim at it; without one, aim 512 blocks along the launch direction. */
    public static void bind(DemonicOrbEntity orb, LivingEntity initial, Vec3 launchDirection) {
        if (initial != null && initial.m_6084_())
            orb.getPersistentData().m_128362_("OmenTarget", initial.m_20148_());
        orb.aimAt(initial != null && initial.m_6084_() ? initial.m_20191_().m_82399_()
                : orb.m_20182_().m_82549_(launchDirection.m_82490_(512.0)));
        // Turns the orb to its new motion after aimAt, the same as face.
        Vec3 movement = orb.m_20184_();
        orb.m_146922_(facingYaw(movement.f_82479_, movement.f_82481_));
    }

    public static void prepare(DemonicOrbEntity orb) {
        // Only omen orbs in a ServerLevel are processed.
        if (!orb.isOmen() || !(orb.m_9236_() instanceof ServerLevel level)) return;
        CompoundTag tag = orb.getPersistentData();
        LivingEntity target = null;
        // The stored id counts only when it resolves to a LivingEntity whose m_6084_ is true;
        // anything else leaves target null.
        if (tag.m_128403_("OmenTarget") && level.m_8791_(tag.m_128342_("OmenTarget"))
                instanceof LivingEntity living && living.m_6084_()) target = living;
        if (tag.m_128471_("OmenCursorBound")) {
            // Cursor-bound orbs never fall back to the owner's target. An ally, as judged by
            // LegendDamage.ally, is dropped and its id removed. Without a target the orb keeps its
            // motion and only turns to face it.
            if (target != null && orb.m_19749_() instanceof LivingEntity owner && LegendDamage.ally(owner, target)) {
                target = null;
                tag.m_128473_("OmenTarget");
            }
            if (target != null) orb.aimAt(target.m_20191_().m_82399_());
            face(orb);
            tag.m_128379_("OmenLaunched", true);
            return;
        }
        // The fallback to the owning ImuEntity's m_5448_, or the player's avatar Mob's m_5448_,
        // applies only before OmenLaunched is set. After that, a lost target gives a straight 512
        // shot.
        if (target == null && !tag.m_128471_("OmenLaunched")) {
            Entity source = orb.m_19749_();
            if (source instanceof ImuEntity spellcaster) target = spellcaster.m_5448_();
            else if (source instanceof ServerPlayer player
                    && FruitAbility.avatar(player) instanceof Mob mob) target = mob.m_5448_();
        }
        Vec3 launch = orb.m_20184_();
        // Motion with a squared length below 1e-8 gives no usable direction, so the owner's
        // m_20154_ is used, or +z when there is no owner.
        if (launch.m_82556_() < 1.0E-8) launch = orb.m_19749_() != null
                ? orb.m_19749_().m_20154_() : new Vec3(0.0, 0.0, 1.0);
        bind(orb, target, launch.m_82541_());
        tag.m_128379_("OmenLaunched", true);
    }
}
