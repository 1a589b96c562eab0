/*
 * Plays out a started move one tick at a time for two kinds of owner: Luffy entities, which finish
 * through ElbaphGear4, and JoyboyEntity, which finishes through JoyboyCombat. Each call runs at
 * most once per game tick. It raises the move age, ends the move if the target is gone, and sets
 * the animation on the first tick. At age 6 it spawns the move's projectile or performs the leap,
 * and move 33 also fires repeated pairs of fists. The move ends when its age reaches the length
 * for that owner type.
 */
package com.obtevan.demoniclegends.gear4;

import com.obtevan.demoniclegends.gear4.entity.BlackMambaEntity;
import com.obtevan.demoniclegends.gear4.entity.JetCulverinEntity;
import com.obtevan.demoniclegends.gear4.entity.KongFistEntity;
import com.obtevan.demoniclegends.gear4.entity.KongGunEntity;
import com.obtevan.demoniclegends.gear4.entity.PythonEntity;
import com.obtevan.demoniclegends.joyboy.JoyboyCombat;
import com.obtevan.demoniclegends.joyboy.JoyboyCombatPolicy;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.procedures.LogicAttackProcedure;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class Gear4Moves {
    public static void tick(ElbaphLuffyEntity entity, int move) { tick((LuffyWanoCountryEntity) entity, move); }

    public static void tick(LuffyWanoCountryEntity entity, int move) {
        // Sub-form 0 means the entity is not in Gear Fourth, so nothing runs.
        if (!(entity.m_9236_() instanceof ServerLevel level) || ElbaphGear4.form(entity) == 0) return;
        CompoundTag data = entity.getPersistentData();
        long time = level.m_46467_();
        // Run at most once per game tick.
        if (data.m_128441_("ElbaphImportedMoveTick160") && data.m_128454_("ElbaphImportedMoveTick160") == time) return;
        data.m_128356_("ElbaphImportedMoveTick160", time);
        // ElbaphGear4 resets this same age key to 0 when a move starts and when one finishes, so a
        // new move's first call sees age 1.
        int age = data.m_128451_("ElbaphImportedMoveAge160") + 1;
        data.m_128405_("ElbaphImportedMoveAge160", age);
        if (entity.m_5448_() == null || !entity.m_5448_().m_6084_()) {
            ElbaphGear4.finish(entity);
            return;
        }
        if (age == 1) {
            String animation = move == 33 || move == 36 ? "punch_gomu_gatling2" : "punch_gomu_pistol2";
            entity.setAnimation(animation);
            entity.setAnimationProcedure(animation);
        }
        if (age == 6) spawn(entity, level, move);
        // Luffy fires a pair of fists every 6 ticks from age 6 through 72, which makes 12 pairs.
        // The right-arm socket cycles 0 to 2 and the left-arm socket 3 to 5. At age 18, for
        // example, (12 / 6) % 3 = 2 gives sockets 2 and 5.
        if (move == 33 && age >= 6 && age < 78 && (age - 6) % 6 == 0)
            for (int i = 0; i < 2; i++) {
                // If creation returns null, that fist is skipped.
                KongFistEntity fist = Gear4Registry.KONG_FIST.get().m_20615_(level);
                if (fist != null) {
                    fist.setOwner(entity);
                    fist.setLeftArm(i == 1);
                    fist.setSocketIndex(((age - 6) / 6 % 3) + i * 3);
                    level.m_7967_(fist);
                }
            }
        if (age >= ElbaphGear4.length(move)) ElbaphGear4.finish(entity);
    }

    public static void tick(JoyboyEntity entity, int move) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        CompoundTag vars = entity.getPersistentData();
        if (vars.m_128454_("JoyboyImportedMoveTick151") == level.m_46467_()) return;
        vars.m_128356_("JoyboyImportedMoveTick151", level.m_46467_());
        // cnt1 is stored as a double, so it is cast before counting.
        int age = (int) vars.m_128459_("cnt1") + 1;
        vars.m_128347_("cnt1", age);
        if (entity.m_5448_() == null || !entity.m_5448_().m_6084_()) {
            JoyboyCombat.finish(entity);
            return;
        }
        // Joyboy's leap gets no animation. The other moves set the animation attributes
        // (ANIMATION_2 is 3 for 33 and 36, otherwise 1) before PlayAnimationProcedure reads them.
        if (age == 1 && move != 37) {
            entity.m_21051_(MinepieceModAttributes.ANIMATION_1.get()).m_22100_(-7);
            entity.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22100_(
                    move == 33 || move == 36 ? 3 : 1);
            PlayAnimationProcedure.execute(level, entity);
        }
        if (age == 6) spawn(entity, level, move);
        // Joyboy fires a pair on every tick from age 6 through 205, which makes 200 pairs, and the
        // socket changes each tick.
        if (move == 33 && age >= 6 && age < 206)
            for (int i = 0; i < 2; i++) {
                KongFistEntity fist = Gear4Registry.KONG_FIST.get().m_20615_(level);
                if (fist != null) {
                    fist.setOwner(entity);
                    fist.setLeftArm(i == 1);
                    fist.setSocketIndex(((age - 6) % 3) + i * 3);
                    level.m_7967_(fist);
                }
            }
        if (age >= JoyboyCombatPolicy.moveLength(move)) JoyboyCombat.finish(entity);
    }

    /**
     * Each projectile is tied to its owner before it is added to the level. Move 33 falls to
     * default because its fists are spawned by tick().
     */
    private static void spawn(Mob owner, ServerLevel level, int move) {
        switch (move) {
            case 32 -> {
                KongGunEntity gun = Gear4Registry.KONG_GUN.get().m_20615_(level);
                if (gun != null) {
                    gun.setOwner(owner);
                    level.m_7967_(gun);
                }
            }
            case 34 -> {
                PythonEntity python = Gear4Registry.PYTHON.get().m_20615_(level);
                if (python != null) {
                    python.setOwner(owner);
                    level.m_7967_(python);
                }
            }
            case 35 -> {
                JetCulverinEntity culverin = Gear4Registry.JET_CULVERIN.get().m_20615_(level);
                if (culverin != null) {
                    culverin.setOwner(owner);
                    level.m_7967_(culverin);
                }
            }
            case 36 -> {
                BlackMambaEntity mamba = Gear4Registry.BLACK_MAMBA.get().m_20615_(level);
                if (mamba != null) {
                    mamba.setOwner(owner);
                    level.m_7967_(mamba);
                }
            }
            case 37 -> leap(owner, level);
            default -> {
            }
        }
    }

    private static void leap(Mob owner, ServerLevel level) {
        LivingEntity target = owner.m_5448_();
        if (target == null) return;
        Vec3 look = owner.m_20154_();
        double distance = Math.sqrt(owner.m_20280_(target));
        // Launch strength is distance / 7, clamped between 1.2 and 3.8. At 14 blocks it is 2.0,
        // and at 35 blocks it would be 5, so it becomes 3.8. Upward speed is at least 1.2.
        double strength = Math.min(3.8, Math.max(1.2, distance / 7.0));
        owner.m_20256_(new Vec3(look.f_82479_ * strength, Math.max(look.f_82480_ * strength, 1.2), look.f_82481_ * strength));
        owner.f_19864_ = true;
        owner.f_19789_ = 0;
        level.m_8767_(ParticleTypes.f_123796_, owner.m_20185_(), owner.m_20186_() + .2, owner.m_20189_(), 30, 1.5, .3, 1.5, .15);
        // Checks each living entity inside the owner's box grown by 6, 2, 6, except the owner;
        // LogicAttackProcedure decides which of them are hit.
        for (LivingEntity victim : level.m_45976_(LivingEntity.class, owner.m_20191_().m_82377_(6, 2, 6))) {
            if (victim == owner || !victim.m_6084_()) continue;
            if (LogicAttackProcedure.execute(level, owner, victim)) {
                double x = victim.m_20185_() - owner.m_20185_();
                double z = victim.m_20189_() - owner.m_20189_();
                // The 0.01 floor stops division by zero for a victim straight above the owner.
                double distance2 = Math.max(.01, Math.hypot(x, z));
                // Push falls off with horizontal distance: at 3 blocks it is (1 - 0.5) * 1.4 =
                // 0.7, and at 6 blocks or more it is 0.
                double safeImpact = Math.max(0, 1 - distance2 / 6) * 1.4;
                victim.m_20256_(new Vec3(x / distance2 * safeImpact, .55, z / distance2 * safeImpact));
                victim.f_19864_ = true;
                victim.m_6469_(level.m_269111_().m_269333_(owner), 20);
            }
        }
    }

    private Gear4Moves() {}
}
