/*
 * Runs one of six timed area attacks (moves 1 to 6) as a standalone entity, chosen when it starts
 * and driven by its server tick until its duration ends or its owner stops qualifying. start
 * records the owner, target and geometry, and reserve or the first tick adds the construct to a
 * per-level registry that caps how many may exist and allows one per owner. Each move computes
 * positions from the tick count through AbyssScene19536 and AbyssMoves19536, then damages enemies
 * through hit, which caps damage per victim. Clients get the fixed setup through spawn data and
 * the changing beam end, grabs and ship goals through synced entity data.
 */
package com.obtevan.demoniclegends.abyss19536;

import com.obtevan.demoniclegends.combat19538.CombatAim19538;
import com.obtevan.demoniclegends.combat19538.InstantBlast19538;
import com.obtevan.demoniclegends.cthulhu19518.CthulhuController19518;
import com.obtevan.demoniclegends.performance.TerrainQueue;
import com.obtevan.demoniclegends.update19546.AbyssTarget19546;
import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityCleanup151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

public final class AbyssConstruct19536 extends Entity implements IEntityAdditionalSpawnData, AbilityActor151 {
    /**
     * Beam end, kept as an offset from origin; beamEnd adds it back to origin.
     */
    private static final EntityDataAccessor<Float> BX=SynchedEntityData.m_135353_(AbyssConstruct19536.class,EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> BY=SynchedEntityData.m_135353_(AbyssConstruct19536.class,EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> BZ=SynchedEntityData.m_135353_(AbyssConstruct19536.class,EntityDataSerializers.f_135029_);
    /**
     * Filled by publishGrabs with a Count and one GrabN entry per grabbed victim.
     */
    private static final EntityDataAccessor<CompoundTag> GRABS=SynchedEntityData.m_135353_(AbyssConstruct19536.class,EntityDataSerializers.f_135042_);
    /**
     * Rewritten by armada every fourth tick with ShipN entries holding X, Y and Z; shipGoal reads
     * it on the client.
     */
    private static final EntityDataAccessor<CompoundTag> SHIPS=SynchedEntityData.m_135353_(AbyssConstruct19536.class,EntityDataSerializers.f_135042_);
    /**
     * Live constructs per level, which backs the count limit and the one-per-owner rule; removal
     * hooks and clear take entries out again.
     */
    private static final Map<ServerLevel,Set<AbyssConstruct19536>> LIVE=new WeakHashMap<>();
    private UUID 
    ownerId,
    targetId;
    /**
     * move is the selected move id, duration its length in ticks, and born the level game time
     * when start ran, so age counts ticks from start.
     */
    private int ownerEntity,move,duration;
    private long born;
    /**
     * beam is the current unit direction of move 5, turned a limited amount toward its target each
     * tick.
     */
    private Vec3 origin=Vec3.f_82478_,aim=Vec3.f_82478_,beam=Vec3.f_82478_;
    /**
     * recovered marks a construct loaded from save, registered marks membership in LIVE, and giant
     * records whether the owner's controller was active at start.
     */
    private boolean recovered, registered, giant;
    /**
     * Total damage dealt to each victim; hit stops all new hits once it holds more than 128
     * victims.
     */
    private final Map<UUID,Float> damage=new HashMap<>();
    /**
     * Ship hits per victim in move 3, capped at two.
     */
    private final Map<UUID,Integer> shipHits=new HashMap<>();
    /**
     * Annotation plus victim UUID keys, so each named strike lands on a victim at most once.
     */
    private final Set<String> contacts=new HashSet<>();
    /**
     * Indices of one-time effects already fired, shared across moves by index.
     */
    private final Set<Integer> events=new HashSet<>();
    /**
     * Parallel to grabStarts: entry i is the victim's UUID and grabStarts entry i is where it
     * stood when grabbed.
     */
    private final List<UUID> grabbed=new ArrayList<>();
    private final List<Vec3> grabStarts=new ArrayList<>();
    /**
     * Per-ship landing goal and tracked target for the three ships of move 3.
     */
    private final Vec3[] shipGoals=new Vec3[3];
    private final UUID[] shipTargets=new UUID[3];
    /**
     * Ability health synced to clients; HP starts at -1 and MAX at 0 until newera$set151 stores
     * real values.
     */
    private static final EntityDataAccessor<Float> HP=SynchedEntityData.m_135353_(AbyssConstruct19536.class,EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> MAX=SynchedEntityData.m_135353_(AbyssConstruct19536.class,EntityDataSerializers.f_135029_);

    public AbyssConstruct19536(EntityType<AbyssConstruct19536>type,Level level){super(type,level);m_20242_(true);}
    /**
     * Side-effect-free check: true when the level holds fewer than MAX_CONSTRUCTS and none of them
     * belongs to this owner. A level with no set counts as empty.
     */
    public static boolean room(ServerLevel level,LivingEntity owner){Set<AbyssConstruct19536>live=LIVE.getOrDefault(level,Set.of());return live.size()<AbyssRegistry19536.MAX_CONSTRUCTS.get()&&live.stream().noneMatch(entity->owner.m_20148_().equals(entity.ownerId));}
    /**
     * Same test as room, but it adds this construct and sets registered. It reads ownerId, so
     * start must run first. It returns false off the server.
     */
    public boolean reserve(){if(!(m_9236_()instanceof ServerLevel level))return false;Set<AbyssConstruct19536>live=LIVE.computeIfAbsent(level,key->new HashSet<>());if(live.size()>=AbyssRegistry19536.MAX_CONSTRUCTS.get()||live.stream().anyMatch(entity->ownerId.equals(entity.ownerId)))return false;live.add(this);registered=true;return true;}
    /**
     * Ship goals all begin at center. For move 3 on the server, every ship first targets the main
     * target, then up to two other nearby enemies, found without a line-of-sight test, take ships
     * 1 and 2 in order (index 1 goes to ship 1, index 2 to ship 2, then the loop breaks). Ship 0
     * keeps the main target. The initial beam points from the muzzle to one block above center.
     */
    public void start(LivingEntity owner,LivingEntity target,int selected,Vec3 center){ownerId=owner.m_20148_();ownerEntity=owner.m_19879_();targetId=target==null?null:target.m_20148_();move=selected;duration=AbyssMoves19536.get(selected).duration();born=m_9236_().m_46467_();origin=owner.m_20182_();aim=center;giant=CthulhuController19518.active(owner);beam=AbyssScene19536.direction(AbyssScene19536.muzzle(origin,giant),aim.m_82520_(0,1,0));m_146884_(center);for(int i=0;i<3;i++)shipGoals[i]=center;if(selected==3&&m_9236_()instanceof ServerLevel level){for(int i=0;i<3;i++)shipTargets[i]=targetId;List<LivingEntity>nearby=victims(level,owner,center,24,16,false);int index=0;for(LivingEntity entity:nearby){if(target!=null&&entity==target)continue;index++;int ship=index%3;shipGoals[ship]=entity.m_20182_();shipTargets[ship]=entity.m_20148_();if(index>=2)break;}}getPersistentData().m_128359_("OWNER_UUID",owner.m_20149_());getPersistentData().m_128379_("attack",true);getPersistentData().m_128347_("projectile_type",1);}
    /**
     * On the client, shipGoal prefers the synced SHIPS entry. Otherwise it uses the local array,
     * falling back to aim for an unset slot.
     */
    public int move(){return move;} public Vec3 origin(){return origin;} public Vec3 aim(){return aim;} public Vec3 shipGoal(int index){CompoundTag tag=f_19804_.m_135370_(SHIPS);if(m_9236_().f_46443_&&tag.m_128441_("Ship"+index)){CompoundTag item=tag.m_128469_("Ship"+index);return new Vec3(item.m_128459_("X"),item.m_128459_("Y"),item.m_128459_("Z"));}return shipGoals[index]==null?aim:shipGoals[index];} public UUID ownerId(){return ownerId;} public int ownerEntity(){return ownerEntity;} public boolean giant(){return giant;} public double age(float partialTick){return m_9236_().m_46467_()-born+partialTick;}
    /**
     * Registers synced defaults: a beam offset of (0,0,1), empty grab and ship tags, HP -1 and MAX
     * 0.
     */
    public Vec3 beamEnd(){return origin.m_82520_(f_19804_.m_135370_(BX),f_19804_.m_135370_(BY),f_19804_.m_135370_(BZ));} public CompoundTag grabs(){return f_19804_.m_135370_(GRABS);} @Override protected void m_8097_(){f_19804_.m_135372_(BX,0f);f_19804_.m_135372_(BY,0f);f_19804_.m_135372_(BZ,1f);f_19804_.m_135372_(GRABS,new CompoundTag());f_19804_.m_135372_(SHIPS,new CompoundTag());f_19804_.m_135372_(HP,-1f);f_19804_.m_135372_(MAX,0f);}
    /**
     * The spawn packet comes from NetworkHooks, which carries writeSpawnData to clients. The
     * culling box spans origin to aim widened by 40, 90 and 40 blocks, and rendering is allowed
     * within 256 blocks.
     */
    @Override public Packet<ClientGamePacketListener>m_5654_(){return NetworkHooks.getEntitySpawningPacket(this);} @Override public boolean m_6060_(){return false;} @Override public AABB m_6921_(){return new AABB(origin,aim).m_82377_(40,90,40);} @Override public boolean m_6783_(double distance){return distance<256*256;}

    /**
     * Clients stop after the shared ability tick. On the server, the steps below discard the
     * construct when its owner or target stops qualifying.
     */
    @Override public void m_8119_(){
        if(!AbilityHealth151.tick(this))return;
        super.m_8119_();
        // A construct restored from save is discarded here, because its owner and timing state are
        // not kept.
        if(!(m_9236_()instanceof ServerLevel level)){return;}if(recovered){m_146870_();return;}
        // A construct that never called reserve registers here. It is discarded when the level is
        // already full, and this path does not check for duplicate owners.
        if(!registered){Set<AbyssConstruct19536>live=LIVE.computeIfAbsent(level,key->new HashSet<>());if(live.size()>=AbyssRegistry19536.MAX_CONSTRUCTS.get()){m_146870_();return;}live.add(this);registered=true;}
        // Discards when the owner is missing or dead, age falls outside 0 to duration-1, the owner
        // is blocked, or the owner's controller is no longer active.
        int tick=(int)age(0);Entity entity=ownerId==null?null:level.m_8791_(ownerId);if(!(entity instanceof LivingEntity owner)||!owner.m_6084_()||tick<0||tick>=duration||AbyssCombat19536.blocked(owner)||!CthulhuController19518.active(owner)){m_146870_();return;}
        LivingEntity tracked=targetId!=null&&level.m_8791_(targetId)instanceof LivingEntity candidate?candidate:null;
        if(targetId!=null&&!AbyssTarget19546.valid(owner,tracked,move())){m_146870_();return;}
        // 9216 is 96 squared, so a tracked target more than 96 blocks from origin ends the move.
        if(tracked!=null&&origin.m_82557_(tracked.m_20182_())>9216){m_146870_();return;}
        if(tick==10&&(move==1||move==2||move==4))sound(owner.m_20182_(),"entity.ender_dragon.growl",1.7f,.55f);
        switch(move){
            case 1->onslaught(level,owner,tick);
            case 2->cataclysm(level,owner,tick);
            case 3->armada(level,owner,tick);
            case 4->embrace(level,owner,tick);
            case 5->beam(level,owner,tracked,tick);
            case 6->gatling(level,owner,tick);
            default->m_146870_();
        }
    }

    /**
     * Each of six slams is live for seven ticks, start through start+6. The annotation slam+index
     * lets each slam hit a victim once, within a 100 total per victim across slams.
     */
    private void onslaught(ServerLevel level,LivingEntity owner,int tick){
        for(int index=0;index<6;index++){
            int start=AbyssMoves19536.slam(index);
            if(tick<start||tick>start+6)continue;
            Vec3 point=AbyssScene19536.slamTip(aim,index,start);
            for(LivingEntity victim:victims(level,owner,point,9,16,true))hit(owner,victim,AbyssMoves19536.slamDamage(index),"slam"+index,100f);
            // events.add returns true only the first time, so the sound and terrain fire once per
            // slam. Slams 0 to 3 make small craters, slam 5 makes the large horizontal blast at
            // aim, and slam 4 only plays sound.
            if(events.add(index)){sound(point,"entity.generic.explode",index>=4?2.4f:1.2f,0.65f);if(index<4)terrain(owner,point,4,false);else if(index==5){terrain(owner,aim,11,true);level.m_8767_(ParticleTypes.f_123812_,aim.f_82479_,aim.f_82480_+1,aim.f_82481_,3,5,1,5,0);}}
        }
    }

    /**
     * Twenty shots, each firing only on the exact tick equal to its impact time. Each does 10
     * damage, with 200 in total per victim.
     */
    private void gatling(ServerLevel level,LivingEntity owner,int tick){
        for(int index=0;index<20;index++){
            int impact=AbyssScene19536.gatlingImpact(index);
            if(tick!=impact)continue;
            Vec3 point=AbyssScene19536.gatlingTip(aim,index,impact);
            for(LivingEntity victim:victims(level,owner,point,8,16,true))hit(owner,victim,10,"gatling"+index,200);
            sound(point,"entity.player.attack.strong",1f,.65f);
            // Shots 4, 9, 14 and 19 also crater the ground.
            if(index%5==4)terrain(owner,point,3,false);
        }
    }

    private void cataclysm(ServerLevel level,LivingEntity owner,int tick){
        // Active from tick 40 through 92. flat is the horizontal direction of travel.
        if(tick<40||tick>92)return;Vec3 path=AbyssScene19536.wave(origin,aim,Math.max(40,tick-2)),wave=AbyssScene19536.wave(origin,aim,tick),flat=AbyssScene19536.flat(origin,aim);
        // Every even tick, the victim's offset from the wave is split into a sideways part (cross
        // product with flat) and a forward part (dot product). For example, with flat (1,0,0) and
        // offset (3,2,5), side is 5 and front is 3, which is inside the 10 by 4 by 9 slab. The
        // single "wave" annotation means each victim is hit once by the whole wave.
        if(tick%2==0)for(LivingEntity victim:victims(level,owner,wave,12,16,true)){Vec3 local=victim.m_20182_().m_82546_(wave);double side=Math.abs(local.f_82479_*-flat.f_82481_+local.f_82481_*flat.f_82479_),front=Math.abs(local.f_82479_*flat.f_82479_+local.f_82481_*flat.f_82481_);if(side<=10&&front<=4&&Math.abs(local.f_82480_)<=9&&hit(owner,victim,85,"wave",85)){victim.m_20256_(flat.m_82490_(1.4).m_82520_(0,.7,0));victim.f_19812_=true;}}
        if(tick%10==0){terrain(owner,wave,5,false);sound(wave,"block.stone.break",1.4f,.6f);}
    }

    private void embrace(ServerLevel level,LivingEntity owner,int tick){
        // Grabs happen once in ticks 38 to 44, with events entry 0 as the guard. Up to eight
        // visible enemies within 25 blocks are taken, but only those AbyssTraps19536.hold accepts,
        // and the result is then published to clients.
        if(tick>=38&&tick<=44&&grabbed.isEmpty()&&!events.contains(0)){List<LivingEntity>near=victims(level,owner,aim,25,8,true);if(!near.isEmpty()){events.add(0);for(LivingEntity victim:near)if(AbyssTraps19536.hold(this,victim)){grabbed.add(victim.m_20148_());grabStarts.add(victim.m_20182_());}publishGrabs(level);}}
        // Victims that are not loaded are skipped; dead ones and ones no longer enemies are
        // released. From 44 to 115 they are dragged along the grapple path. In 116 to 120, a
        // still-held victim is slammed down and released, so the held check stops a repeat on
        // later ticks.
        double length=giant?80:2.45;for(int index=0;index<grabbed.size();index++){if(!(level.m_8791_(grabbed.get(index))instanceof LivingEntity victim)){continue;}if(!victim.m_6084_()||!AbyssCombat19536.enemy(owner,victim)){AbyssTraps19536.release(victim);continue;}Vec3 start=grabStarts.get(index);if(tick>=44&&tick<116){	AbyssTraps19536.move(this,victim,AbyssScene19536.grapple(start,owner.m_20182_(),length,index,tick));	} if(tick>=116&&tick<=120&&AbyssTraps19536.held(this,victim)){Vec3 landing=loadedLanding(level,AbyssScene19536.grabSlam(start,index));victim.m_6021_(landing.f_82479_,landing.f_82480_,landing.f_82481_);hit(owner,victim,90,"embrace",90);AbyssTraps19536.release(victim);victim.m_20256_(AbyssScene19536.flat(aim,landing).m_82490_(.7).m_82520_(0,.15,0));terrain(owner,landing,4,false);sound(landing,"entity.generic.explode",1.4f,.6f);}}
    }
    /**
     * loadedLanding scans from four blocks above the point to six below for a non-air block with
     * air on top. It returns half a block above that floor's centre, so a floor at y 63 under air
     * gives y 64.5. It returns the point unchanged on an unloaded block or when no floor is found.
     */
    private void publishGrabs(ServerLevel level){CompoundTag tag=new CompoundTag();tag.m_128405_("Count",grabbed.size());for(int index=0;index<grabbed.size();index++){Vec3 point=grabStarts.get(index);CompoundTag item=new CompoundTag();item.m_128347_("X",point.f_82479_);item.m_128347_("Y",point.f_82480_);item.m_128347_("Z",point.f_82481_);if(level.m_8791_(grabbed.get(index))instanceof LivingEntity victim)item.m_128405_("Entity",victim.m_19879_());tag.m_128365_("Grab"+index,item);}f_19804_.m_135381_(GRABS,tag);} private static Vec3 loadedLanding(ServerLevel level,Vec3 point){BlockPos start=BlockPos.m_274446_(point);for(int offset=4;offset>=-6;offset--){BlockPos floor=start.m_7918_(0,offset,0);if(!level.m_46805_(floor))return point;if(!level.m_8055_(floor).m_60795_()&&level.m_8055_(floor.m_7494_()).m_60795_())return floor.m_252807_().m_82520_(0,1,0);}return point;}

    /**
     * Charges until tick 40 and stops at 140. Range is 32 two-block steps, or 64 for giant, so 64
     * or 128 blocks, cut short at the first unloaded sample and then at the first block the ray
     * clip hits.
     */
    private void beam(ServerLevel level,LivingEntity owner,LivingEntity eye,int tick){Vec3 eyePos=AbyssScene19536.muzzle(owner.m_20182_(),giant);if(tick<40){if(tick==20)sound(eyePos,"entity.guardian.attack",1.8f,.55f);return;}if(tick>=140)return;Vec3 desired=AbyssScene19536.direction(eyePos,eye==null?aim.m_82520_(0,1,0):eye.m_20182_().m_82520_(0,Math.min(4,eye.m_20206_()*.5),0));beam=AbyssScene19536.turn(beam,desired,2.25);Vec3 end=eyePos.m_82549_(beam.m_82490_((giant?64:32)*2));for(int step=1;step<=(giant?64:32);step++){Vec3 point=eyePos.m_82549_(beam.m_82490_(step*2));if(!level.m_46805_(BlockPos.m_274446_(point))){end=eyePos.m_82549_(beam.m_82490_((step-1)*2));break;}}
        BlockHitResult block=level.m_45547_(new ClipContext(eyePos,end,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,owner));if(block.m_6662_()!=HitResult.Type.MISS)end=block.m_82450_();
        // Syncs the end offset on tick 40 and every third tick, and turns the owner to match the
        // beam: yaw is atan2(-x, z) and pitch is -asin(y). A beam of (-1,0,0) gives yaw 90 and
        // pitch 0.
        if(tick%3==1||tick==40){f_19804_.m_135381_(BX,(float)(end.f_82479_-origin.f_82479_));f_19804_.m_135381_(BY,(float)(end.f_82480_-origin.f_82480_));f_19804_.m_135381_(BZ,(float)(end.f_82481_-origin.f_82481_));owner.m_5618_((float)Math.toDegrees(Math.atan2(-beam.f_82479_,beam.f_82481_)));owner.m_146926_((float)-Math.toDegrees(Math.asin(beam.f_82480_)));}
        // The annotation changes every ten ticks, so a victim takes at most one 15-damage pulse
        // per ten-tick bucket, within 150 in total.
        if(AbyssMoves19536.beamPulse(tick)){for(LivingEntity victim:lineVictims(level,owner,eyePos,end))if(hit(owner,victim,15,"beam"+((tick-40)/10),150)){victim.m_20256_(victim.m_20184_().m_82549_(beam.m_82490_(.55)));victim.f_19812_=true;}Vec3 slam=groundIntersection(eyePos,end);if(slam!=null)terrain(owner,slam,4,false);if(tick==40||tick==80||tick==120)sound(eyePos,"entity.warden.sonic_boom",2f,.6f);}
    }

    /**
     * Returns the end unchanged when it is no more than 0.1 below the eye. Otherwise it
     * interpolates between eye and end by a clamped ratio.
     */
    public static Vec3 groundIntersection(Vec3 eye,Vec3 beamEnd){if(beamEnd.f_82480_>eye.f_82480_-.1)return beamEnd;double distance=AbyssScene19536.clamp((eye.f_82480_-Math.min(eye.f_82480_,beamEnd.f_82480_))/(eye.f_82480_-beamEnd.f_82480_));return AbyssScene19536.lerp(eye,beamEnd,distance);}
    /**
     * Keeps up to 16 enemies whose box centre lies within 9 plus half their width (the extra at
     * most 8) of the segment. A 2-wide mob therefore counts within 10 blocks. It returns an empty
     * list when AbyssWork19536 refuses the query.
     */
    private List<LivingEntity>lineVictims(ServerLevel level,LivingEntity owner,Vec3 start,Vec3 end){if(!AbyssWork19536.query(level))return List.of();List<LivingEntity>list=new ArrayList<>();level.m_260826_(EntityTypeTest.m_156916_(LivingEntity.class),new AABB(start,end).m_82400_(12),entity->AbyssCombat19536.enemy(owner,entity)&&AbyssScene19536.segmentDistanceSq(entity.m_20191_().m_82399_(),start,end)<=Math.pow(9+Math.min(8,entity.m_20205_()*.5),2),list,16);return list;}
    /**
     * Distance is measured from center to the entity's box. visible adds an owner line-of-sight
     * test, and limit caps the result.
     */
    private static List<LivingEntity>victims(ServerLevel level,LivingEntity owner,Vec3 center,double radius,int limit,boolean visible){if(!AbyssWork19536.query(level))return List.of();List<LivingEntity>list=new ArrayList<>();level.m_260826_(EntityTypeTest.m_156916_(LivingEntity.class),new AABB(center,center).m_82400_(radius),entity->AbyssCombat19536.enemy(owner,entity)&&CombatAim19538.distanceSq(entity.m_20191_(),center)<=radius*radius&&(!visible||owner.m_142582_(entity)),list,limit);return list;}
    /**
     * AbyssMoves19536.allowance trims the amount against the victim's running total and limit. The
     * contact and total are recorded before AbyssCombat19536.hit runs, so they count even when
     * that hit returns false.
     */
    private boolean hit(LivingEntity owner,LivingEntity victim,float amount,String annotation,float limit){if(damage.size()>128)return false;String contact=annotation+victim.m_20149_();if(contacts.contains(contact))return false;float allowed=AbyssMoves19536.allowance(damage.getOrDefault(victim.m_20148_(),0f),amount,limit);if(allowed<=0)return false;contacts.add(contact);damage.merge(victim.m_20148_(),allowed,Float::sum);return AbyssCombat19536.hit(owner,this,victim,allowed);}
    /**
     * Needs the TERRAIN setting and AbyssWork19536 budget. A horizontal blast uses power min(6,
     * 0.6 r), so radius 11 gives 6.
     */
    private void terrain(LivingEntity owner,Vec3 point,double radius,boolean horizontalBlast){if(!AbyssRegistry19536.TERRAIN.get()||!(m_9236_()instanceof ServerLevel level)||!AbyssWork19536.terrain(level))return;if(horizontalBlast)TerrainQueue.blast(level,owner,point,(float)Math.min(6,radius*.6),(float)radius);else TerrainQueue.crater(level,owner,point,radius,3,12,true,"abyss19536");}
    private void sound(Vec3 point,String name,float volume,float pitch){if(m_9236_()instanceof ServerLevel level)level.m_5594_(null,BlockPos.m_274446_(point),BuiltInRegistries.f_256894_.m_7745_(new ResourceLocation("minecraft",name)),SoundSource.HOSTILE,volume,pitch);}
    /**
     * Releases only grabbed victims that this construct still holds.
     */
    private void release(){if(m_9236_()instanceof ServerLevel level)for(UUID id:grabbed)if(level.m_8791_(id)instanceof LivingEntity victim&&AbyssTraps19536.held(this,victim))AbyssTraps19536.release(victim);}
    public static void releaseOwner(LivingEntity owner){if(owner.m_9236_()instanceof ServerLevel level)for(AbyssConstruct19536 construct:LIVE.getOrDefault(level,Set.of()))if(owner.m_20148_().equals(construct.ownerId))construct.release();}
    /**
     * The level's set is removed before the discards, so the removal hooks find no set to edit
     * while the copy is walked.
     */
    public static void clear(Object levelObject){Set<AbyssConstruct19536>live=LIVE.remove(levelObject);if(live!=null)for(AbyssConstruct19536 construct:List.copyOf(live)){construct.release();construct.m_146870_();}}
    /**
     * Releases grabs, leaves the registry and tells the combat code the owner's construct has
     * finished.
     */
    @Override public void m_142687_(Entity.RemovalReason reason){release();if(m_9236_()instanceof ServerLevel level){Set<AbyssConstruct19536>live=LIVE.get(level);if(live!=null)live.remove(this);if(ownerId!=null&&level.m_8791_(ownerId)instanceof LivingEntity owner)AbyssCombat19536.finished(owner,this);}super.m_142687_(reason);}
    /**
     * Here finished is reported only when this call actually took the construct out of the set.
     */
    @Override public void onRemovedFromWorld(){if(m_9236_()instanceof ServerLevel level){release();Set<AbyssConstruct19536>live=LIVE.get(level);if(live!=null&&live.remove(this)&&ownerId!=null&&level.m_8791_(ownerId)instanceof LivingEntity owner)AbyssCombat19536.finished(owner,this);}super.onRemovedFromWorld();}
    /**
     * Field order must match readSpawnData exactly. A null owner id is replaced so the UUID write
     * always has a value.
     */
    @Override public void writeSpawnData(FriendlyByteBuf buffer){buffer.m_130077_(ownerId==null?new UUID(0,0):ownerId);buffer.writeInt(ownerEntity);buffer.writeInt(move);buffer.writeInt(duration);buffer.writeLong(born);buffer.writeBoolean(giant);for(Vec3 point:new Vec3[]{origin,aim,shipGoal(0),shipGoal(1),shipGoal(2)}){buffer.writeDouble(point.f_82479_);buffer.writeDouble(point.f_82480_);buffer.writeDouble(point.f_82481_);}}
    @Override public void readSpawnData(FriendlyByteBuf buffer){ownerId=buffer.m_130259_();ownerEntity=buffer.readInt();move=buffer.readInt();duration=buffer.readInt();born=buffer.readLong();giant=buffer.readBoolean();origin=new Vec3(buffer.readDouble(),buffer.readDouble(),buffer.readDouble());aim=new Vec3(buffer.readDouble(),buffer.readDouble(),buffer.readDouble());for(int i=0;i<3;i++)shipGoals[i]=new Vec3(buffer.readDouble(),buffer.readDouble(),buffer.readDouble());}
    // A construct loaded from disk is discarded on its next server tick.
    @Override protected void m_7378_(CompoundTag tag){recovered=true;AbilityHealth151.load(this,tag);} @Override protected void m_7380_(CompoundTag tag){tag.m_128379_("ExpiredOnLoad19536",true);AbilityHealth151.save(this,tag);}
    /**
     * Every fourth tick, ship goals are updated and published. Until six ticks before its impact,
     * a ship with a live enemy target within 80 blocks of origin steps at most 4 blocks toward it.
     * For example, a target 10 blocks away scales the step by 0.4. Until impact, the goal is kept
     * snapped to loaded ground, and after impact it is frozen.
     */
    private void armada(ServerLevel level,LivingEntity owner,int tick){
        if(tick%4==0){CompoundTag ships=new CompoundTag();for(int index=0;index<3;index++){int slam=AbyssMoves19536.shipImpact(index);
        if(tick<slam-6&&shipTargets[index]!=null&&level.m_8791_(shipTargets[index])instanceof LivingEntity target&&AbyssCombat19536.enemy(owner,target)&&origin.m_82557_(target.m_20182_())<80*80){
        Vec3 delta=target.m_20182_().m_82546_(shipGoals[index]);double distance=delta.m_82553_();shipGoals[index]=loadedLanding(level,shipGoals[index].m_82549_(delta.m_82490_(distance>4?4/distance:1)));
        }
        else if(tick<slam)shipGoals[index]=loadedLanding(level,shipGoals[index]);
        Vec3 goal=shipGoals[index];CompoundTag item=new CompoundTag();item.m_128347_("X",goal.f_82479_);item.m_128347_("Y",goal.f_82480_);item.m_128347_("Z",goal.f_82481_);ships.m_128365_("Ship"+index,item);}
        f_19804_.m_135381_(SHIPS,ships);}
        // Ship i is active from tick 10+4i until 20 ticks after its impact. Its position now and
        // three ticks earlier form a swept segment, raised four blocks.
        for(int index=0;index<3;index++){int slam=AbyssMoves19536.shipImpact(index),end=slam+20;if(tick<10+index*4||tick>end)continue;Vec3 ship=AbyssScene19536.ship(origin,shipGoal(index),index,tick),old=AbyssScene19536.ship(origin,shipGoal(index),index,Math.max(0,tick-3));
        // Hits land every third tick and on the impact and end ticks. A victim must lie within 13
        // of the swept segment and have fewer than two ship hits, and each ship can hit a given
        // victim once.
        if(tick%3==0||tick==slam||tick==end)for(LivingEntity victim:victims(level,owner,ship.m_82520_(0,4,0),15,16,false))
        if(shipHits.getOrDefault(victim.m_20148_(),0)<2&&!(AbyssScene19536.segmentDistanceSq(victim.m_20191_().m_82399_(),old.m_82520_(0,4,0),ship.m_82520_(0,4,0))>13*13)&&hit(owner,victim,100,"ship"+index,200)){shipHits.merge(victim.m_20148_(),1,Integer::sum);victim.m_20256_(AbyssScene19536.flat(origin,ship).m_82490_(1.2).m_82520_(0,.5,0));victim.f_19812_=true;}
        // events keeps the final blast and sounds to one per ship.
        if(tick==end&&events.add(index)){InstantBlast19538.blast(owner,shipGoal(index),6,10);sound(ship,"entity.generic.explode",2f,.6f);sound(ship,"block.wood.break",2f,.6f);}}
    }

    /**
     * Ability health is stored in the synced HP and MAX values, the variant is the move id, and
     * damage and picking go through AbilityHealth151.
     */
    @Override public float newera$hp151(){return f_19804_.m_135370_(HP);}@Override public float newera$max151(){return f_19804_.m_135370_(MAX);}@Override public void newera$set151(float hp,float max){f_19804_.m_135381_(HP,hp);f_19804_.m_135381_(MAX,max);}@Override public Entity newera$owner151(){return AbilityHealth151.resolve(this,ownerId());}@Override public int newera$variant151(){return move();}@Override public void newera$break151(){AbilityCleanup151.destroy(this);} @Override public boolean m_6469_(DamageSource s,float a){return AbilityHealth151.hurt(this,s,a);}@Override public boolean m_6087_(){return AbilityHealth151.pickable(this);} 
}
