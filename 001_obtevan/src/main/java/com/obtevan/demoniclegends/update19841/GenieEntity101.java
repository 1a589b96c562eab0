/*
 * Defines a GeckoLib-animated pathfinding mob whose strike state lives in eight synchronised data
 * values: side, start tick, aim point, slam yaw, mode and from. Server code begins a strike with
 * start, points it with aim, and ends it with finish or recover. Readers use side, age, aim and
 * mode to pose the arms through GenieMotion101. Each server tick hands the entity to
 * Genie101.tickRig, which also reads and writes the plain public fields. Only ready is saved, and
 * loading calls finish, which zeroes side and mode so a strike in progress is dropped.
 */
package com.obtevan.demoniclegends.update19841;

import com.obtevan.demoniclegends.update19546.CombatTargets19546;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Side is -1 for the left arm, 1 for the right and 0 when idle, matching the test
 * side==(left?-1:1) in GenieMotion101.pose.
 */
public final class GenieEntity101 extends PathfinderMob implements GeoEntity {
/**
 * GENIE_Y and GENIE_Z default to 19 and -56, the same origin that pose subtracts from the aim, so
 * an unset aim adds no offset. age is world game time minus the stored start tick, both truncated
 * to int: a start at tick 1000 read at tick 1012 gives 12. start writes mode and from first, then
 * the start tick, side and yaw, and resets lastAge, impacted and lastSide. recover runs finish,
 * then sets RECOVERY with a fresh start tick, so age counts the RECOVERY_TICKS over which
 * stanceWeight fades the stance.
 */
public static final EntityDataAccessor<Integer> GENIE_START=SynchedEntityData.m_135353_(GenieEntity101.class,EntityDataSerializers.f_135028_);public static final EntityDataAccessor<Integer> GENIE_SIDE=SynchedEntityData.m_135353_(GenieEntity101.class,EntityDataSerializers.f_135028_);public static final EntityDataAccessor<Float> GENIE_X=SynchedEntityData.m_135353_(GenieEntity101.class,EntityDataSerializers.f_135029_);public static final EntityDataAccessor<Float> GENIE_Y=SynchedEntityData.m_135353_(GenieEntity101.class,EntityDataSerializers.f_135029_);public static final EntityDataAccessor<Float> GENIE_Z=SynchedEntityData.m_135353_(GenieEntity101.class,EntityDataSerializers.f_135029_);public static final EntityDataAccessor<Float> GENIE_YAW=SynchedEntityData.m_135353_(GenieEntity101.class,EntityDataSerializers.f_135029_);public static final EntityDataAccessor<Integer> GENIE_MODE=SynchedEntityData.m_135353_(GenieEntity101.class,EntityDataSerializers.f_135028_);public static final EntityDataAccessor<Float> GENIE_FROM=SynchedEntityData.m_135353_(GenieEntity101.class,EntityDataSerializers.f_135029_);private final AnimatableInstanceCache cache=GeckoLibUtil.createInstanceCache(this);public long ready;public long lastTick=Long.MIN_VALUE;public int lastAge=-1,lastSide=-1;public Vec3 impact;public boolean impacted;public boolean queued;public long queuedAt;public GenieEntity101(EntityType<? extends GenieEntity101>t,Level l){super(t,l);m_274367_(3.0F);}@Override protected void m_8097_(){super.m_8097_();f_19804_.m_135372_(GENIE_START,0);f_19804_.m_135372_(GENIE_SIDE,0);f_19804_.m_135372_(GENIE_X,0.0F);f_19804_.m_135372_(GENIE_Y,19.0F);f_19804_.m_135372_(GENIE_Z,-56.0F);f_19804_.m_135372_(GENIE_YAW,0.0F);f_19804_.m_135372_(GENIE_MODE,0);f_19804_.m_135372_(GENIE_FROM,0.0F);}public int side(){return f_19804_.m_135370_(GENIE_SIDE);}public int age(){return (int)m_9236_().m_46467_()-f_19804_.m_135370_(GENIE_START);}public float slamYaw(){return f_19804_.m_135370_(GENIE_YAW);}public GenieMotion101.V aim(){return new GenieMotion101.V(f_19804_.m_135370_(GENIE_X),f_19804_.m_135370_(GENIE_Y),f_19804_.m_135370_(GENIE_Z));}public int mode(){return f_19804_.m_135370_(GENIE_MODE);}public float from(){return f_19804_.m_135370_(GENIE_FROM);}public void start(int side,float yaw){start(side,yaw,0,0F);}public void start(int side,float yaw,int mode,float from){f_19804_.m_135381_(GENIE_MODE,mode);f_19804_.m_135381_(GENIE_FROM,from);queued=false;f_19804_.m_135381_(GENIE_START,(int)m_9236_().m_46467_());f_19804_.m_135381_(GENIE_SIDE,side);f_19804_.m_135381_(GENIE_YAW,yaw);lastAge=-1;impacted=false;lastSide=side;}public void aim(GenieMotion101.V v){f_19804_.m_135381_(GENIE_X,(float)v.x());f_19804_.m_135381_(GENIE_Y,(float)v.y());f_19804_.m_135381_(GENIE_Z,(float)v.z());}public void finish(){queued=false;f_19804_.m_135381_(GENIE_MODE,0);f_19804_.m_135381_(GENIE_FROM,0F);f_19804_.m_135381_(GENIE_SIDE,0);impact=null;impacted=true;lastAge=-1;}public void recover(){finish();f_19804_.m_135381_(GENIE_MODE,GenieMotion101.RECOVERY);f_19804_.m_135381_(GENIE_START,(int)m_9236_().m_46467_());}
    
    /**
     * Movement goals keep it afloat, wander on land at speed 0.8 and look at players within 24
     * blocks. Targeting first retaliates against attackers, then picks visible Monster entities
     * that CombatTargets19546.enemy accepts, using a random check interval of 10.
     */
    @Override protected void m_8099_(){f_21345_.m_25352_(0,new FloatGoal(this));f_21345_.m_25352_(5,new WaterAvoidingRandomStrollGoal(this,0.8D));f_21345_.m_25352_(6,new LookAtPlayerGoal(this,Player.class,24.0F));f_21345_.m_25352_(7,new RandomLookAroundGoal(this));f_21346_.m_25352_(1,new HurtByTargetGoal(this));f_21346_.m_25352_(2,new NearestAttackableTargetGoal<>(this,Monster.class,10,true,false,entity->CombatTargets19546.enemy(this,entity)));}
    
    /**
     * The rig update runs only on the server side, after the base tick.
     */
    @Override public void m_8119_(){super.m_8119_();if(!m_9236_().f_46443_)Genie101.tickRig(this);}
    
    /**
     * Reads ready, which is 0 when the key is absent, then calls finish so side, mode and from are
     * zeroed and impacted is true after loading.
     */
    @Override public void m_7378_(CompoundTag tag){super.m_7378_(tag);ready=tag.m_128454_("GenieReady19841");finish();}
    
    /**
     * Only ready is written under this key; the synchronised strike values are not stored here.
     */
    @Override public void m_7380_(CompoundTag tag){super.m_7380_(tag);tag.m_128356_("GenieReady19841",ready);}
    
    @Override public Packet<ClientGamePacketListener> m_5654_(){return  NetworkHooks.getEntitySpawningPacket(this);}
    
    /**
     * The box is the entity's bounding box grown by 14 on every side, so a box 1 wide becomes 29
     * wide.
     */
    @Override public AABB m_6921_(){return m_20191_().m_82400_(14D);}
    
    /**
     * A single controller named genie, with no transition time, keeps looping genie_idle through
     * setAndContinue.
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar c){c.add(new AnimationController<>(this,"genie",0,s->s.setAndContinue(RawAnimation.begin().thenLoop("genie_idle"))));}
    
    @Override public AnimatableInstanceCache getAnimatableInstanceCache(){return cache;}
}
