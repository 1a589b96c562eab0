/*
 * Move logic for the Zaza-kind nightmare. selectName swaps an out-of-range move for one usable at
 * the target's distance, begin locks a target point for the two area moves, and tick fires each
 * move's effect once on its hit tick. State is shared through the entity's persistent data: the
 * locked X/Y/Z that anchor reads, and a rain group UUID with a per-victim damage budget that
 * heavenfall resets and rainDamage consumes. begin must run before the hit tick so anchor reads
 * this cast's lock rather than an older one.
 */
package com.obtevan.demoniclegends.nightmares;

import com.obtevan.demoniclegends.abyss19536.ZazaBudget19536;
import com.obtevan.demoniclegends.performance.CosmeticParticles;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class ZazaCombat {
    private ZazaCombat() {}

    public static String selectName(NightmareEntity zaza, String name) {
        if (zaza.kind() != NightmareKind.ZAZA || zaza.m_5448_() == null) return name;
        Vec3 delta = zaza.m_5448_().m_20182_().m_82546_(zaza.m_20182_());
        // Uses horizontal squared distance only; e.g. a target 60 blocks away gives 3600, above
        // 55² = 3025, so only ranged moves qualify and a requested sweep is replaced at random.
        String[] available = ZazaMoves.available(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        for (String candidate : available) if (candidate.equals(name)) return name;
        return available[zaza.m_217043_().m_188503_(available.length)];
    }

    public static void begin(NightmareEntity zaza, String name) {
        if (!(name.equals("undertow_vortex") || name.equals("heavenfall"))) return;
        // Without a target, NightmareCombat.impact supplies the lock point.
        Vec3 target = zaza.m_5448_() == null ? NightmareCombat.impact(zaza) : zaza.m_5448_().m_20182_();
        CompoundTag tag = zaza.getPersistentData();
        tag.m_128347_("ZazaLockedX", target.f_82479_); tag.m_128347_("ZazaLockedY", target.f_82480_); tag.m_128347_("ZazaLockedZ", target.f_82481_);
    }

    private static Vec3 anchor(NightmareEntity zaza) {
        CompoundTag tag = zaza.getPersistentData();
        return new Vec3(tag.m_128459_("ZazaLockedX"), tag.m_128459_("ZazaLockedY"), tag.m_128459_("ZazaLockedZ"));
    }

    public static void tick(NightmareEntity zaza, String name, int age) {
        if (zaza.dissolve() > 0 || !zaza.m_6084_()) return;
        // Vortex pulses fire on ages 20, 23, … 50, eleven times, before the wave emitted at hit
        // tick 52.
        if (name.equals("undertow_vortex") && age >= 20 && age < 52 && age % 3 == 2) vortex(zaza, age);
        // Each move acts once on its hit tick; names matching no case do nothing.
        if (age != ZazaMoves.hitTick(name)) return;
        switch (name) {
            case "ground_punch" -> slam(zaza);
            case "water_beam" -> beams(zaza);
            case "water_surge" -> NightmareCombat.waterSurge(zaza);
            case "sweep" -> NightmareCombat.sweep(zaza);
            case "rain_guard" -> NightmareCombat.rainGuard(zaza);
            case "undertow_vortex" -> NightmareWave.emit(zaza, anchor(zaza), 22F, 18F, true);
            case "heavenfall" -> heavenfall(zaza);
            case "roar" -> NightmareCombat.storm(zaza);
        }
    }

    private static void slam(NightmareEntity zaza) {
        Vec3 left = ZazaRig.palm(zaza, "ground_punch", 24, "lower_left_hand");
        Vec3 right = ZazaRig.palm(zaza, "ground_punch", 24, "lower_right_hand");
        // The wave starts midway between both lower palms just above Zaza's feet, with radius 1.65
        // × reach, e.g. 16.5 for a reach of 10.
        NightmareWave.emit(zaza, new Vec3((left.f_82479_ + right.f_82479_) / 2D, zaza.m_20186_() + .25D, (left.f_82481_ + right.f_82481_) / 2D), (float) zaza.kind().reach * 1.65F, zaza.kind().damage, true);
        ServerLevel level = (ServerLevel) zaza.m_9236_();
        for (Vec3 palm : new Vec3[]{left, right}) CosmeticParticles.send(level, ParticleTypes.f_123769_, palm.f_82479_, zaza.m_20186_() + .3D, palm.f_82481_, 28, 3.5D, 1.8D, 3.5D, .14D);
        zaza.getPersistentData().m_128405_("NightmareGroundPunches", zaza.getPersistentData().m_128451_("NightmareGroundPunches") + 1);
    }

    private static void beams(NightmareEntity zaza) {
        LivingEntity target = zaza.m_5448_();
        for (String hand : new String[]{"upper_left_hand", "upper_right_hand"}) {
            Vec3 origin = ZazaRig.palm(zaza, "water_beam", 18, hand);
            // Each upper hand fires at the target's box centre, or at a point 120 blocks along
            // Zaza's look direction when there is no target.
            ZazaWaterBeam.shootFrom(zaza, origin, target == null ? origin.m_82549_(zaza.m_20154_().m_82490_(120D)) : target.m_20191_().m_82399_(), 12F, 40, true, null);
        }
    }

    private static void vortex(NightmareEntity zaza, int age) { ZazaBudget19536.vortex(zaza, age); }

    private static void heavenfall(NightmareEntity zaza) {
        Vec3 center = anchor(zaza); ServerLevel level = (ServerLevel) zaza.m_9236_();
        // Beam height is the target's height plus 12, clamped to 32..128; a 2-block target gives
        // 32, a 30-block one 42.
        LivingEntity target = zaza.m_5448_(); double height = Math.min(128D, Math.max(32D, target == null ? 32D : target.m_20191_().f_82292_ - target.m_20191_().f_82289_ + 12D));
        // A fresh group and an empty budget per cast make rainDamage reject beams from earlier
        // casts and restart every victim's cap.
        UUID group = UUID.randomUUID(); CompoundTag tag = zaza.getPersistentData(); tag.m_128362_("ZazaRainGroup", group); tag.m_128365_("ZazaRainBudget", new CompoundTag());
        for (int i = 0; i < 6; i++) {
            // Indices 0 to 4 sit 72 degrees apart on a 9-block circle; index 5 has radius 0 and
            // lands on the centre.
            double angle = i * Math.PI * 2D / 5D; double radius = i == 5 ? 0D : 9D;
            Vec3 ground = center.m_82520_(Math.cos(angle) * radius, 1D, Math.sin(angle) * radius); Vec3 origin = ground.m_82520_(0D, height, 0D);
            // A beam fires only where its ground point is in a loaded chunk.
            if (level.m_46805_(new BlockPos((int) Math.floor(ground.f_82479_), (int) Math.floor(ground.f_82480_), (int) Math.floor(ground.f_82481_)))) ZazaWaterBeam.shootFrom(zaza, origin, ground, 10F, 24, false, group);
        }
    }

    public static float rainDamage(NightmareEntity zaza, LivingEntity victim, UUID group, float amount) {
        CompoundTag tag = zaza.getPersistentData();
        // Rain from any group other than the latest heavenfall deals no damage.
        if (!tag.m_128403_("ZazaRainGroup") || !group.equals(tag.m_128342_("ZazaRainGroup"))) return 0F;
        CompoundTag budget = tag.m_128469_("ZazaRainBudget"); float previous = budget.m_128457_(victim.m_20148_().toString());
        // Example: 20 already dealt and 10 requested gives 4, bringing the victim to the 24 cap;
        // later hits in the group give 0.
        float allowed = ZazaMoves.rainAllowance(previous, amount); budget.m_128350_(victim.m_20148_().toString(), previous + allowed);
        // Written back because a missing budget tag yields a compound that is not attached to the
        // persistent data.
        tag.m_128365_("ZazaRainBudget", budget);
        return allowed;
    }

    private static boolean isValidTarget(NightmareEntity entity, LivingEntity victim) {
        return victim.m_6084_() && !entity.m_7307_(victim);
    }
}
