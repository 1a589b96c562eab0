/*
 * Runs Gear 5 moves on the server, one active cast per player, held in CASTS and keyed by UUID.
 * cast checks the player's form, the per-move cooldown and the ability cost before it stores a
 * Cast. The per-player tick then advances that Cast each game tick: it re-aims, moves the player,
 * deals damage in timed windows and syncs state every two ticks. finish removes the Cast and
 * restores the player's gravity flag; logout, death and dimension change all route to it.
 * Persistent data holds the cooldown deadlines and a saved gravity flag, so gravity can be
 * restored when no Cast remains.
 */
package com.obtevan.demoniclegends.combat19538;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.expansion.CymbalDamage;
import com.obtevan.demoniclegends.expansion.ExpansionNetwork;
import com.obtevan.demoniclegends.expansion.ExpansionPolicy;
import com.obtevan.demoniclegends.gear419529.Gear4Controller19529;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.systems.NativeCooldown;
import com.obtevan.demoniclegends.update19841.Genie101;
import com.obtevan.demoniclegends.update19867.FormScene127;
import com.obtevan.demoniclegends.update19868.NikaEffects128;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Gear5Player19538 {
    /**
     * Per-cast state. start is the game time at cast, so age in tick is current time minus start.
     * hits maps each struck entity to the age of its last hit.
     */
    static final class Cast {
        final int move;
        final long start;
        final ServerLevel level;
        final Vec3 base;
        final boolean gravity;
        Vec3 aim;
        Vec3 previous;
        UUID target;
        int release = -1;
        final Map<UUID, Integer> hits = new HashMap<>();
        Cast(ServerPlayer p, int move) { this.move=move; start=p.m_9236_().m_46467_(); level=p.m_284548_(); base=p.m_20182_(); gravity=p.m_20068_();
            // Cursor range depends on the move: 96 for move 30, 12 for move 29 and 48 for the
            // rest. previous is seeded with the age-0 scene point so the first sweep has a start.
            CombatAim19538.Aim aimed=CombatAim19538.cursor(p, move==30?96:move==29?12:48, 5); aim=aimed.point(); target=aimed.target()==null?null:aimed.target().m_20148_(); previous=Gear5Scene19538.point(move,0,base,base,aim,0); }
    }
    /**
     * Lives only in memory and is emptied on server stop, while the related persistent-data tags
     * stay on the player.
     */
    private static final Map<UUID,Cast> CASTS=new HashMap<>();

    public static boolean running(Entity e){ return e!=null && CASTS.containsKey(e.m_20148_()); }

    /**
     * Returns false when the move has no scene length or the player lacks the fruit or form. Once
     * those pass it returns true, even if cooldown, a running cast or cost then blocks it.
     */
    public static boolean cast(ServerPlayer p, int g5){
        FormScene127.enter(p);
        if(Genie101.active(p)){ boolean result=Genie101.castInput(p); FormScene127.clear(); return result; }
        if(Gear5Scene19538.length(g5)==0){ FormScene127.clear(); return false; }
        if(!Gear4Controller19529.fruit(p)||!(StandaloneGears.five(p)||g5==22&&StandaloneGears.form(p)==2)){ FormScene127.clear(); return false; }
        CompoundTag data=p.getPersistentData(); long now=p.m_9236_().m_46467_();
        // The cooldown tag holds the earliest game tick at which this move may be cast again.
        if(running(p)||!Gear4Controller19529.canStart(p)||now<data.m_128454_("G5Ready19538_"+g5)||!NativeCooldown.ready(p)){ FormScene127.clear(); return true; }
        if(!FruitAbility.spend(p,Gear5Scene19538.cost(g5))){ FormScene127.clear(); return true; }
        Cast c=new Cast(p,g5); CASTS.put(p.m_20148_(),c);
        data.m_128356_("G5Ready19538_"+g5,now+Gear5Scene19538.cooldown(g5));
        // Saves the pre-cast no-gravity flag. The restore tag is only checked for presence in
        // tick, so gravity is put back even if the Cast is lost.
        data.m_128379_("G5Flight19538",c.gravity); data.m_128356_("G5Restore19538",now+Gear5Scene19538.length(g5)+20L);
        data.m_128347_("skill",0); p.m_21195_(MinepieceModMobEffects.SKILL.get());
        // Moves 26 and 30 lift the player, so gravity is turned off for the whole cast.
        if(g5==26||g5==30) p.m_20242_(true);
        Gear5Network19538.sync(p,state(p)); FormScene127.clear(); return true;
    }

    /**
     * Any false here ends the cast on the next tick.
     */
    private static boolean ready(ServerPlayer p){ return p.m_6084_()&&!p.m_5833_()&&!p.m_21023_(MinepieceModMobEffects.STUN.get())&&!SeaWeakness.blocked(p)&&!IcePrison.frozen(p)&&Possession.session(p)==null; }
    /**
     * With no cast it reports move 0 with zero vectors and release -1, which clients can read as
     * idle.
     */
    public static Gear5Network19538.State state(ServerPlayer p){ Cast c=CASTS.get(p.m_20148_()); return c==null?new Gear5Network19538.State(p.m_19879_(),0,0L,Vec3.f_82478_,Vec3.f_82478_,-1):new Gear5Network19538.State(p.m_19879_(),c.move,c.start,c.base,c.aim,c.release); }
    private static void sound(ServerPlayer p,String id,float v,float pitch){ SoundEvent s=ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minecraft",id)); if(s!=null) p.m_9236_().m_5594_(null,p.m_20183_(),s,SoundSource.PLAYERS,v,pitch); }
    /**
     * Collects up to the limit of enemies inside the segment's box, grown by the scaled radius.
     * age is measured on the cast's level clock.
     */
    private static void contact(ServerPlayer p,Cast c,Vec3 from,Vec3 to,double radius,float damage,int gap){ radius=NikaEffects128.radius(p,radius); List<LivingEntity> list=new ArrayList<>(); c.level.m_260826_(EntityTypeTest.m_156916_(LivingEntity.class),new AABB(from,to).m_82400_(radius),e->CombatAim19538.enemy(p,e),list,NikaEffects128.limit(p,32)); int age=(int)(c.level.m_46467_()-c.start);
        // gap is the minimum number of ticks between hits on one entity. The -10000 default lets
        // the first hit through, and 1000 means once per cast. A target must have its grown box
        // crossed by the segment or must contain to. Knockback is 0.45 along the segment plus 0.12
        // up; when from equals to the direction normalizes to zero, leaving only the lift.
        for(LivingEntity e:list){ if(age-c.hits.getOrDefault(e.m_20148_(),-10000)<gap||e.m_20191_().m_82400_(radius).m_82371_(from,to).isEmpty()&&!e.m_20191_().m_82400_(radius).m_82390_(to)) continue; if(CombatAim19538.hit(p,p,e,damage)){ c.hits.put(e.m_20148_(),age); Vec3 v=to.m_82546_(from).m_82541_(); e.m_20256_(e.m_20184_().m_82549_(v.m_82490_(0.45)).m_82520_(0,0.12,0)); e.f_19812_=true; } } }

    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event){ FormScene127.enter(event.player); if(event.phase!=TickEvent.Phase.END||!(event.player instanceof ServerPlayer p)){ FormScene127.clear(); return; }
        // No active cast: restore the gravity saved by a cast that never finished
        Cast c=CASTS.get(p.m_20148_()); if(c==null){ CompoundTag data=p.getPersistentData(); if(data.m_128441_("G5Restore19538")){ p.m_20242_(data.m_128471_("G5Flight19538")); data.m_128473_("G5Restore19538"); data.m_128473_("G5Flight19538"); } FormScene127.clear(); return; }
        // The cast ends if the clock ran backwards, twenty ticks after a move-29 release, at scene
        // length, when ready fails, on a level change or when the form is lost.
        int age=(int)(p.m_9236_().m_46467_()-c.start); if(age<0||c.move==29&&c.release>=0&&age>=c.release+20||age>=Gear5Scene19538.length(c.move)||!ready(p)||p.m_9236_()!=c.level||!(StandaloneGears.five(p)||c.move==22&&StandaloneGears.form(p)==2)){ finish(p); FormScene127.clear(); return; }
        // Every second tick the aim is refreshed while aiming is still open. A target the cursor
        // loses but that is still an enemy keeps the aim on its box center; otherwise the target
        // is dropped.
        if(age%2==0&&(c.move==24||c.move==29&&c.release<0||age<(c.move==30?64:(c.move==22?16:36)))){ CombatAim19538.Aim aimed=CombatAim19538.cursor(p,c.move==30?96:(c.move==29?12:48),5); if(aimed.target()!=null){ c.target=aimed.target().m_20148_(); c.aim=aimed.point(); } else if(c.target!=null&&c.level.m_8791_(c.target) instanceof LivingEntity e&&CombatAim19538.enemy(p,e)) c.aim=e.m_20191_().m_82399_(); else { c.target=null; c.aim=aimed.point(); } }
        // Move 29 releases when PRESS_Z is no longer held or at age 40, never before age 10, and
        // strikes six ticks later. For example, letting go at age 4 gives release 10, impact at 16
        // and an end at 30. Hits need line of sight within radius 7 and mark the target squashed
        // for 60 ticks.
        if(c.move==29){ if(c.release<0&&(!p.getPersistentData().m_128471_("PRESS_Z")||age>=40)){ c.release=Math.max(10,age); Gear5Network19538.sync(p,state(p)); } if(c.release>=0&&age==c.release+6){ List<LivingEntity> list=new ArrayList<>(); c.level.m_260826_(EntityTypeTest.m_156916_(LivingEntity.class),new AABB(c.aim,c.aim).m_82400_(NikaEffects128.radius(p,7)),e->CombatAim19538.enemy(p,e)&&CombatAim19538.distanceSq(e.m_20191_(),c.aim)<=NikaEffects128.squared(p,49),list,24); for(LivingEntity e:list) if(p.m_142582_(e)&&CymbalDamage.hit(p,e,ExpansionPolicy.cymbalDamage(c.release))){ e.getPersistentData().m_128356_("NewEraCymbalSquash178",c.level.m_46467_()); e.getPersistentData().m_128356_("NewEraCymbalSquashEnd178",c.level.m_46467_()+60L); ExpansionNetwork.sync(e); } sound(p,"entity.player.attack.knockback",2,0.65F); NikaEffects128.nativeBlast(p,c.aim,3,6); } }
        // Pins the player above base at the scene's rise, with zero velocity and fall distance
        // reset, so the airborne phase builds no fall damage.
        if(c.move==26||c.move==30){ double rise=Gear5Scene19538.jump(c.move,age); CombatAim19538.travel(p,new Vec3(c.base.f_82479_,c.base.f_82480_+rise,c.base.f_82481_),2); p.m_20242_(true); p.m_20256_(Vec3.f_82478_); p.f_19789_=0; }
        // Each sweep runs from last tick's point to this tick's, so the fist's whole path is
        // covered. Move 26 sweeps at ages 36 to 49 and bursts with radius 10 at 50. Move 30 sweeps
        // with radius 30 at ages 64 to 91 and bursts with radius 42 at 92, matching the descent
        // timings in the scene class.
        Vec3 pos=Gear5Scene19538.point(c.move,age,p.m_20182_(),c.base,c.aim,0); if(c.move==21&&age==8) sound(p,"entity.player.attack.strong",1,0.75F); if(c.move==21&&age>=8&&age<=17) contact(p,c,c.previous,pos,2.5,32,1000); if(c.move==22&&age>=16&&age<=44){ Vec3 offset=c.aim.m_82546_(p.m_20182_()).m_82542_(1,0,1); if(offset.m_82553_()>1.5&&p.m_20182_().m_82557_(c.base)<1600) CombatAim19538.travel(p,p.m_20182_().m_82549_(offset.m_82541_().m_82490_(0.95)),1); contact(p,c,p.m_20182_(),pos,4,65,1000); if(age%6==0) sound(p,"entity.player.attack.strong",1,0.7F); } if(c.move==24&&age>=12&&age<68&&age%4==0){ contact(p,c,Gear5Scene19538.hand(p.m_20182_(),c.aim,-1),c.aim,4,12,4); sound(p,"entity.player.attack.strong",0.7F,1.2F); } if(c.move==26&&age==36) sound(p,"entity.lightning_bolt.thunder",2,1); if(c.move==26&&age>=36&&age<50) contact(p,c,c.previous,pos,2.5,85,1000); if(c.move==26&&age==50){ contact(p,c,pos,pos,10,85,1000); NikaEffects128.nativeBlast(p,c.aim,4,6); } if(c.move==30&&age>=64&&age<92) contact(p,c,c.previous,pos,30,180,1000); if(c.move==30&&age==92){ contact(p,c,pos,pos,42,180,1000); NikaEffects128.bajrang(p,c.aim); } c.previous=pos; if(age%2==0) Gear5Network19538.sync(p,state(p)); FormScene127.clear(); }

    /**
     * A no-op when no cast exists, so the several event handlers may call it more than once.
     */
    public static void finish(ServerPlayer p){ Cast c=CASTS.remove(p.m_20148_()); if(c!=null){ p.m_20242_(c.gravity); p.f_19789_=0; p.getPersistentData().m_128473_("G5Restore19538"); p.getPersistentData().m_128473_("G5Flight19538"); Gear5Network19538.sync(p,state(p)); } }
    /**
     * Sends a running cast to a player who starts tracking the caster, so late watchers see it
     * mid-move.
     */
    @SubscribeEvent public static void tracking(PlayerEvent.StartTracking event){ if(event.getEntity() instanceof ServerPlayer watcher&&event.getTarget() instanceof ServerPlayer target&&running(target)) Gear5Network19538.to(watcher,state(target)); }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event){ if(event.getEntity() instanceof ServerPlayer p) finish(p); }
    @SubscribeEvent public static void death(LivingDeathEvent event){ if(event.getEntity() instanceof ServerPlayer p) finish(p); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event){ if(event.getEntity() instanceof ServerPlayer p) finish(p); }
    @SubscribeEvent public static void stop(ServerStoppedEvent event){ CASTS.clear(); }
    private Gear5Player19538(){}
}
