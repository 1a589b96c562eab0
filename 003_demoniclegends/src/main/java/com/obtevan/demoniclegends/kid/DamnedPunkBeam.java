/*
 * Drives one Damned Punk beam cast on the server, one call per cast age. The first active call
 * builds the per-cast State and beam object, applies recoil and plays a sound. Later calls run
 * once per level time and work only every fourth tick. They place a muzzle in the owner's local
 * frame and check the eye-to-muzzle line for unloaded chunks or blocks. If that line is clear, a
 * 3×3 bundle of parallel rays finds where the beam stops. Enemies along the beam are pushed on
 * every working tick and damaged on pulse ticks. Explosions share a per-cast cap and fire once per
 * block position.
 */
package com.obtevan.demoniclegends.kid;

import com.obtevan.demoniclegends.ImpactExplosion;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class DamnedPunkBeam {
    /**
     * Pulses fall on ticks 0, 20, 40, 60 and 80, which is ages 5 to 85, so a cast deals at most
     * five damage pulses.
     */
    public static final int START=5,DURATION=100,INTERVAL=20,MAX_EXPLOSIONS=40;
    public static final double RANGE=64D,RADIUS=0.72D,MUZZLE=5.6D;
    public static final Vec3 ANCHOR=new Vec3(0.6D,2.35D,0.4D);

    /**
     * Per-cast mutable state kept on the Cast. last starts at Long.MIN_VALUE so the first level
     * time never matches it. contacts holds each block position that has already exploded.
     */
    public static final class State {
        public int explosions,pulses;
        private long last=Long.MIN_VALUE;
        private final Set<BlockPos> contacts=new HashSet<>();
    }

    public static Vec3 axis(Vec3 local){
        // When local lies almost on ANCHOR, this falls back to +Z so that a near-zero vector is
        // never normalised.
        Vec3 axis=local.m_82546_(ANCHOR);
        return axis.m_82556_()<1e-3D?new Vec3(0D,0D,1D):axis.m_82541_();
    }

    public static Vec3 muzzle(Vec3 origin,float yaw,Vec3 local){
        // The local muzzle sits MUZZLE units from ANCHOR toward local. For local = ANCHOR+(0,0,10)
        // that is (0.6,2.35,6.0), which is then rotated by yaw and moved to origin.
        return KidSpace.world(origin,yaw,ANCHOR.m_82549_(axis(local).m_82490_(MUZZLE)));
    }

    public static boolean pulse(int tick){
        // This is false for negative ticks and for ticks from DURATION upward.
        return tick>=0&&tick<DURATION&&tick%INTERVAL==0;
    }

    /**
     * Returns true while the cast should continue, including the wait before START. Returns false
     * once age−START reaches DURATION, so age 105 ends it.
     */
    public static boolean tick(KidController.Session session,KidController.Cast cast,
                               LivingEntity locked,int age){
        if(age<START)return true;
        int tick=age-START;
        if(tick>=DURATION)return false;
        LivingEntity owner=session.owner;
        ServerLevel level=(ServerLevel)owner.m_9236_();
        // This block runs only on the first active call, so the beam object, recoil and sonic boom
        // sound happen once per cast.
        if(cast.beamState==null){
            cast.beamState=new State();
            cast.beam=KidController.object(session,10,112,owner.m_146892_());
            cast.beam.animate(KidMove.RAIL.ordinal(),Vec3.f_82478_);
            // The recoil points opposite KidSpace.forward for the owner's yaw, with horizontal
            // size 0.45.
            Vec3 recoil=KidSpace.forward(owner.m_146908_()).m_82490_(-0.45D);
            owner.m_5997_(recoil.f_82479_,0.1D,recoil.f_82481_);owner.f_19864_=true;
            KidEffects.sound(level,owner.m_20182_(),"entity.warden.sonic_boom",0.65F);
        }
        State state=cast.beamState;
        long time=level.m_46467_();
        // A second call within the same level time returns early, so damage and pushes are not
        // doubled.
        if(state.last==time)return true;
        state.last=time;
        // Only ticks 0, 4, 8 and so on do work. INTERVAL is a multiple of 4, so every pulse tick
        // passes this filter.
        if(tick%4!=0)return true;
        // 69.6 is RANGE plus MUZZLE. Without a locked target, the aim point lies that far along
        // the look vector from the eye.
        Vec3 target=locked==null?owner.m_146892_().m_82549_(owner.m_20154_().m_82490_(69.6D)):locked.m_20191_().m_82399_();
        Vec3 localTarget=KidSpace.local(owner.m_20182_(),owner.m_146908_(),target);
        Vec3 muzzle=muzzle(owner.m_20182_(),owner.m_146908_(),localTarget);
        // Rotating the axis about the zero origin yields a world direction rather than a point.
        Vec3 direction=KidSpace.world(Vec3.f_82478_,owner.m_146908_(),axis(localTarget));
        if(cast.model!=null)cast.model.aim(localTarget);
        Vec3 eye=owner.m_146892_(),loadedEnd=loadedEnd(level,eye,muzzle);
        BlockHitResult clip=trace(level,owner,eye,loadedEnd);
        // The beam is occluded when the loaded walk stops short of the muzzle or a block lies
        // between eye and muzzle. In that case the beam collapses to the muzzle and no entities
        // are swept.
        boolean occluded=loadedEnd.m_82557_(muzzle)>0.01D||clip.m_6662_()!=HitResult.Type.MISS;
        Vec3 end;
        if(occluded){
            end=muzzle;
            if(clip.m_6662_()!=HitResult.Type.MISS)explode(level,owner,state,clip.m_82450_());
        }else{
            Contact contact=wideRay(level,owner,muzzle,direction);
            end=contact.end;
            if(contact.block!=null)explode(level,owner,state,contact.block);
        }
        cast.beam.m_6034_(muzzle.f_82479_,muzzle.f_82480_,muzzle.f_82481_);
        cast.beam.m_146922_(owner.m_146908_());
        // The beam object is aimed with the end point expressed in its own muzzle-local frame.
        Vec3 endLocal=KidSpace.local(muzzle,owner.m_146908_(),end);
        cast.beam.aim(endLocal);
        boolean pulseDue=pulse(tick);
        if(pulseDue)state.pulses++;
        // Entities are swept only when the beam is clear and has visible length.
        if(!occluded&&end.m_82557_(muzzle)>0.01D){
            List<LivingEntity> victims=level.m_6443_(LivingEntity.class,
                    new AABB(muzzle,end).m_82400_(RADIUS),
                    entity->KidSpace.enemy(owner,entity));
            // Nearest first, so the 32-victim cap and the two-explosion limit apply to the closest
            // enemies.
            victims.sort(Comparator.comparingDouble(entity->entity.m_20182_().m_82557_(muzzle)));
            int struck=0;
            for(LivingEntity victim:victims){
                if(struck>=32)break;
                AABB box=victim.m_20191_().m_82400_(RADIUS);
                Optional<Vec3> hit=box.m_82371_(muzzle,end);
                // A victim counts when the muzzle sits inside its RADIUS-inflated box, or when the
                // beam segment crosses that box.
                if(box.m_82390_(muzzle)||hit.isPresent()){
                    struck++;
                    if(pulseDue)KidController.projectileHit(owner,victim,cast.token,-1,cast.damage);
                    // The push applies on every working tick, while damage applies only on pulses.
                    // For a plain mob with velocity (1,0,0) and direction (0,0,1), the new
                    // velocity is (0.6,0,0.38).
                    Vec3 push=direction.m_82490_(
                            victim instanceof Player?0.18D:
                                    KidSpace.resistant(victim)?0.10D:0.38D);
                    victim.m_20256_(victim.m_20184_().m_82490_(0.60D).m_82549_(push));
                    victim.f_19864_=true;
                    // The explosion goes at the entry point. If the muzzle starts inside the box
                    // there is no entry point, so the box centre is used.
                    if(pulseDue&&struck<=2)explode(level,owner,state,hit.orElse(victim.m_20191_().m_82399_()));
                }
            }
        }
        if(tick%INTERVAL==0){
            KidEffects.sparks(level,muzzle,6);
            KidEffects.sparks(level,end,8);
            KidEffects.sound(level,muzzle,"block.beacon.ambient",0.65F);
        }
        return true;
    }

    private record Contact(Vec3 end,Vec3 block){}

    /**
     * Casts nine parallel rays on a 3×3 grid, 0.65 apart, around from. best starts at RANGE. A ray
     * whose loaded walk ends sooner shortens best and drops any recorded block. A block hit at or
     * before best records that hit point. The end is from plus direction times the shortest stop.
     */
    private static Contact wideRay(ServerLevel level,LivingEntity owner,Vec3 from,Vec3 direction){
        // side is horizontal and perpendicular to direction. A vertical beam falls back to
        // (1,0,0).
        Vec3 side=new Vec3(direction.f_82481_,0D,-direction.f_82479_);
        side=side.m_82556_()<1e-3D?new Vec3(1D,0D,0D):side.m_82541_();
        // This is direction × side with side.y = 0. For direction (0,0,1) and side (1,0,0) it
        // gives up = (0,1,0).
        Vec3 up=new Vec3(
                direction.f_82480_*side.f_82481_,
                direction.f_82481_*side.f_82479_-direction.f_82479_*side.f_82481_,
                -direction.f_82480_*side.f_82479_);
        double lane=0.65D,best=RANGE;Vec3 block=null;
        for(double sideways:new double[]{-lane,0D,lane})
            for(double vertical:new double[]{-lane,0D,lane}){
                Vec3 start=from.m_82549_(side.m_82490_(sideways)).m_82549_(up.m_82490_(vertical));
                Vec3 loaded=loadedEnd(level,start,start.m_82549_(direction.m_82490_(RANGE)));
                double loadedDistance=start.m_82554_(loaded);
                if(loadedDistance<best){best=loadedDistance;block=null;}
                BlockHitResult hit=trace(level,owner,start,loaded);
                if(hit.m_6662_()!=HitResult.Type.MISS){
                    double distance=start.m_82554_(hit.m_82450_());
                    // The 1e-3 slack lets a block hit exactly at the loaded limit still be
                    // recorded.
                    if(distance<=best+1e-3D){best=distance;block=hit.m_82450_();}
                }
            }
        return new Contact(from.m_82549_(direction.m_82490_(best)),block);
    }

    private static BlockHitResult trace(ServerLevel level,LivingEntity owner,Vec3 from,Vec3 to){
        // A near-zero segment, or a start in an unloaded chunk, skips the level clip and builds
        // the result at to.
        if(from.m_82557_(to)<1e-6D||!level.m_46805_(BlockPos.m_274446_(from)))
            return BlockHitResult.m_82426_(to,Direction.UP,BlockPos.m_274446_(to));
        // Clips against block collider shapes, ignoring fluids, with owner as the context entity.
        return level.m_45547_(new ClipContext(from,to,
                ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,owner));
    }

    /** Walks from {@code from} toward {@code to} and returns the last sample that lies in a loaded chunk. */
    static Vec3 loadedEnd(ServerLevel level,Vec3 from,Vec3 to){
        // This takes two samples per unit of distance, with at least one. A distance of 5.6 gives
        // ceil(11.2) = 12 steps.
        int samples=Math.max(1,(int)Math.ceil(from.m_82554_(to)*2D));
        Vec3 loaded=from;
        if(!level.m_46805_(BlockPos.m_274446_(from)))return from;
        for(int index=1;index<=samples;index++){
            Vec3 candidate=from.m_165921_(to,index/(double)samples);
            if(!level.m_46805_(BlockPos.m_274446_(candidate)))return loaded;
            loaded=candidate;
        }
        return to;
    }

    private static void explode(ServerLevel level,LivingEntity owner,State state,Vec3 point){
        BlockPos key=BlockPos.m_274446_(point);
        // contacts.add both tests and records the position, so each block position explodes at
        // most once. The cap stops any further explosions after 40.
        if(state.explosions>=MAX_EXPLOSIONS||!level.m_46805_(key)||!state.contacts.add(key))return;
        state.explosions++;
        ImpactExplosion.detonateBounded(level,owner,null,point,2F,
                2F,true,true,2F,2F);
        KidEffects.sparks(level,point,5);
    }

    private DamnedPunkBeam(){}
}
