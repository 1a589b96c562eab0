/*
 * Runs every nightmare kind through one entity whose behaviour branches on kind(), derived from
 * the registered entity type id. Each server tick the entity checks owner validity, counts down
 * dissolve or emerge phases, follows or adopts the owner's target, then either advances a running
 * attack, starts one in range, chases, or idles. The current animation clip and its start tick
 * live in synced data so both sides compute the same frame. For ZAZA the attack logic hands off to
 * ZazaCombat and five ZazaPart hitboxes are repositioned every tick from that same clip.
 */
package com.obtevan.demoniclegends.nightmares;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.elders.ElderTerrain;
import com.obtevan.demoniclegends.thorns.ThornTargets;

import java.util.List;
import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/** One brain and hitbox for all nightmare kinds. */
public final class NightmareEntity extends Monster {
 /**
  * Synced animation clip name; START holds the tick from m_46467_() when it began, and DISSOLVE is
  * 0 until disappear() starts a countdown.
  */
 private static final EntityDataAccessor<String> CLIP=SynchedEntityData.m_135353_(NightmareEntity.class,EntityDataSerializers.f_135030_);
 private static final EntityDataAccessor<Integer> START=SynchedEntityData.m_135353_(NightmareEntity.class,EntityDataSerializers.f_135028_);
 private static final EntityDataAccessor<Integer> DISSOLVE=SynchedEntityData.m_135353_(NightmareEntity.class,EntityDataSerializers.f_135028_);
 /**
  * Ticks left in the emerge phase; set to 60 by initialize(), while above zero the entity holds
  * still and runs no AI.
  */
 private int emerging;
 /**
  * attackTick is -1 when no attack runs, otherwise the next frame index; ownerPoll counts ticks up
  * to 20 between owner lookups.
  */
 private int attackTick = -1, attackCooldown = 30, ownerPoll;
 private ZazaPart[] parts;
 private String attack = "";
 private UUID ownerId;
 /**
  * Consecutive owner polls where owner() returned null; reset to 0 once the owner is found.
  */
 private int missingOwner;
 /**
  * Snapshot of NightmareOwners.generation for the owner; a later mismatch makes the nightmare
  * dissolve.
  */
 private int ownerGeneration;

 /**
  * kind() only needs the entity type, so it can branch here; ZAZA gets five parts placed at once,
  * and haki is applied immediately only when f_46443_ is false.
  */
 public NightmareEntity(EntityType<? extends NightmareEntity> type,Level level){super(type,level);m_21530_();f_21364_=0;if(kind()==NightmareKind.CLOUD)m_20242_(true);if(kind()==NightmareKind.ZAZA){parts=new ZazaPart[]{new ZazaPart(this),new ZazaPart(this),new ZazaPart(this),new ZazaPart(this),new ZazaPart(this)};placeParts();}if(!level.f_46443_)applyHaki();}

 @Override
 public EntityDimensions m_6972_(Pose pose){return kind()==NightmareKind.ZAZA?EntityDimensions.m_20395_(3.5F,5.0F):super.m_6972_(pose);}
 @Override public boolean isMultipartEntity(){return parts!=null;}
 @Override public ZazaPart[] getParts(){return parts;}
 /**
  * Parts take consecutive ids after the entity's own, so entity id 100 gives parts 101 to 105.
  */
 @Override public void m_20234_(int id){super.m_20234_(id); if(parts!=null)for(int i=0;i<parts.length;i++)parts[i].m_20234_(id+i+1);}

 private void placeParts() {
  if(parts==null)return; double x=m_20185_(),y=m_20186_(),z=m_20189_();
  // Three stacked body boxes, 26, 32 and 25 blocks tall, reaching 83 blocks above the feet.
  parts[0].place(new AABB(x-10,y,z-10,x+10,y+26,z+10));
  parts[1].place(new AABB(x-14,y+26,z-10,x+14,y+58,z+10));
  parts[2].place(new AABB(x-12,y+58,z-10,x+12,y+83,z+10));
  // Elapsed clip time in seconds, clamped so a clip starting after the current tick counts as
  // frame 0; started at 1000 and now 1030 gives 1.5 s, frame 30.
  float current=Math.max(0,(m_9236_().m_46467_()-clipStart())/20F);
  // Parts 3 and 4 follow the two palm positions of the current animation frame, each as a cube
  // extending 4 blocks in every direction.
  for(int i=0;i<2;i++){Vec3 p=ZazaRig.palm(this,clip(),(int)(current*20),i==0?"lower_left_hand":"lower_right_hand");parts[3+i].place(new AABB(p,p).m_82400_(4));}
 }

 /**
  * Scans every kind by registry path on each call and throws if none matches, so a new type id
  * needs a NightmareKind entry.
  */
 public NightmareKind kind(){String id=EntityType.m_20613_(m_6095_()).m_135815_();for(NightmareKind kind:NightmareKind.values())if(kind.id.equals(id))return kind;throw new IllegalStateException("Unknown nightmare type "+id);}

 @Override protected void m_8097_(){super.m_8097_();f_19804_.m_135372_(CLIP,"idle");f_19804_.m_135372_(START,0);f_19804_.m_135372_(DISSOLVE,0);}

 @Override protected void m_8099_(){
  // Only unowned nightmares pick players on their own; HurtByTargetGoal still lets any nightmare
  // retaliate.
  f_21345_.m_25352_(0,new FloatGoal(this));
  f_21346_.m_25352_(1,new HurtByTargetGoal(this));
  f_21346_.m_25352_(2,new NearestAttackableTargetGoal<>(this,Player.class,20,false,false,p->ownerId==null&&!p.m_5833_()&&!((Player)p).m_7500_()));
 }

 /**
  * Needs a ServerLevel; copies the owner's id into persistent data and, when the owner is a Mob
  * with a target, takes that target immediately.
  */
 public void initialize(LivingEntity owner){ownerId=owner.m_20148_();ownerGeneration=NightmareOwners.get((ServerLevel)m_9236_()).generation(ownerId);getPersistentData().m_128362_("NightmareOwner",ownerId);getPersistentData().m_128359_("OWNER_UUID",ownerId.toString());getPersistentData().m_128379_("PlayerOwned",owner instanceof Player);emerging=60;m_20242_(true);animate("emerge");applyHaki();NightmareSummoning.track(this,ownerId); if(owner instanceof Mob m&&m.m_5448_()!=null)m_6710_(m.m_5448_()); }
 public UUID ownerId(){return ownerId;} public LivingEntity owner(){return NightmareSummoning.owner(this,ownerId);}
 public String clip(){return f_19804_.m_135370_(CLIP);} public int clipStart(){return f_19804_.m_135370_(START);} public int dissolve(){return f_19804_.m_135370_(DISSOLVE);} public int emerging(){return emerging;}
 /**
  * Stamps the clip with the current m_46467_() value so every viewer derives frames from the same
  * start tick.
  */
 public void animate(String clip){f_19804_.m_135381_(CLIP,clip);f_19804_.m_135381_(START,(int)m_9236_().m_46467_());}
 /**
  * Only the first call starts the countdown; later calls leave the running count untouched.
  */
 public void disappear(){if(dissolve()==0){f_19804_.m_135381_(DISSOLVE,1);m_6710_(null);attackTick=-1;}}

 /**
  * Effects last 400 ticks and the tick loop reapplies them every 160, so they do not lapse. Haki
  * amplifier is kind().haki minus 1, which matches the level attributes; only ZAZA gets the two
  * extra attribute values, and only non-ZAZA kinds get sovereign haki.
  */
 public void applyHaki(){if(kind()==NightmareKind.ZAZA){m_7292_(new MobEffectInstance(MobEffects.f_19606_,400,3,false,false));m_21051_(Attributes.f_22284_).m_22100_(20);m_21051_(Attributes.f_22285_).m_22100_(12);}for(String haki:List.of("armament_haki","observation_haki"))m_7292_(new MobEffectInstance(MinePieceBridge.effect(haki),400,kind().haki-1,false,false));m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get()).m_22100_(kind().haki);m_21051_(MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get()).m_22100_(kind().haki);if(kind()!=NightmareKind.ZAZA)m_7292_(new MobEffectInstance(MinePieceBridge.effect("sovereign_haki"),400,4,false,false));}

 @Override public boolean m_7307_(Entity entity){return NightmareSummoning.friendly(this,entity)||super.m_7307_(entity);}
 /**
  * Allies from NightmareSummoning.friendly are never valid targets, even if the base check allows
  * them.
  */
 @Override public boolean m_6779_(LivingEntity entity){return !m_7307_(entity)&&super.m_6779_(entity);}
 @Override public boolean m_7327_(Entity entity){return false;}

 @Override public void m_8119_(){
  super.m_8119_();
  // Runs before the early return so parts move on both sides, not only where the AI runs.
  placeParts();
  if(m_9236_().f_46443_||!m_6084_())return;
  // A dead owner or a changed generation triggers disappear(); the count then climbs one per tick
  // with motion zeroed, and removal happens when it passes 40, about two seconds.
  NightmareOwners owners=NightmareOwners.get((ServerLevel)m_9236_()); if(owners.dead(ownerId)||owners.generation(ownerId)!=ownerGeneration)disappear(); if(dissolve()>0){f_19804_.m_135381_(DISSOLVE,dissolve()+1);m_20334_(0,0,0);if(dissolve()>40)m_146870_();return;}
  if(f_19797_%160==0)applyHaki();
  // Looked up only every 20 ticks; a found owner that is not alive dissolves the nightmare, and a
  // Mob owner's live, non-allied target replaces ours.
  if(ownerId!=null&&++ownerPoll>=20){ownerPoll=0;LivingEntity owner=owner();if(owner==null){missingOwner++;}else{missingOwner=0;if(!owner.m_6084_()){disappear();return;}if(owner instanceof Mob mob&&mob.m_5448_()!=null&&mob.m_5448_().m_6084_()&&!m_7307_(mob.m_5448_()))m_6710_(mob.m_5448_());}}
  // Once emerging reaches zero the flag set by initialize() is kept only for CLOUD, and the clip
  // returns to idle.
  if(emerging>0){emerging--;m_20334_(0,0,0);if(emerging==0){m_20242_(kind()==NightmareKind.CLOUD);animate("idle");}return;}
  // Player-owned nightmares stand still without a found owner, take the owner's commanded threat
  // every 10 ticks, and, when targetless beyond 5625 (75 squared) by m_20280_, walk toward the
  // owner at 0.36 per tick.
  if(getPersistentData().m_128471_("PlayerOwned")){LivingEntity owner=owner();if(owner==null){m_6710_(null);m_20334_(0,m_20184_().f_82480_,0);return;}if(f_19797_%10==0){LivingEntity threat=ThornTargets.commanded(owner);if(threat!=null&&!m_7307_(threat))m_6710_(threat);}if(m_5448_()==null&&m_20280_(owner)>5625){Vec3 v=owner.m_20182_().m_82546_(m_20182_()).m_82542_(1,0,1).m_82541_().m_82490_(0.36);m_20334_(v.f_82479_,m_20184_().f_82480_,v.f_82481_);if(!clip().equals("walk"))animate("walk");return;}}
  LivingEntity target=m_5448_();
  if(target!=null&&(!target.m_6084_()||m_7307_(target))){target=null;m_6710_(null);}
  // A running attack takes the whole tick, so cooldown only counts down between attacks.
  if(attackTick>=0){tickAttack();return;}
  if(attackCooldown>0)attackCooldown--;
  if(target==null){if(!clip().equals("idle"))animate("idle");return;}
  Vec3 delta=target.m_20182_().m_82546_(m_20182_());double horizontal=delta.f_82479_*delta.f_82479_+delta.f_82481_*delta.f_82481_;
  // Degrees from atan2 of -dx and dz: a target straight along +z gives 0, one along -x gives 90.
  float yaw=(float)(Math.atan2(-delta.f_82479_,delta.f_82481_)*180.0/Math.PI);m_146922_(yaw);f_20883_=yaw;m_5618_(yaw);
  // CLOUD aims 8 blocks above the target, 0.02 of vertical speed per block of error clamped to
  // 0.18; 20 blocks off gives 0.4, capped at 0.18.
  if(kind()==NightmareKind.CLOUD){double targetY=target.m_20186_()+8-m_20186_();m_20334_(m_20184_().f_82479_,Math.max(-0.18,Math.min(0.18,targetY*0.02)),m_20184_().f_82481_);}
  // Range is compared squared: ZAZA 150 blocks, otherwise reach plus 10, so reach 8 allows 324.
  // One move is picked uniformly from the kind's list.
  if(attackCooldown==0&&horizontal<Math.pow(kind()==NightmareKind.ZAZA?150:kind().reach+10,2)){String[] choices=switch(kind()){case ZAZA->ZazaMoves.available(horizontal);case OGRE->new String[]{"ground_punch","sweep","roar"};case WOLF,ELEPHANT,SERPENT->new String[]{"bite","scratch"};case CLOUD->new String[]{"storm"};};startAttack(choices[m_217043_().m_188503_(choices.length)]);return;}
  // Chases only beyond about 0.81 times reach (0.65 squared-reach) and within 240; every 8 ticks
  // terrain slightly ahead of the body is eaten.
  if(horizontal>kind().reach*kind().reach*0.65&&horizontal<240*240){Vec3 move=new Vec3(delta.f_82479_,0,delta.f_82481_).m_82541_().m_82490_(kind()==NightmareKind.SERPENT?0.5:0.38);m_20334_(move.f_82479_,m_20184_().f_82480_,move.f_82481_);if(!clip().equals("walk"))animate("walk");if(f_19797_%8==0)ElderTerrain.eat(this,m_20182_().m_82549_(move.m_82541_().m_82490_(kind().width*0.55)).m_82520_(0,kind().height*0.12,0),4.5,32);}else if(!clip().equals("idle"))animate("idle");
 }

 /**
  * Ignored while emerging, dissolving or already attacking; for ZAZA the selected name may differ
  * from the request, and the animation uses that selected name.
  */
 public void startAttack(String clip){if(emerging>0||dissolve()>0||attackTick>=0)return;this.attack=kind()==NightmareKind.ZAZA?ZazaCombat.selectName(this,clip):clip;clip=attack;attackTick=0;if(kind()==NightmareKind.ZAZA)ZazaCombat.begin(this,clip);animate(clip);m_21573_().m_26573_();}
 /**
  * Frames come from the value before increment, so the first call is frame 0. Non-ZAZA effects
  * fire on fixed frames; roar reuses the storm effect. Water moves end at 68, ground_punch and
  * storm at 48, others at 36, then a 70 tick cooldown.
  */
 public void tickAttack(){m_20334_(0,m_20184_().f_82480_,0);int t=attackTick++;if(kind()==NightmareKind.ZAZA){ZazaCombat.tick(this,attack,t);if(t>=ZazaMoves.duration(attack)){attackTick=-1;attackCooldown=140;animate("idle");}return;}if(attack.equals("ground_punch")&&t==24)NightmareCombat.groundPunch(this);if(attack.equals("sweep")&&t==19)NightmareCombat.sweep(this);if(attack.equals("water_surge")&&t==18)NightmareCombat.waterSurge(this);if(attack.equals("water_beam")&&t==18)ZazaWaterBeam.shoot(this,m_5448_());if(attack.equals("rain_guard")&&t==18)NightmareCombat.rainGuard(this);if(attack.equals("bite")&&t==17)NightmareCombat.bite(this);if(attack.equals("scratch")&&t==19)NightmareCombat.scratch(this);if((attack.equals("storm")||attack.equals("roar"))&&t==24)NightmareCombat.storm(this);if(t>=(attack.startsWith("water_")?68:(attack.equals("ground_punch")||attack.equals("storm")?48:36))){attackTick=-1;attackCooldown=kind()==NightmareKind.ZAZA?140:70;animate("idle");}}

 /**
  * Summon tracking is released only for removal reasons where m_146965_() is true; the render box
  * grows by 0.6 of the kind's height.
  */
 @Override public void m_142687_(Entity.RemovalReason reason){if(reason.m_146965_())NightmareSummoning.release(this);super.m_142687_(reason);} @Override protected boolean m_8028_(){return false;} @Override public boolean m_6785_(double d){return false;} @Override public boolean m_6783_(double d){return d<1024*1024;} @Override public AABB m_6921_(){return m_20191_().m_82400_(kind().height*0.6);} @Override public Packet<ClientGamePacketListener> m_5654_(){return NetworkHooks.getEntitySpawningPacket(this);}
 /**
  * The synced clip, start and dissolve values are saved so a reload resumes the same frame.
  */
 @Override public void m_7380_(CompoundTag tag){super.m_7380_(tag);tag.m_128405_("OwnerGeneration",ownerGeneration);if(ownerId!=null)tag.m_128362_("NightmareOwner",ownerId);tag.m_128405_("Emerging",emerging);tag.m_128405_("AttackCooldown",attackCooldown);tag.m_128405_("AttackTick",attackTick);tag.m_128359_("Attack",attack);tag.m_128359_("Clip",clip());tag.m_128405_("ClipStart",clipStart());tag.m_128405_("Dissolve",dissolve());}
 /**
  * A missing AttackTick loads as -1 so no phantom attack resumes; the m_20242_ flag is restored
  * for emerging or CLOUD entities, and owned nightmares are re-tracked.
  */
 @Override public void m_7378_(CompoundTag tag){super.m_7378_(tag);ownerGeneration=tag.m_128451_("OwnerGeneration");ownerId=tag.m_128403_("NightmareOwner")?tag.m_128342_("NightmareOwner"):null;emerging=tag.m_128451_("Emerging");attackCooldown=tag.m_128451_("AttackCooldown");attackTick=tag.m_128441_("AttackTick")?tag.m_128451_("AttackTick"):-1;attack=tag.m_128461_("Attack");f_19804_.m_135381_(CLIP,tag.m_128461_("Clip"));f_19804_.m_135381_(START,tag.m_128451_("ClipStart"));f_19804_.m_135381_(DISSOLVE,tag.m_128451_("Dissolve"));if(emerging>0||kind()==NightmareKind.CLOUD)m_20242_(true); if(ownerId!=null)NightmareSummoning.track(this,ownerId);}
}
