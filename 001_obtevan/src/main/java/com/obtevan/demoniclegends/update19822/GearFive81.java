/*
 * Runs a scripted rotation of Gear Five moves for Luffy-type mobs on the server. Each tick, `tick`
 * either advances the entity's active `Cast` or starts the next move once the persistent due time
 * is reached. Live casts sit in an in-memory weak map. Persistent NBT holds the schedule, the
 * rotation index, one-shot emergency flags, and the gravity, size and giant-move values saved
 * before a cast. `begin` saves that state and applies the move, `run` drives motion, poses and hit
 * windows each tick, and `finish` puts the saved values back. Forge handlers end casts, sync
 * watchers, boost giant damage and retarget onto a newly joined flaming Kaido.
 */
package com.obtevan.demoniclegends.update19822;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.combat19538.Gear5Network19538;
import com.obtevan.demoniclegends.combat19538.Gear5Scene19538;
import com.obtevan.demoniclegends.combat19538.InstantBlast19538;
import com.obtevan.demoniclegends.combat19542.BajrangTerrain19542;
import com.obtevan.demoniclegends.egghead19545.EggheadLuffyEntity;
import com.obtevan.demoniclegends.expansion.CymbalPose;
import com.obtevan.demoniclegends.expansion.ExpansionCombat;
import com.obtevan.demoniclegends.expansion.ExpansionNetwork;
import com.obtevan.demoniclegends.expansion.ExpansionPolicy;
import com.obtevan.demoniclegends.gear419532.LuffyGears19532;
import com.obtevan.demoniclegends.gear5.GiantSlam;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;
import com.obtevan.demoniclegends.kraken.KrakenGatling;
import com.obtevan.demoniclegends.thorns.ThornTargets;
import com.obtevan.demoniclegends.update19521.SpawnControl19521;
import com.obtevan.demoniclegends.update19526.CombatHits19526;
import com.obtevan.demoniclegends.update19830.Combat89;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * `MOVES` is the rotation order, indexed by the stored `CHOICE` counter. `ACTIVE` is a
 * `WeakHashMap`, so an entry does not keep its entity reachable. `begin` refuses new casts once it
 * holds 16.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")public final class GearFive81{public static final String DUE="G5Due19822",CHOICE="G5Choice19822",LOW="G5LowGun19822",FLAME="G5FlameGun19822",RESTORE="G5SceneRestore19822";private static final int[]MOVES={26,29,30,31};private static final Map<LuffyWanoCountryEntity,Cast>ACTIVE=new WeakHashMap<>();
/**
 * Per-cast state. `hits` holds the UUIDs already damaged so each entity is struck at most once per
 * cast. `last` starts at `Long.MIN_VALUE` so the first `run` call proceeds. `aim` and `previous`
 * change every tick so that `contact` can sweep the segment between the last point and the current
 * one.
 */
private static final class Cast{final int move;final long start;final ServerLevel level;final Vec3 base,landing;final UUID target;final boolean gravity;final double size,giantMove;final Set<UUID>hits=new HashSet<>();long last=Long.MIN_VALUE;Vec3 aim,previous;
/**
 * The landing point is base plus the horizontal offset to the target, capped at 12 blocks. With a
 * target 20 blocks east, length squared is 400 > 144, so the landing is 12 blocks east. With a
 * target 5 blocks east, the landing sits at the target's horizontal spot at base height. Move 30
 * aims from 58 blocks above base.
 */
Cast(LuffyWanoCountryEntity luffy,LivingEntity target,int move){this.move=move;start=luffy.m_9236_().m_46467_();level=(ServerLevel)luffy.m_9236_();base=luffy.m_20182_();this.target=target.m_20148_();gravity=luffy.m_20068_();size=value(luffy,JoyboyRegistry.SIZE.get(),1.0);giantMove=value(luffy,JoyboyRegistry.GIANT_MOVE.get(),0.0);aim=Targets81.aim(target,move==30?base.m_82520_(0,58,0):base);previous=Gear5Scene19538.point(move,0,base,base,aim,0);Vec3 away=target.m_20182_().m_82546_(base).m_82542_(1,0,1);if(away.m_82556_()>144)away=away.m_82541_().m_82490_(12);landing=base.m_82549_(away);}}
/**
 * The exact class check admits `LuffyWanoCountryEntity` itself, but not its subclasses unless they
 * are Elbaph or Egghead types.
 */
public static boolean eligible(Entity entity){return entity!=null&&(entity.getClass()==LuffyWanoCountryEntity.class||entity instanceof ElbaphLuffyEntity||entity instanceof EggheadLuffyEntity);}
/**
 * `low` accepts only finite health in (0, 100], so NaN, infinity, zero and negative values are
 * rejected.
 */
public static boolean flaming(Entity entity){return entity instanceof LegendEntity legend&&legend.profile()==Profile.KAIDO_FLAMING;}public static boolean low(float health){return Float.isFinite(health)&&health>0&&health<=100;}
/**
 * `floorMod` keeps negative counts in range. A count of 5 gives index 1, which is move 29. A count
 * of -1 gives index 3, which is move 31. Move 31 runs a fixed 180 ticks, and the other moves take
 * their length from the scene class.
 */
public static int next(int count){return MOVES[Math.floorMod(count,MOVES.length)];}public static int length(int move){return move==31?180:Gear5Scene19538.length(move);}
/**
 * A cast also counts as blocked when the entity's `m_21525_` flag is set, the same flag the
 * living-tick handler uses to end casts.
 */
private static boolean blocked(LuffyWanoCountryEntity luffy){return LuffyGears19532.blocked(luffy)||luffy.m_21525_();}
/**
 * The target must be non-null, alive, on the same level as the caster, and accepted by
 * `ThornTargets` as an enemy.
 */
private static boolean enemy(LuffyWanoCountryEntity luffy,LivingEntity target){return target!=null&&target.m_6084_()&&target.m_9236_()==luffy.m_9236_()&&ThornTargets.enemy(luffy,target);}
/**
 * Falls back to the given default when the entity has no attribute map or lacks this attribute.
 */
private static double value(LivingEntity entity,Attribute attribute,double fallback){if(entity==null||entity.m_21204_()==null)return fallback;AttributeInstance instance=entity.m_21051_(attribute);return instance==null?fallback:instance.m_22115_();}
/**
 * Writes only when the value differs, and does nothing silently when the attribute is absent.
 */
private static void attribute(LivingEntity entity,Attribute attribute,double value){if(entity==null||entity.m_21204_()==null)return;AttributeInstance instance=entity.m_21051_(attribute);if(instance!=null&&instance.m_22115_()!=value)instance.m_22100_(value);}
/**
 * For an eligible living entity in giant mode (giant-move 2), the result is at least the `SIZE`
 * attribute clamped to [1, 5]. A size of 7 with current 2 gives 5. A size of 0.5 clamps to 1, so
 * any current value of 1 or more is kept.
 */
public static float scale(Entity entity,float current,float height){return eligible(entity)&&entity instanceof LivingEntity living&&value(living,JoyboyRegistry.GIANT_MOVE.get(),0)==2?Math.max(current,(float)Math.max(1,Math.min(5,value(living,JoyboyRegistry.SIZE.get(),1)))):current;}
/**
 * Clients receive move 0 for move 31 and for a null cast, so they do not run a scene for those.
 * Only move 29 sends 28 in the last field, and every other move sends -1.
 */
private static void pose(LuffyWanoCountryEntity luffy,String animation){luffy.setAnimation(animation);luffy.setAnimationProcedure(animation);}private static Gear5Network19538.State state(LuffyWanoCountryEntity luffy,Cast cast){return cast==null?new Gear5Network19538.State(luffy.m_19879_(),0,0,Vec3.f_82478_,Vec3.f_82478_,-1):new Gear5Network19538.State(luffy.m_19879_(),cast.move==31?0:cast.move,cast.start,cast.base,cast.aim,cast.move==29?28:-1);}private static void sync(LuffyWanoCountryEntity luffy,Cast cast){Gear5Network19538.actor(luffy,state(luffy,cast));}
/**
 * Because `&&` binds tighter than `||`, either condition alone triggers. The low-health case fires
 * once, since `begin` sets `LOW` and this class never clears it. The flaming case fires once per
 * distinct flaming target, tracked by the UUID string stored in `FLAME`.
 */
private static boolean urgent(LuffyWanoCountryEntity luffy,LivingEntity target){CompoundTag data=luffy.getPersistentData();return low(luffy.m_21223_())&&!data.m_128471_(LOW)||flaming(target)&&!target.m_20149_().equals(data.m_128461_(FLAME));}
/** Runs the active cast or starts the next one when due; returns true when a cast handled this tick. */
public static boolean tick(LuffyWanoCountryEntity luffy){if(!eligible(luffy)||!(luffy.m_9236_()instanceof ServerLevel level))return false;CompoundTag data=luffy.getPersistentData();long time=level.m_46467_();Cast cast=ACTIVE.get(luffy);
// `ACTIVE` exists only in memory while the `RESTORE` marker lives in persistent data. A marker
// with no cast means saved state was never restored, so the values are put back before anything
// else happens.
if(cast==null&&data.m_128441_(RESTORE))restore(luffy);LivingEntity target=luffy.m_5448_();
// This is the running-cast path, and it returns true even when it ends the cast. Urgency switches
// to move 30 unless 30 is already running. The cast follows its stored target UUID, not the
// current target. It ends when that entity is no longer an enemy, when the duration is used up, or
// when game time has moved backwards past the start.
if(cast!=null){if(!luffy.m_6084_()||blocked(luffy)||!StandaloneGears.five(luffy)||luffy.m_9236_()!=cast.level){finish(luffy);return true;}LivingEntity live=level.m_8791_(cast.target)instanceof LivingEntity found?found:null;if(enemy(luffy,target)&&urgent(luffy,target)&&cast.move!=30){finish(luffy);return begin(luffy,target,30,true);}if(!enemy(luffy,live)||time-cast.start>=length(cast.move)||time<cast.start){finish(luffy);return true;}run(luffy,cast,live,time);return true;}
// The idle path needs a valid current target. Non-urgent starts wait until `DUE`, and a missing
// `DUE` reads as 0, so the first check passes.
if(!luffy.m_6084_()||blocked(luffy)||!StandaloneGears.five(luffy)||!enemy(luffy,target))return false;boolean urgent=urgent(luffy,target);if(!urgent&&time<data.m_128454_(DUE))return false;
// An emergency cancels the other move systems before forcing move 30.
if(urgent){GiantSlam.cancel(luffy);KrakenGatling.cancel(luffy);ExpansionCombat.finish(luffy);StandaloneGears.finish(luffy);return begin(luffy,target,30,true);}
// A `DUE` of 0 marks first contact and only sets a 30-tick grace period. If another skill is
// active, the mob waits up to 60 ticks past due, then force-finishes it. Move 29 needs the target
// within 8 blocks (64 squared) and move 31 within 16 (256). For 80 ticks the mob chases, with
// repaths staggered by entity id every 10 ticks. After that the move is skipped and a retry is set
// for 20 ticks later. A failed `begin` retries in 20 ticks without advancing `CHOICE`.
if(GiantSlam.running(luffy)||KrakenGatling.running(luffy)||ExpansionCombat.running(luffy))return false;long due=data.m_128454_(DUE);if(due==0){data.m_128356_(DUE,time+30);return false;}if(MinePieceCombat.skillActive(luffy)||data.m_128459_("skill")!=0){if(time-due<60)return false;StandaloneGears.finish(luffy);}int index=data.m_128451_(CHOICE),move=next(index);if((move==29||move==31)&&Targets81.distanceSq(luffy,target)>(move==29?64:256)){if(time-due<80){if((time+luffy.m_19879_())%10==0)luffy.m_21573_().m_5624_(target,1.2);return false;}data.m_128405_(CHOICE,index+1);data.m_128356_(DUE,time+20);return false;}if(begin(luffy,target,move,false)){data.m_128405_(CHOICE,index+1);return true;}data.m_128356_(DUE,time+20);return false;}public static boolean exclusive(LivingEntity entity){return ACTIVE.containsKey(entity);}
/**
 * The range limit is 112 blocks, since 12544 is 112 squared, and a line-of-sight check also
 * applies. Gravity, size and giant-move are saved under `RESTORE` before any of them change. The
 * next `DUE` is start + length + 80 + 0..40. The per-move cast counter increments, and move 30
 * consumes the `LOW` and `FLAME` triggers. Moves 29 and 31 enter giant mode at size 1 and grow in
 * `run`. The first frame runs immediately at the start time.
 */
private static boolean begin(LuffyWanoCountryEntity luffy,LivingEntity target,int move,boolean emergency){if(ACTIVE.size()>=16||!enemy(luffy,target)||!luffy.m_142582_(target)||luffy.m_20280_(target)>12544||blocked(luffy)||(move==29||move==31)&&Targets81.distanceSq(luffy,target)>(move==29?64:256))return false;Combat89.cancel(luffy);Cast cast=new Cast(luffy,target,move);ACTIVE.put(luffy,cast);CompoundTag data=luffy.getPersistentData();data.m_128379_(RESTORE,true);data.m_128379_("G5SceneGravity19822",cast.gravity);data.m_128347_("G5SceneSize19822",cast.size);data.m_128347_("G5SceneMove19822",cast.giantMove);data.m_128356_(DUE,cast.start+length(move)+80+luffy.m_217043_().m_188503_(41));data.m_128405_("G5Casts19822_"+move,data.m_128451_("G5Casts19822_"+move)+1);if(move==30){if(low(luffy.m_21223_()))data.m_128379_(LOW,true);if(flaming(target))data.m_128359_(FLAME,target.m_20149_());}data.m_128347_("skill",0);luffy.m_21573_().m_26573_();luffy.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(),length(move)+2,0,false,false));if(move==26||move==30||move==31)luffy.m_20242_(true);if(move==29||move==31){attribute(luffy,JoyboyRegistry.GIANT_MOVE.get(),2);attribute(luffy,JoyboyRegistry.SIZE.get(),1);luffy.m_6210_();}sync(luffy,cast);run(luffy,cast,target,cast.start);return true;}
/**
 * The step is clamped to `force`: a point 4 blocks away with force 1.5 moves only 1.5 blocks. The
 * step is skipped when the level check on the destination block fails. After moving, velocity and
 * the fall field are cleared.
 */
private static void move(LuffyWanoCountryEntity luffy,Vec3 desired,double force){Vec3 move=desired.m_82546_(luffy.m_20182_());double length=move.m_82553_();if(length>force)move=move.m_82490_(force/length);if(!luffy.m_9236_().m_46805_(BlockPos.m_274446_(luffy.m_20182_().m_82549_(move))))return;luffy.m_6478_(MoverType.SELF,move);luffy.m_20256_(Vec3.f_82478_);luffy.f_19789_=0;}
/**
 * Gathers the direct target plus up to 32 enemies inside the segment's box inflated by `range`.
 * `hits` stops a target listed twice from being damaged twice. Only a successful hit records the
 * UUID and adds 0.25 upward velocity. A cymbal hit (move 29) also writes a 60-tick squash window
 * and yaw onto the victim and syncs it.
 */
private static void contact(LuffyWanoCountryEntity luffy,Cast cast,LivingEntity direct,Vec3 start,Vec3 end,double range,float damage){ArrayList<LivingEntity> found=new ArrayList<>();if(enemy(luffy,direct))found.add(direct);cast.level.m_260826_(EntityTypeTest.m_156916_(LivingEntity.class),new AABB(start,end).m_82400_(range),entity->enemy(luffy,entity),found,32);for(LivingEntity entity:found)if(!cast.hits.contains(entity.m_20148_())&&Targets81.hit(entity,start,end,range)&&CombatHits19526.hit(luffy,luffy,entity,damage)){cast.hits.add(entity.m_20148_());entity.m_20256_(entity.m_20184_().m_82520_(0,.25,0));if(cast.move==29){CompoundTag data=entity.getPersistentData();long time=cast.level.m_46467_();data.m_128356_("NewEraCymbalSquash178",time);data.m_128356_("NewEraCymbalSquashEnd178",time+60);data.m_128347_("NewEraCymbalSquashYaw1781",CymbalPose.angle(entity.m_20185_()-luffy.m_20185_(),entity.m_20189_()-luffy.m_20189_()));ExpansionNetwork.sync(entity);}}}
/**
 * The `last` guard makes repeat calls in the same tick do nothing. Growth follows 1 + 4·min(1,
 * elapsed/6): elapsed 3 gives size 3, and 6 or more gives 5. Move 26 strikes over ticks 36–50 with
 * a widened final blast. Move 30 strikes over ticks 64–92 and ends with terrain impact. Move 29
 * claps at tick 34. Move 31 flies between ticks 20 and 66 on a smoothstep path with a sine arc: at
 * elapsed 40, f is 0.5 and the height is the full 8. Its slam lands at tick 60. After that it
 * drops gravity and punches every 24 ticks within 9 blocks. Sync runs every 4 ticks.
 */
private static void run(LuffyWanoCountryEntity luffy,Cast cast,LivingEntity target,long time){if(cast.last==time)return;cast.last=time;int elapsed=(int)(time-cast.start);luffy.m_21573_().m_26573_();luffy.m_6858_(false);luffy.getPersistentData().m_128347_("skill",0);cast.aim=Targets81.aim(target,cast.move==30?cast.base.m_82520_(0,58,0):luffy.m_20182_().m_82520_(0,1,0));if(cast.move==26||cast.move==30){move(luffy,cast.base.m_82520_(0,Gear5Scene19538.jump(cast.move,elapsed),0),1.5);luffy.m_20242_(true);pose(luffy,elapsed<(cast.move==30?64:36)?"right_arm_up":"punch_gomu_pistol2");}if(cast.move==29||cast.move==31){double size=1+4*Math.min(1,elapsed/6.0);if(value(luffy,JoyboyRegistry.SIZE.get(),1)!=size){attribute(luffy,JoyboyRegistry.SIZE.get(),size);luffy.m_6210_();}}Vec3 now=Gear5Scene19538.point(cast.move,elapsed,luffy.m_20182_(),cast.base,cast.aim,0);if(cast.move==26){if(elapsed>=36&&elapsed<=50)contact(luffy,cast,target,cast.previous,now,elapsed==50?10:2.5,85);if(elapsed==50)InstantBlast19538.blast(luffy,cast.aim,3,5);}else if(cast.move==30){if(elapsed>=64&&elapsed<=92)contact(luffy,cast,target,cast.previous,now,elapsed==92?42:30,180);if(elapsed==92)BajrangTerrain19542.impact(luffy,cast.aim);}else if(cast.move==29){pose(luffy,elapsed<28?"both_arm_up":"clap");if(elapsed==34){contact(luffy,cast,target,cast.aim,cast.aim,10,ExpansionPolicy.cymbalDamage(28));InstantBlast19538.blast(luffy,cast.aim,3,6);}}else if(cast.move==31){if(elapsed<20)pose(luffy,"both_arm_up");else if(elapsed<=66){pose(luffy,"fly_front");double f=Math.min(1,(elapsed-20)/40.0);move(luffy,cast.base.m_165921_(cast.landing,f*f*(3-2*f)).m_82520_(0,Math.sin(Math.PI*f)*8,0),1.25);if(elapsed==60){contact(luffy,cast,target,luffy.m_20182_(),luffy.m_20182_(),14,65);InstantBlast19538.blast(luffy,luffy.m_20182_(),4,7);}}else{luffy.m_20242_(false);if(elapsed%24==0&&Targets81.distanceSq(luffy,target)<81){luffy.m_6674_(InteractionHand.MAIN_HAND);pose(luffy,elapsed%48==0?"punch_right":"punch_left");CombatHits19526.hit(luffy,luffy,target,25);}else if(elapsed%24==12)pose(luffy,"empty");}}cast.previous=now;if(elapsed%4==0&&cast.move!=31)sync(luffy,cast);}
/**
 * `restore` reapplies the saved values and removes every snapshot key. `finish` does nothing when
 * there is neither a cast nor a marker. Otherwise it restores state, clears the skill effect and
 * pose, and broadcasts the idle state.
 */
private static void restore(LuffyWanoCountryEntity luffy){CompoundTag data=luffy.getPersistentData();luffy.m_20242_(data.m_128471_("G5SceneGravity19822"));attribute(luffy,JoyboyRegistry.SIZE.get(),data.m_128459_("G5SceneSize19822"));attribute(luffy,JoyboyRegistry.GIANT_MOVE.get(),data.m_128459_("G5SceneMove19822"));data.m_128473_(RESTORE);data.m_128473_("G5SceneGravity19822");data.m_128473_("G5SceneSize19822");data.m_128473_("G5SceneMove19822");luffy.f_19789_=0;luffy.m_6210_();}public static void finish(LuffyWanoCountryEntity luffy){Cast cast=ACTIVE.remove(luffy);if(cast==null&&!luffy.getPersistentData().m_128441_(RESTORE))return;restore(luffy);luffy.m_21195_(MinepieceModMobEffects.SKILL.get());luffy.getPersistentData().m_128347_("skill",0);pose(luffy,"empty");sync(luffy,null);}
/**
 * Multiplies damage by 1.25 (20 becomes 25) when the source is an eligible entity in giant mode.
 * Hits from `CombatHits19526`'s own sources are excluded.
 */
@SubscribeEvent public static void damage(LivingHurtEvent event){if(event.getSource().m_7639_()instanceof LivingEntity living&&eligible(living)&&value(living,JoyboyRegistry.GIANT_MOVE.get(),0)==2&&!CombatHits19526.ours(event.getSource()))event.setAmount(event.getAmount()*1.25F);}
/**
 * Casts end on disabled AI, death, or leaving a server level. Server stop clears the static map. A
 * player who starts tracking mid-cast receives the current state directly.
 */
@SubscribeEvent public static void disabled(LivingEvent.LivingTickEvent event){if(event.getEntity()instanceof LuffyWanoCountryEntity luffy&&luffy.m_9236_()instanceof ServerLevel&&luffy.m_21525_())finish(luffy);}@SubscribeEvent public static void death(LivingDeathEvent event){if(event.getEntity()instanceof LuffyWanoCountryEntity luffy)finish(luffy);}@SubscribeEvent public static void leave(EntityLeaveLevelEvent event){if(!event.getLevel().f_46443_&&event.getEntity()instanceof LuffyWanoCountryEntity luffy)finish(luffy);}@SubscribeEvent public static void stop(ServerStoppedEvent event){ACTIVE.clear();}@SubscribeEvent public static void tracking(PlayerEvent.StartTracking event){if(event.getEntity()instanceof ServerPlayer player&&event.getTarget()instanceof LuffyWanoCountryEntity luffy&&ACTIVE.containsKey(luffy))Gear5Network19538.to(player,state(luffy,ACTIVE.get(luffy)));}
/**
 * When a non-avatar flaming entity joins a server level, up to 12 live eligible Luffies within 128
 * blocks check their current target. Those aimed at a flaming entity, or at one whose registry
 * path contains "kaido", switch to the newcomer if it counts as an enemy.
 */
@SubscribeEvent public static void transformed(EntityJoinLevelEvent event){if(!(event.getLevel()instanceof ServerLevel level)||!flaming(event.getEntity())||SpawnControl19521.avatar(event.getEntity()))return;LivingEntity entity=(LivingEntity)event.getEntity();ArrayList<LuffyWanoCountryEntity> luffies=new ArrayList<>();level.m_260826_(EntityTypeTest.m_156916_(LuffyWanoCountryEntity.class),entity.m_20191_().m_82400_(128),candidate->eligible(candidate)&&candidate.m_6084_(),luffies,12);for(LuffyWanoCountryEntity luffy:luffies){LivingEntity old=luffy.m_5448_();if(old!=null&&(flaming(old)||EntityType.m_20613_(old.m_6095_()).m_135815_().toLowerCase(Locale.ROOT).contains("kaido"))&&enemy(luffy,entity))luffy.m_6710_(entity);}}private GearFive81(){}
}
