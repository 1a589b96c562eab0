/*
 * Server-driven helper entity bound to a living owner: it takes a model and lives for a set number
 * of ticks. It syncs model, owner id, current move, animation start, birth time, phase and an aim
 * vector to clients. bind sets it up, while animate and aim feed the synced animation data. Each
 * server tick checks that the owner still exists, is alive, holds it per KidController and, for
 * ROTTEN and BULL, is riding it. Any failed check calls close, which ejects and relocates the
 * rider, sets phase 2 and restarts the age clock; the tick then discards the entity ten ticks
 * later.
 */
package com.obtevan.demoniclegends.kid;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class KidConstruct extends Entity {
  /**
   * Model ids stored in MODEL; only ROTTEN and BULL get a large hitbox, a riding seat and block
   * collision.
   */
  public static final int FIST=0, ROTTEN=1, LAUNCHER=2, BULL=3, RAIL=4, MOUND=5, NORTH=6, SOUTH=7, ORBIT=8, PULSE=9, BEAM=10;
  /**
   * OWNER holds the owner's network id (-1 until bound) and MOVE the current move (-1 for none);
   * both are synced so clients can resolve them.
   */
  private static final EntityDataAccessor<Integer> MODEL=SynchedEntityData.m_135353_(KidConstruct.class,EntityDataSerializers.f_135028_), OWNER=SynchedEntityData.m_135353_(KidConstruct.class,EntityDataSerializers.f_135028_),MOVE=SynchedEntityData.m_135353_(KidConstruct.class,EntityDataSerializers.f_135028_);
  /**
   * START marks when the current animation or the closing phase began, BORN when bind ran; age and
   * life measure from these in game ticks.
   */
  private static final EntityDataAccessor<Long> START=SynchedEntityData.m_135353_(KidConstruct.class,EntityDataSerializers.f_244073_),BORN=SynchedEntityData.m_135353_(KidConstruct.class,EntityDataSerializers.f_244073_);
  private static final EntityDataAccessor<Float> AX=SynchedEntityData.m_135353_(KidConstruct.class,EntityDataSerializers.f_135029_),AY=SynchedEntityData.m_135353_(KidConstruct.class,EntityDataSerializers.f_135029_),AZ=SynchedEntityData.m_135353_(KidConstruct.class,EntityDataSerializers.f_135029_);
  /**
   * The owner UUID and ttl live only on the server and are not saved; closing keeps close from
   * running twice.
   */
  private UUID owner; private int ttl=100; private boolean closing;
  /**
   * Gravity is switched off; drive applies its own downward step instead.
   */
  public KidConstruct(EntityType<? extends KidConstruct> t,Level l){super(t,l);m_20242_(true);}
  /**
   * PHASE starts at 1; charging sets 0 or 1 and close sets 2.
   */
  protected void m_8097_(){f_19804_.m_135372_(MODEL,0);f_19804_.m_135372_(OWNER,-1);f_19804_.m_135372_(MOVE,-1);f_19804_.m_135372_(PHASE,1);f_19804_.m_135372_(START,0L);f_19804_.m_135372_(BORN,0L);f_19804_.m_135372_(AX,0f);f_19804_.m_135372_(AY,0f);f_19804_.m_135372_(AZ,0f);}
  /**
   * BORN is stamped with the current game time so life counts from here, and block collision is
   * turned off for every model except ROTTEN and BULL. Dimensions are refreshed after MODEL
   * changes so the hitbox matches the new model.
   */
  public void bind(LivingEntity o,int m,int n,Vec3 s){owner=o.m_20148_();ttl=n;f_19804_.m_135381_(OWNER,o.m_19879_());f_19804_.m_135381_(MODEL,m);f_19804_.m_135381_(BORN,m_9236_().m_46467_());m_6034_(s.f_82479_,s.f_82480_,s.f_82481_);m_146922_(o.m_146908_());m_6210_();f_19794_=m!=ROTTEN&&m!=BULL;}
  public int model(){return f_19804_.m_135370_(MODEL);} public int ownerId(){return f_19804_.m_135370_(OWNER);} public int move(){return f_19804_.m_135370_(MOVE);}
  public int phase(){return f_19804_.m_135370_(PHASE);} public void charging(boolean on){f_19804_.m_135381_(PHASE,on?0:1);}
  /**
   * On the server the stored UUID is tried first; otherwise, as on clients, the synced network id
   * is looked up, giving null when neither resolves to a living entity.
   */
  public LivingEntity owner(){if(m_9236_() instanceof ServerLevel s&&owner!=null&&s.m_8791_(owner) instanceof LivingEntity e) return e;return m_9236_().m_6815_(ownerId()) instanceof LivingEntity e?e:null;}
  /**
   * p is the partial tick, so rendering can interpolate between ticks; START at 1000, game time
   * 1005 and p .5 give 5.5.
   */
  public float age(float p){return m_9236_().m_46467_()-f_19804_.m_135370_(START)+p;} public float life(float p){return m_9236_().m_46467_()-f_19804_.m_135370_(BORN)+p;}
  public Vec3 aim(){return new Vec3(f_19804_.m_135370_(AX),f_19804_.m_135370_(AY),f_19804_.m_135370_(AZ));}
  public void animate(int m,Vec3 a){f_19804_.m_135381_(MOVE,m);f_19804_.m_135381_(START,m_9236_().m_46467_());aim(a);}
  /**
   * Stored as three floats, so the aim loses double precision.
   */
  public void aim(Vec3 a){f_19804_.m_135381_(AX,(float)a.f_82479_);f_19804_.m_135381_(AY,(float)a.f_82480_);f_19804_.m_135381_(AZ,(float)a.f_82481_);}
  public EntityDimensions m_6972_(Pose p){return switch(model()){case ROTTEN->EntityDimensions.m_20395_(3.8F,8.5F);case BULL->EntityDimensions.m_20395_(5.2F,6F);default->EntityDimensions.m_20395_(.5F,.5F);};}
  /**
   * Clients receive MODEL after spawning, so dimensions are recomputed on their side too.
   */
  public void m_7350_(EntityDataAccessor<?> k){super.m_7350_(k);if(MODEL.equals(k))m_6210_();}
  public double m_6048_(){return model()==ROTTEN?6.8:model()==BULL?5.55:.5;}
  public Vec3 seat(){return KidSpace.world(m_20182_(),m_146908_(),new Vec3(0,m_6048_(),model()==ROTTEN?-1.6:0));}
  /**
   * Only the owner is placed in the seat; any other rider keeps default placement.
   */
  protected void m_19956_(Entity rider,Entity.MoveFunction f){if(rider.m_19879_()==ownerId()){Vec3 s=seat();f.m_20372_(rider,s.f_82479_,s.f_82480_,s.f_82481_);}else super.m_19956_(rider,f);}
  /**
   * Tries the spot under the construct, then 3.5 blocks along each horizontal axis, each probed
   * from 2 blocks up. The first spot where KidSpace.clear accepts a box of the entity's width and
   * height, lifted .02, wins; otherwise the entity stays where it is.
   */
  public Vec3 m_7688_(LivingEntity e){if(m_9236_() instanceof ServerLevel s){double r=e.m_20205_()/2;for(Vec3 o:new Vec3[]{Vec3.f_82478_,new Vec3(3.5,0,0),new Vec3(-3.5,0,0),new Vec3(0,0,3.5),new Vec3(0,0,-3.5)}){Vec3 p=KidSpace.floor(s,m_20182_().m_82549_(o).m_82520_(0,2,0),20);if(p!=null&&KidSpace.clear(s,e,new AABB(p.f_82479_-r,p.f_82480_+.02,p.f_82481_-r,p.f_82479_+r,p.f_82480_+e.m_20206_(),p.f_82481_+r))) return p;}return e.m_20182_();}return super.m_7688_(e);}
  /**
   * The construct itself never takes damage: it passes the damage to the owner unless the owner
   * caused it, and nothing happens without an owner.
   */
  public boolean m_6087_(){return (model()==ROTTEN||model()==BULL)&&!closing;} public boolean m_6469_(DamageSource s,float a){LivingEntity e=owner();return e!=null&&s.m_7639_()!=e&&e.m_6469_(s,a);}
  /**
   * Runs only on the server; while closing it waits until ten ticks after close before discarding.
   * For ROTTEN, a player's forward and strafe input are combined relative to its yaw and
   * normalized to .19 blocks per tick, so diagonal input is no faster. A mob owner moves it at .17
   * toward its target only when the target is over 10 blocks away (squared distance above 100).
   */
  public void m_8119_(){super.m_8119_();if(m_9236_().f_46443_) return;if(closing){if(age(0)>=10)m_146870_();return;}if(owner()==null||!owner().m_6084_()||life(0)>ttl||!KidController.owns(owner(),this)){close();return;}if(model()==ROTTEN||model()==BULL){LivingEntity o=owner(); if(!o.m_20159_()||o.m_20202_()!=this){close();return;}if(model()==ROTTEN){Vec3 d=Vec3.f_82478_;if(o instanceof ServerPlayer){Vec3 f=KidSpace.forward(o.m_146908_()),r=new Vec3(f.f_82481_,0,-f.f_82479_);d=f.m_82490_(o.f_20902_).m_82549_(r.m_82490_(o.f_20900_)).m_82541_().m_82490_(.19);m_146922_(o.m_146908_());}else if(o instanceof Mob m){m_146922_(o.m_146908_());if(KidSpace.enemy(o,m.m_5448_())&&o.m_20280_(m.m_5448_())>100)d=m.m_5448_().m_20182_().m_82546_(m_20182_()).m_82542_(1,0,1).m_82541_().m_82490_(.17);}drive(d);}}}
  /**
   * Downward speed grows by .08 per tick up to .8, standing in for the disabled gravity. The step
   * is refused if it would end in an unloaded block, and horizontal speed is not kept between
   * ticks. Returns true when no real movement was asked or the construct moved more than .03.
   */
  public boolean drive(Vec3 d){if(m_9236_() instanceof ServerLevel s){Vec3 step=new Vec3(d.f_82479_,Math.max(-.8,m_20184_().f_82480_-.08),d.f_82481_);if(!s.m_46805_(BlockPos.m_274446_(m_20182_().m_82549_(step))))return false;Vec3 old=m_20182_();m_6478_(MoverType.SELF,step);m_20256_(new Vec3(0,m_20096_()?0:step.f_82480_,0));return d.m_82556_()<.01||old.m_82554_(m_20182_())>.03;}return false;}
  /**
   * The owner is ejected and, if still alive, moved to the first of the same five candidate spots
   * that KidSpace.move accepts. Its fall distance is reset so height lost before the move does not
   * count toward fall damage. Phase 2 and a fresh START open the ten-tick closing window, and
   * KidController is told even when the owner is null. Only a marker flag is saved.
   */
  public void close(){if(closing)return;closing=true;LivingEntity o=owner();boolean eject=o!=null&&o.m_20202_()==this;m_20153_();if(eject&&o.m_6084_()&&m_9236_() instanceof ServerLevel s){for(Vec3 off:new Vec3[]{Vec3.f_82478_,new Vec3(3.5,0,0),new Vec3(-3.5,0,0),new Vec3(0,0,3.5),new Vec3(0,0,-3.5)}){Vec3 p=KidSpace.floor(s,m_20182_().m_82549_(off).m_82520_(0,2,0),20);if(p!=null&&KidSpace.move(s,o,p))break;}o.f_19789_=0;}f_19804_.m_135381_(PHASE,2);f_19804_.m_135381_(START,m_9236_().m_46467_());KidController.constructGone(o,this);}protected void m_7380_(CompoundTag t){t.m_128379_("TransientKidConstruct",true);}
  /**
   * A construct loaded from save has no owner and a ttl of 0, so its next server tick closes it.
   */
  protected void m_7378_(CompoundTag t){ttl=0;owner=null;}public Packet<ClientGamePacketListener> m_5654_(){return NetworkHooks.getEntitySpawningPacket(this);}
  /**
   * Phase: 0 while charging, 1 normally, 2 while closing.
   */
  private static final EntityDataAccessor<Integer> PHASE=SynchedEntityData.m_135353_(KidConstruct.class,EntityDataSerializers.f_135028_);}
