/*
 * Applies per-entity behaviour on the server side. Each living tick strips covenant data from Davy
 * entities, enforces fixed maximum health and Enel's observation haki on a 20-tick cadence, and
 * steers the elbaph_zoro mob. The Cerberus entry points share the targeting helpers enemy, choose
 * and face. cerberus keeps its skill start time and its melee and cast cooldowns as world-time
 * stamps in the Bounty19521 data tag, so pacing carries over between calls.
 */
package com.obtevan.demoniclegends.update19521;

import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.MinePieceFactions;
import com.obtevan.demoniclegends.cerberus.PetCerberus;
import com.obtevan.demoniclegends.standalone.StandaloneCombat;
import com.obtevan.demoniclegends.update1958.HealthLimit1958;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.Comparator;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.AIGunkoProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="demoniclegends")
public final class Runtime19521 {
    /**
     * The path is only accepted when the namespace is supported.
     */
    private static boolean davyId(String id){String p=Rules19521.path(id);return Rules19521.supported(id)&&(p.equals("davy_d_jones")||p.equals("davy_jones"));}
    public static boolean davy(Entity entity){return davyId(CrewLimits19521.id(entity));}

    public static void stripDavy(LivingEntity entity){
        // Passes each of the four covenant keys on the Bounty19521 tag to m_128473_, then calls
        // m_21195_ with MobEffects.f_19605_. tick runs this on every tick for Davy ids.
        if(!davy(entity)) return;CompoundTag data=Bounty19521.data(entity);
        for(String key:new String[]{"LegendsCovenantRank","ImuCovenantLevel","DomiCovenant","voidcentury_covenant"}) data.m_128473_(key);
        entity.m_21195_(MobEffects.f_19605_);
    }
    public static void stripDavy(LivingEntity entity,int ignoredLevel){stripDavy(entity);} 

    public static boolean health(LivingEntity entity){
        // Players and the f_46443_ side are never changed. A false result tells the caller that
        // nothing was enforced.
        if(entity instanceof Player||entity.m_9236_().f_46443_)return false;
        double fixed=Rules19521.fixedHealth(CrewLimits19521.id(entity));if(fixed<=0)return false;
        if(SpawnControl19521.avatar(entity))return false;
        // Runs before the attribute is read or set.
        HealthLimit1958.ensure(Attributes.f_22276_,RangedAttribute.class);
        // An entity without the attribute still counts as handled.
        var instance=entity.m_21051_(Attributes.f_22276_);if(instance==null)return true;
        float oldMax=entity.m_21233_(),oldCurrent=entity.m_21223_();
        // Acts only when the current max or the attribute's m_22115_ value is more than 0.001 from
        // the fixed value, so repeated calls leave health alone. Current health is then rescaled
        // to the new max, for example 10 of 20 becomes 325 under Mihawk's 650.
        if(Math.abs(oldMax-fixed)>.001||Math.abs(instance.m_22115_()-fixed)>.001){
            instance.m_22132_();instance.m_22100_(fixed);
            entity.m_21153_(Rules19521.rescaleHealth(oldCurrent,oldMax,entity.m_21233_()));
        }
        return true;
    }

    /**
     * LOWEST priority makes this run after other listeners of the same event.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST)
    public static void tick(LivingEvent.LivingTickEvent event){
        LivingEntity entity=event.getEntity();if(entity.m_9236_().f_46443_)return;String id=CrewLimits19521.id(entity);
        if(davyId(id))stripDavy(entity);
        // The health and Enel checks run once per 20 ticks, on remainder 1.
        if(entity.f_19797_%20==1){health(entity);
        if(id.equals("minepiece:enel"))enel(entity);}
        if(id.equals("demoniclegends:elbaph_zoro")&&entity instanceof Mob mob)zoro(mob);
    }

    public static void enel(LivingEntity enel){
        if(!CrewLimits19521.id(enel).equals("minepiece:enel")) return;
        MobEffect observation=MinepieceModMobEffects.OBSERVATION_HAKI.get();MobEffectInstance current=enel.m_21124_(observation);
        // Re-applies observation haki with duration 400 and amplifier 9 when it is absent, its
        // m_19564_ is below 9, or its m_19557_ is below 100.
        if(current==null||current.m_19564_()<9||current.m_19557_()<100)enel.m_7292_(new MobEffectInstance(observation,400,9,false,false));
    }

    /**
     * Besides passing the life, level and m_6779_ checks, the other entity must not be an ally
     * under LegendDamage.ally, nor a player for which m_7500_ holds.
     */
    private static boolean enemy(Mob mob,LivingEntity other){return other!=null&&other!=mob&&other.m_6084_()&&!other.m_5833_()&&other.m_9236_()==mob.m_9236_()&&mob.m_6779_(other)&&!LegendDamage.ally(mob,other)&&!(other instanceof Player player&&player.m_7500_());}
    private static boolean disabled(Mob mob){return mob.m_21525_()||mob.m_21023_(MinepieceModMobEffects.STUN.get())||mob.m_21023_(MinepieceModMobEffects.SEA_POWER.get());}
    /**
     * The desired angle is atan2(dz,dx) in degrees minus 90, so a target straight along +x gives
     * -90. m_146922_ moves at most 25 degrees per call towards it, while f_20885_ takes the
     * desired value at once.
     */
    private static void face(Mob mob,LivingEntity target){double dx=target.m_20185_()-mob.m_20185_(),dz=target.m_20189_()-mob.m_20189_();float desired=(float)(Math.toDegrees(Math.atan2(dz,dx))-90),delta=Mth.m_14177_(desired-mob.m_146908_());mob.m_146922_(mob.m_146908_()+Mth.m_14036_(delta,-25,25));mob.f_20883_=mob.m_146908_();mob.m_21563_().m_24960_(target,45,35);mob.f_20885_=desired;}

    /**
     * Keeps m_5448_ and then m_21214_ if either still passes enemy, and also PetCerberus.enemy for
     * pets. Pets never scan. Others scan only when f_19797_ is divisible by 10, taking the nearest
     * rebel player or mob inside the m_20191_ box grown by 40.
     */
    private static LivingEntity choose(Mob mob,boolean cerberusOnly){
        LivingEntity target=mob.m_5448_();if(enemy(mob,target)&&(!cerberusOnly||PetCerberus.enemy(mob,target)))return target;
        target=mob.m_21214_();if(enemy(mob,target)&&(!cerberusOnly||PetCerberus.enemy(mob,target)))return target;
        if(cerberusOnly||mob.f_19797_%10!=0)return null;
        return mob.m_9236_().m_45976_(LivingEntity.class,mob.m_20191_().m_82400_(40)).stream().filter(candidate->enemy(mob,candidate)&&(candidate instanceof Player||candidate instanceof Mob)&&MinePieceFactions.rebel(candidate)).min(Comparator.comparingDouble(mob::m_20280_)).orElse(null);
    }

    private static void zoro(Mob mob){
        // Falls back to m_21214_ when the current target is not an enemy.
        if(disabled(mob))return;LivingEntity target=mob.m_5448_();if(!enemy(mob,target))target=mob.m_21214_();if(!enemy(mob,target))return;
        // Targeting and facing still happen while a skill or guard is active; only the path update
        // below is skipped.
        mob.m_6710_(target);face(mob,target);if(MinePieceCombat.skillActive(mob)||MinePieceCombat.guarding(mob))return;
        if(mob.f_19797_%5==0)mob.m_21573_().m_5624_(target,1.15);
    }

    /**
     * Gives m_262460_ a predicate that matches MeleeAttackGoal instances.
     */
    public static void cerberusGoals(GoalSelector selector){selector.m_262460_(goal->goal instanceof MeleeAttackGoal);}

    public static void cerberus(LevelAccessor level,Entity entity){
        if(!(entity instanceof Mob mob)||entity.m_9236_().f_46443_||!entity.m_6084_()||disabled(mob))return;
        // An owned Cerberus (CerberusOwner170 present) only picks targets that PetCerberus.enemy
        // accepts, and each pick is recorded under CerberusEnemy170.
        boolean pet=Bounty19521.data(entity).m_128403_("CerberusOwner170");
        LivingEntity target=choose(mob,pet);
        if(target!=null){if(pet)Bounty19521.data(entity).m_128362_("CerberusEnemy170",target.m_20148_());mob.m_6710_(target);face(mob,target);}
        CompoundTag store=Bounty19521.data(mob);long now=mob.m_9236_().m_46467_();
        if(MinePieceCombat.skillActive(mob)){
            // A missing start, or one later than now, restarts the skill clock at now.
            long start=store.m_128454_("CerberusSkillSince19521");if(start==0||start>now)store.m_128356_("CerberusSkillSince19521",start=now);
            // a skill may run for up to 160 ticks before it is cleared
            if(now-start<=160){if(!StandaloneCombat.dispatch(level,entity))AIGunkoProcedure.execute(level,entity);return;}
            // Past 160 ticks the action and the stamp are cleared, and the call goes on as if no
            // skill ran.
            MinePieceBridge.clearAction(mob);store.m_128473_("CerberusSkillSince19521");
        }else store.m_128473_("CerberusSkillSince19521");
        AIActiveProcedure.execute(level,entity);
        // With no target, the mob's target is reset to null and m_6858_ is set to false.
        if(target==null){mob.m_6710_(null);mob.m_6858_(false);return;}
        // Target and facing are set again after AIActiveProcedure.execute, so the chosen target is
        // the one left at the end of the call.
        if(pet)Bounty19521.data(entity).m_128362_("CerberusEnemy170",target.m_20148_());mob.m_6710_(target);face(mob,target);
        // Reach is max(3.5, 0.8 of the mob's own m_20205_ plus the target's), so widths 5 and 1
        // give 5.0 and widths 2 and 0.6 give 3.5. Distances are compared squared, and m_6858_ is
        // true only outside reach.
        double reach=Math.max(3.5,mob.m_20205_()*.8+target.m_20205_()),distance=mob.m_20280_(target);mob.m_6858_(distance>reach*reach);if(mob.f_19797_%5==0)mob.m_21573_().m_5624_(target,1.35);
        // Melee needs reach, m_142582_ and an expired CerberusMelee19521 stamp. A true m_7327_
        // sets the next stamp 18 ticks ahead and skips the cast.
        if(distance<=reach*reach&&mob.m_142582_(target)&&now>=store.m_128454_("CerberusMelee19521")&&mob.m_7327_(target)){store.m_128356_("CerberusMelee19521",now+18);return;}
        // Casts at most every 160 ticks under distance 48: 9301 outside reach, otherwise 9300 or
        // 9302 by the parity of now/160. For example, now 320 gives 9300 and now 480 gives 9302.
        if(now>=store.m_128454_("CerberusCast19521")&&distance<48*48&&mob.m_142582_(target)){StartTechniqueEntityProcedure.execute(level,entity,0,distance>reach*reach?9301:now/160%2==0?9300:9302,8);store.m_128356_("CerberusCast19521",now+160);}
    }

    /**
     * True for the implemented target itself, or for any of the three head names when the entity
     * path is cerberus.
     */
    public static boolean head(String target,Object implemented,Entity entity){if(target.equals(implemented))return true;if(!Rules19521.head(target))return false;return Rules19521.path(CrewLimits19521.id(entity)).equals("cerberus");}
    /**
     * Counts as idle when no target is named, and always for cerberus.
     */
    public static boolean headIdle(String target,Entity entity){return target.isEmpty()||Rules19521.path(CrewLimits19521.id(entity)).equals("cerberus");}private Runtime19521(){}
}
