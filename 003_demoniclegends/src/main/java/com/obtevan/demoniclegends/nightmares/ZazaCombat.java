/*
 * Runs the Zaza nightmare's attacks: it filters the requested move by target distance, locks an
 * impact point when certain moves start, and then on each phase step fires pulls and the move's
 * hit. begin must run before tick for undertow_vortex and heavenfall, because anchor reads the
 * coordinates begin writes into the entity's persistent data. heavenfall starts a fresh damage
 * group and empty budget there, and rainDamage consults that same state to cap how much each
 * victim takes from that volley. Wave, beam and generic attacks are handed off to NightmareWave,
 * ZazaWaterBeam and NightmareCombat.
 */
package com.obtevan.demoniclegends.nightmares;

import com.obtevan.demoniclegends.performance.CosmeticParticles;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Zaza attack logic. */
public final class ZazaCombat {
    /** Keeps the requested move if it is available at the current target distance, otherwise picks a random available one. */
    public static String selectName(NightmareEntity entity, String requested) {
        // Non-Zaza entities and entities without a target get their request back unchanged.
        if (entity.kind() != NightmareKind.ZAZA || entity.m_5448_() == null) return requested;
        Vec3 toTarget = entity.m_5448_().m_20182_().m_82546_(entity.m_20182_());
        // Passes the horizontal squared distance; e.g. dx 6 and dz 8 give 100.
        String[] choices = ZazaMoves.available(toTarget.f_82479_ * toTarget.f_82479_ + toTarget.f_82481_ * toTarget.f_82481_);
        for (String choice : choices) if (choice.equals(requested)) return requested;
        return choices[entity.m_217043_().m_188503_(choices.length)];
    }

    /** Locks the impact position for the vortex and heavenfall moves. */
    public static void begin(NightmareEntity entity, String animation) {
        if (!animation.equals("undertow_vortex") && !animation.equals("heavenfall")) return;
        // Without a target, falls back to NightmareCombat.impact as the locked point.
        Vec3 impact = entity.m_5448_() == null ? NightmareCombat.impact(entity) : entity.m_5448_().m_20182_();
        CompoundTag data = entity.getPersistentData();
        data.m_128347_("ZazaLockedX", impact.f_82479_); data.m_128347_("ZazaLockedY", impact.f_82480_); data.m_128347_("ZazaLockedZ", impact.f_82481_);
    }

    /** Pulls targets during the vortex and fires the move's attack on its hit tick. */
    public static void tick(NightmareEntity entity, String animation, int phaseTicks) {
        if (entity.dissolve() > 0 || !entity.m_6084_()) return;
        // Pulls on phases 20, 23, … 50, giving 11 pulses before the vortex wave fires.
        if (animation.equals("undertow_vortex") && phaseTicks >= 20 && phaseTicks < 52 && phaseTicks % 3 == 2) vortex(entity, phaseTicks);
        if (phaseTicks != ZazaMoves.hitTick(animation)) return;
        switch (animation) {
            case "ground_punch" -> slam(entity);
            case "water_beam" -> beams(entity);
            case "water_surge" -> NightmareCombat.waterSurge(entity);
            case "sweep" -> NightmareCombat.sweep(entity);
            case "rain_guard" -> NightmareCombat.rainGuard(entity);
            // The vortex wave is centred on the locked anchor, not the current target position.
            case "undertow_vortex" -> NightmareWave.emit(entity, anchor(entity), 22F, 18F, true);
            case "heavenfall" -> heavenfall(entity);
            case "roar" -> NightmareCombat.storm(entity);
            default -> {}
        }
    }

    private static Vec3 anchor(NightmareEntity entity) {
        CompoundTag data = entity.getPersistentData();
        // If begin never stored these keys, the reads yield 0 and the anchor falls at the world
        // origin.
        return new Vec3(data.m_128459_("ZazaLockedX"), data.m_128459_("ZazaLockedY"), data.m_128459_("ZazaLockedZ"));
    }

    private static void slam(NightmareEntity entity) {
        Vec3 left = ZazaRig.palm(entity, "ground_punch", 24, "lower_left_hand"), right = ZazaRig.palm(entity, "ground_punch", 24, "lower_right_hand");
        // Centred midway between both lower palms at frame 24, just above the entity's feet, with
        // radius 1.65 times the kind's reach.
        NightmareWave.emit(entity, new Vec3((left.f_82479_+right.f_82479_)/2, entity.m_20186_()+.25, (left.f_82481_+right.f_82481_)/2), (float)entity.kind().reach*1.65F, entity.kind().damage, true);
        ServerLevel level = (ServerLevel)entity.m_9236_();
        for (Vec3 point : new Vec3[]{left, right}) CosmeticParticles.send(level, ParticleTypes.f_123769_, point.f_82479_, entity.m_20186_()+.3, point.f_82481_, 28, 3.5, 1.8, 3.5, .14);
        entity.getPersistentData().m_128405_("NightmareGroundPunches", entity.getPersistentData().m_128451_("NightmareGroundPunches")+1);
    }

    private static void beams(NightmareEntity entity) {
        LivingEntity target=entity.m_5448_();
        for (String hand: new String[]{"upper_left_hand","upper_right_hand"}) {
            Vec3 origin=ZazaRig.palm(entity,"water_beam",18,hand);
            // With no target, each beam aims 120 blocks ahead along the look direction.
            ZazaWaterBeam.shootFrom(entity, origin, target==null?origin.m_82549_(entity.m_20154_().m_82490_(120)):target.m_20191_().m_82399_(), 12, 40, true, null);
        }
    }

    private static void vortex(NightmareEntity entity, int phase) {
        ServerLevel level=(ServerLevel)entity.m_9236_(); Vec3 center=anchor(entity); int count=0;
        // At most 64 entities; those over 22 blocks away horizontally (squared 484) or 16
        // vertically are skipped. Pull speed is 0.055 per block of distance capped at 0.42, e.g. 4
        // blocks gives 0.22. Vertical speed is held between 0.04 and 0.16, and a hidden 12-step
        // effect is applied.
        for (LivingEntity target: level.m_6443_(LivingEntity.class,new AABB(center,center).m_82400_(22),candidate->candidate.m_6084_()&&!entity.m_7307_(candidate))) { if(++count>64) break; Vec3 pull=center.m_82546_(target.m_20182_()).m_82542_(1,0,1); if(pull.m_82556_()>484||Math.abs(target.m_20186_()-center.f_82480_)>16) continue; pull=pull.m_82541_().m_82490_(Math.min(.42,pull.m_82553_()*.055)); target.m_20334_(pull.f_82479_,Math.min(.16,Math.max(target.m_20184_().f_82480_,.04)),pull.f_82481_); target.f_19812_=true; target.m_7292_(new MobEffectInstance(MobEffects.f_19597_,12,0,false,false)); }
        // The particle ring shrinks with the phase: 18 at phase 20, 8.4 at phase 50.
        double radius=18-(phase-20)*.32;
        for(int base=0;base<12;base++) for(int side=0;side<2;side++) { double angle=base*Math.PI/6+phase*.22+side*.45; CosmeticParticles.send(level,ParticleTypes.f_123769_,center.f_82479_+Math.cos(angle)*radius,center.f_82480_+.6+side*2,center.f_82481_+Math.sin(angle)*radius,2,.35,.35,.35,.035); }
    }

    private static void heavenfall(NightmareEntity entity) {
        // Pillar height is the target's height plus 12, clamped to 32–128, so a 2-tall target
        // still gets 32. The new group UUID and empty budget replace earlier ones, so leftover
        // beams from a prior volley score 0 in rainDamage.
        Vec3 center=anchor(entity); ServerLevel level=(ServerLevel)entity.m_9236_(); LivingEntity target=entity.m_5448_(); double height=Math.min(128,Math.max(32,target==null?32:target.m_20191_().f_82292_-target.m_20191_().f_82289_+12)); UUID group=UUID.randomUUID();
        entity.getPersistentData().m_128362_("ZazaRainGroup",group); entity.getPersistentData().m_128365_("ZazaRainBudget",new CompoundTag());
        // Five pillars in a ring plus one at the center.
        for(int pillar=0;pillar<6;pillar++) { double angle=pillar*Math.PI*2/5,distance=pillar==5?0:9; Vec3 ground=center.m_82520_(Math.cos(angle)*distance,1,Math.sin(angle)*distance), top=ground.m_82520_(0,height,0); if(level.m_46805_(BlockPos.m_274446_(ground))) ZazaWaterBeam.shootFrom(entity,top,ground,10,24,false,group); }
    }

    /** Returns how much of this attempted hit fits inside a victim's personal Heavenfall cap. */
    public static float rainDamage(NightmareEntity entity, LivingEntity victim, UUID group, float attempted) {
        CompoundTag data = entity.getPersistentData();
        // Hits from any group other than the current one are worth nothing.
        if (!data.m_128403_("ZazaRainGroup") || !group.equals(data.m_128342_("ZazaRainGroup"))) return 0;
        CompoundTag budget = data.m_128469_("ZazaRainBudget");
        String id = victim.m_20148_().toString();
        float used = budget.m_128457_(id), allowed = ZazaMoves.rainAllowance(used, attempted);
        // Stores used plus granted, then writes the budget back so the update is kept even if the
        // read produced a fresh tag.
        budget.m_128350_(id, used + allowed); data.m_128365_("ZazaRainBudget", budget); return allowed;
    }

    /**
     * Only static helpers, so no instances are made.
     */
    private ZazaCombat() {}
}
