/*
 * Runs a thrown-ball ability for an ImuEntity caster. While held, the ball is placed each server
 * tick at a pose on the caster's rig, driven by the caster's action time. At 2.5 it is released
 * toward the target, and from then on each tick sweeps the segment to its next position against
 * blocks, living entities and multipart parts, detonating at the nearest hit or after 160 ticks.
 * Caster id, thrown flag, size and ability health are synced to clients. Damage, power, owner UUID
 * and flight time are saved to NBT, and begin() binds the caster after spawning.
 */
package com.obtevan.neronaimu;

import com.obtevan.demoniclegends.FormSupport;
import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.performance.PartQuery;
import com.obtevan.demoniclegends.performance.ProjectileBounds;
import com.obtevan.demoniclegends.update19831.EntityQueries90;
import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityCleanup151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;
import com.obtevan.demoniclegends.upgrade.ImuImpacts;
import com.obtevan.demoniclegends.upgrade.MorningStarAim;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.network.NetworkHooks;

public final class MorningStarEntity extends Entity implements AbilityActor151{
    /**
     * damage is BASE_DAMAGE times the caster's damageScale, so a scale of 1.5 gives 63. power is
     * 22 for a transformed caster and 18 otherwise. Both are set in begin() and again in
     * release(). owner is a cached reference; ownerId is the persisted fallback used to find the
     * caster again.
     */
    public static final float BASE_DAMAGE=42F,BASE_POWER=18F;private static final EntityDataAccessor<Integer>CASTER=SynchedEntityData.m_135353_(MorningStarEntity.class,EntityDataSerializers.f_135028_);private static final EntityDataAccessor<Boolean>THROWN=SynchedEntityData.m_135353_(MorningStarEntity.class,EntityDataSerializers.f_135035_);private static final EntityDataAccessor<Float>SIZE=SynchedEntityData.m_135353_(MorningStarEntity.class,EntityDataSerializers.f_135029_);private ImuEntity owner;private UUID ownerId;private float damage=BASE_DAMAGE,power=BASE_POWER;private boolean detonated;private int flightTicks;private static final EntityDataAccessor<Float>newera$HP151=SynchedEntityData.m_135353_(MorningStarEntity.class,EntityDataSerializers.f_135029_);private static final EntityDataAccessor<Float>newera$MAX151=SynchedEntityData.m_135353_(MorningStarEntity.class,EntityDataSerializers.f_135029_);
    /**
     * Gravity is off. The ball is positioned by hand in each tick, either on the rig pose or along
     * its straight flight line.
     */
    public MorningStarEntity(EntityType<? extends MorningStarEntity> type,Level level){super(type,level);m_20242_(true);}
    /**
     * CASTER starts at -1 until begin() or a tick writes the caster's network id. SIZE starts at
     * 1, which is also the scale load falls back to.
     */
    @Override protected void m_8097_(){f_19804_.m_135372_(CASTER,-1);f_19804_.m_135372_(THROWN,false);f_19804_.m_135372_(SIZE,1F);m_20088_().m_135372_(newera$HP151,-1F);m_20088_().m_135372_(newera$MAX151,0F);}
    /**
     * The cached owner is trusted only while it is in this level. Otherwise the synced network id
     * is tried, and then, on the server only, the saved UUID. Anything that is not an ImuEntity
     * gives null, which makes the tick discard the ball.
     */
    public ImuEntity caster(){if(this.owner!=null&&this.owner.m_9236_()==m_9236_())return this.owner;Entity found=FormSupport.resolveId(m_9236_(),f_19804_.m_135370_(CASTER));if(found==null&&this.ownerId!=null&&m_9236_()instanceof ServerLevel level)found=FormSupport.resolve(level,this.ownerId);return found instanceof ImuEntity imu?imu:null;}
    /**
     * Copies the caster's model scale and rolls damage and power from it, then places the ball at
     * the pose for action time 0.
     */
    public void begin(ImuEntity owner){this.owner=owner;this.ownerId=owner.m_20148_();f_19804_.m_135381_(CASTER,owner.m_19879_());f_19804_.m_135381_(SIZE,owner.modelScale());this.damage=BASE_DAMAGE*owner.damageScale();this.power=owner.transformed()?22F:BASE_POWER;m_146884_(ImuRigSockets.toWorld(owner,MorningStarPose.ball(owner,0F,owner.renderAge(0F))));}
    public boolean thrown(){return f_19804_.m_135370_(THROWN);}public float renderScale(){return f_19804_.m_135370_(SIZE);}public float blastDamage(){return damage;}public float blastPower(){return power;}
    /**
     * Does nothing if the ball is already thrown, there is no caster, or the target is not valid.
     * Scale, damage and power are refreshed at the moment of release. Launch speed is min(6,
     * 2.4·√scale): scale 1 gives 2.4 blocks per tick, scale 4 gives 4.8, and scale 9 would give
     * 7.2 but is capped at 6. Each throw increments a counter in the caster's persistent data.
     */
    public void release(LivingEntity target){if(thrown())return;ImuEntity imu=caster();if(imu==null||!MorningStarAim.valid(imu,target))return;f_19804_.m_135381_(SIZE,imu.modelScale());this.damage=BASE_DAMAGE*imu.damageScale();this.power=imu.transformed()?22F:BASE_POWER;m_146884_(ImuRigSockets.toWorld(imu,MorningStarPose.ball(imu,2.5F,imu.renderAge(0F))));Vec3 direction=MorningStarAim.point(imu,target).m_82546_(m_20182_()).m_82541_();m_20256_(direction.m_82490_(Math.min(6.0,2.4*Math.sqrt(renderScale()))));f_19804_.m_135381_(THROWN,true);this.f_19812_=true;imu.getPersistentData().m_128405_("ImuMorningStarProjectiles",imu.getPersistentData().m_128451_("ImuMorningStarProjectiles")+1);}
    /**
     * Nothing runs when the ability-health tick returns false. Clients stop after the base tick.
     * CASTER is not written to NBT, so after a reload only the UUID path can find the caster;
     * rewriting the id here lets later lookups and clients use it.
     */
    @Override public void m_8119_(){if(!AbilityHealth151.tick(this))return;super.m_8119_();if(m_9236_().f_46443_)return;ImuEntity imu=caster();if(imu==null||!imu.m_6084_()){m_146870_();return;}f_19804_.m_135381_(CASTER,imu.m_19879_());
        // While held, the ball is dropped if the caster ends its morning star, fails that state
        // check without being an avatar, or loses a valid target. Action time picks the phase:
        // charge particles from 0.8, then release at 2.5. Returning here means no flight step runs
        // in the tick of release.
        if(!thrown()){if(!imu.morningStar()||(imu.m_21525_()&&!imu.avatar())||!MorningStarAim.valid(imu,imu.m_5448_())){m_146870_();return;}float t=imu.actionTime(0F);m_146884_(ImuRigSockets.toWorld(imu,MorningStarPose.ball(imu,t,imu.renderAge(0F))));if(t>=2.5F)release(imu.m_5448_());else if(t>=0.8F){CosmeticParticles.send((ServerLevel)m_9236_(),ParticleTypes.f_123765_,m_20185_(),m_20186_(),m_20189_(),2,0.1,0.1,0.1,0);}return;}
        // Nothing in this class changes velocity after release, so the ball moves in a straight
        // line at constant speed.
        Vec3 previous=m_20182_();Vec3 next=previous.m_82549_(m_20184_());
        if(!ProjectileBounds.loaded(this,next)){m_146870_();return;}
        // best starts as the squared distance to the block hit, or to the full step if nothing was
        // hit. The sweep box covers the whole step, grown by the ball's scale, so fast large balls
        // don't skip targets.
        BlockHitResult block=m_9236_().m_45547_(new ClipContext(previous,next,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,this));Vec3 hit=block.m_6662_()!=HitResult.Type.MISS?block.m_82450_():next;double best=previous.m_82557_(hit);Vec3 entityHit=null;AABB sweep=m_20191_().m_82369_(m_20184_()).m_82400_(renderScale());
        // Each target's box is grown by 0.55·scale. A target that already contains the start point
        // scores distance 0; otherwise the point where the segment enters its box is used. Using
        // <= keeps the nearest point, with later candidates winning ties, and only the point is
        // kept because the blast is applied by position.
        for(LivingEntity candidate:EntityQueries90.nearby(m_9236_(),LivingEntity.class,sweep,e->e.m_6084_()&&e!=imu&&e!=imu.avatarOwner()&&!(e instanceof ImuEntity)&&!imu.m_7307_(e)&&!LegendDamage.ally(imu.avatarOwner()!=null?imu.avatarOwner():imu,e))){AABB body=candidate.m_20191_().m_82400_(0.55*renderScale());Optional<Vec3>hitInside=body.m_82371_(previous,hit);Vec3 point=body.m_82390_(previous)?previous:hitInside.orElse(null);if(point!=null&&previous.m_82557_(point)<=best){best=previous.m_82557_(point);entityHit=point;}}
        // Parts are credited to their living parent and must be alive and pickable. Nearness is
        // compared against the same best, so a part closer than a whole body wins.
        for(PartEntity<?>part:PartQuery.query((ServerLevel)m_9236_(),sweep))if(part.m_6084_()&&part.m_6087_()&&part.getParent() instanceof LivingEntity candidate&&candidate!=imu&&candidate!=imu.avatarOwner()&&!imu.m_7307_(candidate)&&!LegendDamage.ally(imu.avatarOwner()!=null?imu.avatarOwner():imu,candidate)){AABB body=part.m_20191_().m_82400_(0.55*renderScale());Vec3 point=body.m_82390_(previous)?previous:body.m_82371_(previous,hit).orElse(null);if(point!=null&&previous.m_82557_(point)<=best){best=previous.m_82557_(point);entityHit=point;}}
        // The ball moves to the nearest entity contact, or else to the block hit or the full step.
        m_146884_(entityHit==null?hit:entityHit);flightTicks++;
        // Detonate on any hit or once the flight time runs out; otherwise leave a trail.
        if(entityHit!=null||block.m_6662_()!=HitResult.Type.MISS||flightTicks>=160)detonate();
        else CosmeticParticles.send((ServerLevel)m_9236_(),ParticleTypes.f_123755_,m_20185_(),m_20186_(),m_20189_(),3,0.18,0.18,0.18,0.01);}
    /**
     * The detonated flag and the server-only check make this run at most once, even if it is
     * called again before removal. The blast uses power, not damage, plus 32 for a transformed
     * caster or 28 otherwise. The damage source is still built when the caster is null.
     */
    public void detonate(){if(this.detonated||m_9236_().f_46443_)return;this.detonated=true;ImuEntity imu=caster();if(imu!=null)imu.getPersistentData().m_128405_("ImuMorningStarExplosions",imu.getPersistentData().m_128451_("ImuMorningStarExplosions")+1);ImuImpacts.morningStar((ServerLevel)m_9236_(),this,DemonicDamage.source(m_9236_(),this,imu),m_20182_(),this.power,imu!=null&&imu.transformed()?32F:28F,false,true);m_146870_();}
    /**
     * The render-culling box is enlarged by twice the scale so a large ball stays drawn while its
     * small hitbox is off screen. Spawning goes through NetworkHooks so clients create this custom
     * entity.
     */
    @Override public AABB m_6921_(){return m_20191_().m_82400_(2.0F*renderScale());}@Override public Packet<ClientGamePacketListener>m_5654_(){return NetworkHooks.getEntitySpawningPacket(this);}
    /**
     * Missing keys fall back to scale 1, the base damage and power, and zero flight ticks. The
     * caster's network id is not saved, so caster() relies on Owner after loading.
     */
    @Override protected void m_7380_(CompoundTag tag){if(this.ownerId!=null)tag.m_128362_("Owner",this.ownerId);tag.m_128379_("Thrown",thrown());tag.m_128350_("Scale",renderScale());tag.m_128350_("Damage",damage);tag.m_128350_("Power",power);tag.m_128405_("FlightTicks",flightTicks);AbilityHealth151.save(this,tag);}@Override protected void m_7378_(CompoundTag tag){this.ownerId=tag.m_128403_("Owner")?tag.m_128342_("Owner"):null;f_19804_.m_135381_(THROWN,tag.m_128471_("Thrown"));f_19804_.m_135381_(SIZE,tag.m_128441_("Scale")?tag.m_128457_("Scale"):1F);this.damage=tag.m_128441_("Damage")?tag.m_128457_("Damage"):BASE_DAMAGE;this.power=tag.m_128441_("Power")?tag.m_128457_("Power"):BASE_POWER;this.flightTicks=tag.m_128451_("FlightTicks");AbilityHealth151.load(this,tag);}
    /**
     * Report the synced ability-health values that AbilityHealth151 maintains.
     */
    @Override public float newera$hp151(){return m_20088_().m_135370_(newera$HP151);}@Override public float newera$max151(){return m_20088_().m_135370_(newera$MAX151);}
    /**
     * Health, hurting, pickability and breaking are all handed to the ability helpers, with
     * caster() reported as the owner and a fixed variant of 0.
     */
    @Override public void newera$set151(float current,float max){m_20088_().m_135381_(newera$HP151,current);m_20088_().m_135381_(newera$MAX151,max);}@Override public Entity newera$owner151(){return caster();}@Override public int newera$variant151(){return 0;}@Override public void newera$break151(){AbilityCleanup151.destroy(this);}@Override public boolean m_6469_(DamageSource source,float amount){return AbilityHealth151.hurt(this,source,amount);}@Override public boolean m_6087_(){return AbilityHealth151.pickable(this);}
}
