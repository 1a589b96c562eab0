/*
 * Runs the three Ragnir hammer moves for Loki-profile legends. tick picks a target and a move,
 * begin checks its guards and opens a Cast, action advances the cast and calls strike at fixed
 * stage times, and cancel ends it. Each entity's Cast lives in a weak map. Cooldowns, the last
 * move, a cycle mask and use counts persist under LokiVideo keys in the entity's persistent data.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.systems.GiantCombat;
import com.obtevan.demoniclegends.upgrade.GiantMovement;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.LokiCooldown;
import com.obtevan.demoniclegends.upgrade.LokiEquipment;
import com.obtevan.demoniclegends.upgrade.LokiHaki;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class LokiVideoCombat {
    public static final int LEAP=90,ERUPTION=91,SHOCKWAVE=92;
    /**
     * cap is the most damage one cast may deal to a single target across all its stages. radius is
     * the strike sphere around the hammer contact point, and impact is the moment at which that
     * point is sampled.
     */
    public record Move(int action,String name,String clip,int duration,int impact,int energy,int cooldown,long bounty,float cap,float radius){}
    /**
     * The entries are ordered by action id, so move() can index them with action minus LEAP.
     */
    public static final Move[]MOVES={new Move(LEAP,"Ragnir: Leaping Thunder Slam","loki_thunderfall",54,24,140,140,0,42,28),
        new Move(ERUPTION,"Ragnir: Conqueror's Eruption","loki_conqueror_eruption",56,16,240,140,1_000_000_000L,63,34),
        new Move(SHOCKWAVE,"Ragnir: Ragnarok Shockwave","loki_ragnarok_shockwave",100,22,360,160,3_000_000_000L,80,40)};
    /**
     * Holds per-cast state: the start time, the target's UUID if one was set, one hit set per
     * stage (five, the most any move uses), the damage dealt to each target so far, and a bitmask
     * of stages already fired.
     */
    private static final class Cast{final long start;final UUID target;final Set<UUID>[]hits;final Map<UUID,Float>damage=new HashMap<>();int stages;Cast(LegendEntity p){this.start=p.m_9236_().m_46467_();this.target=p.m_5448_()==null?null:p.m_5448_().m_20148_();hits=new Set[5];for(int i=0;i<hits.length;i++)hits[i]=new HashSet<>();}}
    private static final Map<LegendEntity,Cast>CASTS=new WeakHashMap<>();

    /**
     * Maps 90, 91 and 92 to MOVES[0..2], so 91 gives Eruption; any other id returns null, which
     * callers read as "not one of these moves".
     */
    public static Move move(int a){return a>=LEAP&&a<=SHOCKWAVE?MOVES[a-LEAP]:null;}
    public static String clip(int a){Move m=move(a);return m==null?"":m.clip;}

    /**
     * Returns false when any guard fails; the only side effect then is dropping an allied target.
     * On success it stores the ready time as now plus cooldown (non-avatars only), the last move,
     * the move's bit in the cycle mask (Leap 1, Eruption 2, Shockwave 4) and a use count.
     */
    public static boolean begin(LegendEntity p,int a){
        Move m=move(a);if(m==null||p.profile()!=Profile.LOKI||p.dragon()||p.m_9236_().f_46443_||!p.m_6084_()||p.action()!=0||SeaWeakness.blocked(p)||IcePrison.frozen(p)||(!p.avatar()&&!LokiEquipment.canUse(p))||(!p.avatar()&&!LokiCooldown.ready(p))||p.m_21023_(MinePieceBridge.effect("stun")))return false;
        long now=p.m_9236_().m_46467_();if(!p.avatar()&&now<p.getPersistentData().m_128454_("LokiVideoReady"+a))return false;
        LivingEntity t=p.m_5448_();if(t!=null&&LegendDamage.ally(attacker(p),t)){p.m_6710_(null);return false;}if(t!=null)p.face(t);
        // Avatars and possessed legends may start a move out of reach; the others need inRange to
        // pass.
        if(t!=null&&!p.avatar()&&!Possession.controlled(p)&&!inRange(p,t,m))return false;
        MinePieceBridge.clearAction(p);p.startAction(a);CASTS.put(p,new Cast(p));if(!p.avatar())LokiCooldown.used(p);CompoundTag d=p.getPersistentData();if(!p.avatar())d.m_128356_("LokiVideoReady"+a,now+m.cooldown);d.m_128405_("LokiVideoLast",a);d.m_128405_("LokiVideoCycleMask",d.m_128451_("LokiVideoCycleMask")|(1<<(a-LEAP)));d.m_128405_("LokiVideoUses"+a,d.m_128451_("LokiVideoUses"+a)+1);return true;
    }
    public static LivingEntity attacker(LegendEntity p){return p.avatarOwner()==null?p:p.avatarOwner();}
    /**
     * Finishes the action only when it is one of the three moves, so cancelling leaves other
     * actions untouched.
     */
    public static void cancel(LegendEntity p){CASTS.remove(p);if(move(p.action())!=null){p.finishExpansionAction();MinePieceBridge.clearAction(p);}}

    public static boolean tick(LegendEntity p){
        if(p.m_9236_().f_46443_)return true;if(!p.m_6084_()){cancel(p);return true;}if(!p.avatar())p.initializeEquipment();MinePieceBridge.applyBossBuffs(p);GiantMovement.prepare(p);
        if(SeaWeakness.blocked(p)||IcePrison.frozen(p)||(!p.avatar()&&!LokiEquipment.canUse(p))||p.m_21023_(MinePieceBridge.effect("stun"))){cancel(p);return true;}
        if(move(p.action())!=null)return action(p);
        if(p.action()==3||p.action()==4||p.action()==6||p.action()==40||p.action()==41||p.action()==43){p.finishExpansionAction();MinePieceBridge.clearAction(p);}
        if(p.avatar()||Possession.controlled(p)||p.m_21525_()||p.action()!=0)return true;LivingEntity t=p.m_5448_();
        // Target fallback order is the current target, then the last attacker, then the nearest
        // valid faction enemy within 128.
        if(!valid(p,t)){t=p.m_21188_();if(!valid(p,t))t=p.m_9236_().m_6443_(LivingEntity.class,p.m_20191_().m_82400_(128),e->valid(p,e)&&p.isFactionEnemy(e)).stream().min(Comparator.comparingDouble(p::m_20280_)).orElse(null);p.m_6710_(t);}if(t==null)return true;p.face(t);CombatUpgrade.pursue(p,t);long now=p.m_9236_().m_46467_();CompoundTag d=p.getPersistentData();
        GiantCombat.loki(p,t);if(p.combatAnimating()||MinePieceBridge.busy(p))return true;if(!LokiCooldown.ready(p)||!p.m_142582_(t))return true;
        // Weighted pick: moves not yet used in the current cycle are preferred; the cycle resets once all three were used
        List<Integer>ready=new ArrayList<>();int last=d.m_128451_("LokiVideoLast");int mask=d.m_128451_("LokiVideoCycleMask")&7;if(mask==7){mask=0;d.m_128405_("LokiVideoCycleMask",0);}boolean anyFresh=false;for(Move candidate:MOVES)if((mask&(1<<(candidate.action-LEAP)))==0&&now>=d.m_128454_("LokiVideoReady"+candidate.action)&&inRange(p,t,candidate))anyFresh=true;
        // When anyFresh is set, only moves not yet used this cycle qualify. Each one adds weighted
        // entries: 1 if it was the last move, 4 for Leap, otherwise 3. With Leap used and last,
        // and the other two ready, the list is three 91s and three 92s.
        for(Move candidate:MOVES) if(now>=d.m_128454_("LokiVideoReady"+candidate.action) && inRange(p,t,candidate) && (!anyFresh || (mask&(1<<(candidate.action-LEAP)))==0)){int bias=candidate.action==last?1:candidate.action==LEAP?4:3;for(int i=0;i<bias;i++)ready.add(candidate.action);}
        if(!ready.isEmpty())begin(p,ready.get(p.m_217043_().m_188503_(ready.size())));return true;
    }
    private static boolean valid(LegendEntity p,LivingEntity e){return e!=null&&e!=p&&e.m_6084_()&&e.m_9236_()==p.m_9236_()&&!LegendDamage.ally(attacker(p),e)&&!p.m_7307_(e);}
    /**
     * Samples the contact point at impact/20 seconds, clamps it into the target's box and accepts
     * a distance up to radius+1. Leap therefore reaches 29, one more than its strike sphere.
     */
    private static boolean inRange(LegendEntity p,LivingEntity t,Move m){Vec3 loc=p.rigPoint("loki",m.clip,m.impact/20f,"hammer_contact");AABB b=t.m_20191_();Vec3 nearest=new Vec3(Math.max(b.f_82288_,Math.min(b.f_82291_,loc.f_82479_)),Math.max(b.f_82289_,Math.min(b.f_82292_,loc.f_82480_)),Math.max(b.f_82290_,Math.min(b.f_82293_,loc.f_82481_)));return nearest.m_82557_(loc)<=(m.radius+1)*(m.radius+1);}

    /**
     * Keeps only vertical velocity, which holds the legend in place; timer is the time since the
     * Cast began.
     */
    private static boolean action(LegendEntity p){Cast c=CASTS.get(p);Move m=move(p.action());if(c==null){cancel(p);return true;}if(c.target!=null&&p.m_9236_() instanceof ServerLevel sv&&(!(sv.m_8791_(c.target) instanceof LivingEntity t)||!valid(p,t))){cancel(p);return true;}p.holdActionFacing();p.m_21573_().m_26573_();p.m_6858_(false);p.m_20256_(p.m_20184_().m_82542_(0,1,0));int timer=(int)(p.m_9236_().m_46467_()-c.start);
        // Each stage bit is set before its strike, so every stage fires once, and skipped
        // thresholds all fire in one call. The stage totals equal each cap: Leap 42, Eruption
        // 36+9+9+9=63, Shockwave 44+4×9=80.
        if(m.action==LEAP){if(timer>=24&&(c.stages&1)==0){c.stages|=1;strike(p,c,m,0,42);}}
        else if(m.action==ERUPTION){int[]s={16,23,30,37};for(int i=0;i<s.length;i++)if(timer>=s[i]&&(c.stages&(1<<i))==0){c.stages|=1<<i;strike(p,c,m,i,i==0?36:9);}}
        else{int[]s={22,45,57,69,81};for(int i=0;i<s.length;i++)if(timer>=s[i]&&(c.stages&(1<<i))==0){c.stages|=1<<i;strike(p,c,m,i,i==0?44:9);}}
        if(timer>=m.duration){cancel(p);p.getPersistentData().m_128356_("UpgradeNextAttack",p.m_9236_().m_46467_()+8);}return true;}

    /**
     * Each entity is hit at most once per stage through hits[index], and the amount is trimmed to
     * the cap that remains. For example, with cap 63 and 54 already dealt, a 9 passes and the next
     * hit is skipped. Knockback points away horizontally and is stronger on stage 0. Stage 0 and
     * every Eruption stage also explode.
     */
    private static void strike(LegendEntity p,Cast c,Move m,int index,float amount){if(!(p.m_9236_() instanceof ServerLevel sv))return;Vec3 loc=CombatUpgrade.ground(p,p.rigPoint("loki",m.clip,m.impact/20f,"hammer_contact"));LivingEntity owner=attacker(p);for(LivingEntity e:sv.m_6443_(LivingEntity.class,new AABB(loc,loc).m_82400_(m.radius),t->valid(p,t))){AABB b=e.m_20191_();Vec3 nearest=new Vec3(Math.max(b.f_82288_,Math.min(b.f_82291_,loc.f_82479_)),Math.max(b.f_82289_,Math.min(b.f_82292_,loc.f_82480_)),Math.max(b.f_82290_,Math.min(b.f_82293_,loc.f_82481_)));if(nearest.m_82557_(loc)>m.radius*m.radius||!c.hits[index].add(e.m_20148_()))continue;float used=c.damage.getOrDefault(e.m_20148_(),0f);float use=Math.min(amount,Math.max(0,m.cap-used));if(use<=0)continue;c.damage.merge(e.m_20148_(),use,Float::sum);e.f_19802_=0;if(LegendDamage.hit(e,p,owner,use)){Vec3 push=e.m_20182_().m_82546_(loc).m_82542_(1,0,1).m_82541_().m_82490_(index==0?2.2:1.1);e.m_5997_(push.f_82479_,index==0?.9:.45,push.f_82481_);}}LokiHaki.impact(p,loc,m.radius);if(index==0||m.action==ERUPTION)ImpactExplosion.detonate(sv,p,p.m_269291_().m_269104_(p,owner),loc,index==0?11f:6f,index==0?22f:12f,true,true);sv.m_5594_(null,BlockPos.m_274561_(loc.f_82479_,loc.f_82480_,loc.f_82481_),index==0?SoundEvents.f_11913_:SoundEvents.f_11912_,SoundSource.HOSTILE,index==0?4f:2f,.75f);p.getPersistentData().m_128405_("LokiVideoStage"+m.action,c.stages);}

    /**
     * Cancels on death so the cast does not keep running.
     */
    @SubscribeEvent public static void death(LivingDeathEvent e){if(e.getEntity() instanceof LegendEntity p)cancel(p);}

    private LokiVideoCombat(){}
}
