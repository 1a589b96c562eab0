/*
 * A beam projectile that follows its owner's mouth along a fixed direction. It re-traces its
 * endpoint every server tick and stores that endpoint as a synced offset. Starting at age 0, it
 * hits enemies along the line every fifth tick, explodes at the end every tenth tick and eats
 * terrain just past the end every second tick. initialize must be called before it is spawned, or
 * the beam keeps the default +Z direction and has no owner (which discards it on its first tick).
 * Over its 40 ticks this gives 8 line hits, 4 explosions and 20 terrain calls.
 */
package com.obtevan.demoniclegends.elders;

import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.RagnirBeam;
import com.obtevan.demoniclegends.performance.CosmeticParticles;

import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

/**
 * Mars' mouth beam: a ray of up to 96 blocks from the owner's mouth, cut short by
 * unloaded chunks and blocks. It hits enemies along it every 5 ticks, explodes at
 * its end every 10 ticks and lasts 40 ticks.
 */
public final class MarsMouthBeam extends Projectile {
    /**
     * Holds the endpoint as an offset from the beam's position, not as a world coordinate, so
     * endpoint() adds it back onto the current position.
     */
    private static final EntityDataAccessor<Vector3f> END=SynchedEntityData.m_135353_(MarsMouthBeam.class,EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Integer> AGE=SynchedEntityData.m_135353_(MarsMouthBeam.class,EntityDataSerializers.f_135028_);
    /**
     * A unit vector that does not change after initialize; only the start point moves with the
     * owner.
     */
    private Vec3 direction=new Vec3(0,0,1);
    public MarsMouthBeam(EntityType<? extends MarsMouthBeam> type, Level level){super(type,level); this.f_19794_=true; m_20242_(true);}    @Override protected void m_8097_(){f_19804_.m_135372_(END,new Vector3f()); f_19804_.m_135372_(AGE,0);}    public Vec3 endpoint(){Vector3f delta=f_19804_.m_135370_(END);return m_20182_().m_82520_(delta.x(),delta.y(),delta.z());} public int age(){return f_19804_.m_135370_(AGE);}
    /**
     * updateEnd walks one block at a time. If step 40 is the first unloaded block, the end becomes
     * start + 39·direction. A collider-only block clip, which ignores fluids, can then shorten it
     * further.
     */
    public void initialize(Mob owner, Vec3 direction){m_5602_(owner); this.direction=direction.m_82541_(); m_146884_(ElderCombat.mouth(owner)); updateEnd(owner);}    private void updateEnd(Mob owner){
        Vec3 start=ElderCombat.mouth(owner); m_146884_(start); Vec3 end=start.m_82549_(direction.m_82490_(96)); for(int step=1;step<=96;step++) if(!m_9236_().m_46805_(BlockPos.m_274446_(start.m_82549_(direction.m_82490_(step))))){end=start.m_82549_(direction.m_82490_(step-1)); break;} BlockHitResult result=m_9236_().m_45547_(new ClipContext(start,end,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,owner)); if(result.m_6662_()!=HitResult.Type.MISS) end=result.m_82450_(); Vec3 delta=end.m_82546_(start); f_19804_.m_135381_(END,new Vector3f((float)delta.f_82479_,(float)delta.f_82480_,(float)delta.f_82481_));
    }
    /**
     * Anything at age 40 or older, or whose owner is not a live Mob, is discarded. Hits go through
     * a HashSet, so an entity found both directly and through a part entity's parent takes damage
     * only once per pulse. Each successful 10-damage hit also calls m_20254_(3) and bumps
     * "MarsBeamHits".
     */
    @Override public void m_8119_(){super.m_8119_(); if(m_9236_().f_46443_) return; int age=age(); if(age>=40){m_146870_(); return;} if(!(m_19749_() instanceof Mob owner)||!owner.m_6084_()){m_146870_(); return;} updateEnd(owner); ServerLevel server=(ServerLevel)m_9236_(); if(age%5==0){Vec3 from=m_20182_(), to=endpoint(); AABB lane=new AABB(from,to).m_82400_(1.5); HashSet<LivingEntity> hit=new HashSet<>(); for(LivingEntity entity:server.m_6443_(LivingEntity.class,lane,entity->entity.m_6084_()&&!ElderCombat.ally(owner,entity))) if(RagnirBeam.intersects(entity.m_20191_(),from,to,1.1)) hit.add(entity); for(var part:server.getPartEntities()) if(part.getParent() instanceof LivingEntity entity&&!ElderCombat.ally(owner,entity)&&part.m_20191_().m_82381_(lane)&&RagnirBeam.intersects(part.m_20191_(),from,to,1.1)) hit.add(entity); for(LivingEntity entity:hit) if(LegendDamage.hit(entity,this,owner,10)){entity.m_20254_(3); owner.getPersistentData().m_128405_("MarsBeamHits",owner.getPersistentData().m_128451_("MarsBeamHits")+1);}}
        // Targets are filtered first by a box of half-size 5, then by a centre distance squared of
        // at most 25, which is a 5-block sphere. The explosion breaks blocks only if
        // ElderTerrain.allowed passes for the owner.
        if(age%10==0){Vec3 impact=endpoint(); for(LivingEntity entity:server.m_6443_(LivingEntity.class,new AABB(impact,impact).m_82400_(5),entity->entity.m_6084_()&&!ElderCombat.ally(owner,entity))) if(entity.m_20191_().m_82399_().m_82557_(impact)<=25) LegendDamage.hit(entity,this,owner,15); ImpactExplosion.detonate(server,owner,m_269291_().m_269036_(this,owner),impact,4,6,true,ElderTerrain.allowed(owner)); CosmeticParticles.send(server,ParticleTypes.f_123813_,impact.f_82479_,impact.f_82480_,impact.f_82481_,2,1,1,1,0); owner.getPersistentData().m_128405_("MarsBeamExplosions",owner.getPersistentData().m_128451_("MarsBeamExplosions")+1);}
        // Aiming 1.3 blocks past the endpoint lets the beam carve into the block that stopped it,
        // with radius 3 and a budget of 32.
        if(age%2==0) ElderTerrain.eat(owner,endpoint().m_82549_(direction.m_82490_(1.3)),3,32);
        // Discarding at age+1 makes the tick at age 39 the last one that acts.
        f_19804_.m_135381_(AGE,age+1); if(age+1>=40) m_146870_();
    }
    /**
     * The render box spans the whole beam plus 4 blocks. Saving stores only the direction and the
     * age, because END is rebuilt from the owner on the next tick.
     */
    @Override public AABB m_6921_(){return new AABB(m_20182_(),endpoint()).m_82400_(4);} @Override public boolean m_6783_(double distance){return distance<512*512;}    @Override protected void m_7380_(CompoundTag tag){super.m_7380_(tag); tag.m_128347_("DX",direction.f_82479_); tag.m_128347_("DY",direction.f_82480_); tag.m_128347_("DZ",direction.f_82481_); tag.m_128405_("BeamAge",age());} @Override protected void m_7378_(CompoundTag tag){super.m_7378_(tag); direction=new Vec3(tag.m_128459_("DX"),tag.m_128459_("DY"),tag.m_128459_("DZ")).m_82541_(); f_19804_.m_135381_(AGE,tag.m_128451_("BeamAge"));} @Override public Packet<ClientGamePacketListener> m_5654_(){return NetworkHooks.getEntitySpawningPacket(this);}
}
