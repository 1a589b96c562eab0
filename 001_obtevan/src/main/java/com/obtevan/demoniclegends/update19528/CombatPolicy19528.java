/*
 * Decides guard-based evasion and damage scaling for custom combat hits, and tracks a short
 * in-combat window for both sides of a hostile hit. hurt stamps the attacker and victim with a
 * game-time deadline 200 ticks ahead, which recent checks. It also boosts sword damage from
 * sources that CombatHits19526 does not claim. hit balances the amount through Balance80, then
 * applies evasion cancels or reductions and delivers the damage through
 * CombatHits19526.projectile.
 */
package com.obtevan.demoniclegends.update19528;

import com.obtevan.demoniclegends.thorns.ThornTargets;
import com.obtevan.demoniclegends.update19526.CombatEffect19526;
import com.obtevan.demoniclegends.update19526.CombatHits19526;
import com.obtevan.demoniclegends.update19526.Swords19526;
import com.obtevan.demoniclegends.update19821.Balance80;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.LogicGuardProcedure;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="demoniclegends")
public final class CombatPolicy19528 {
    private static final String ACTUAL="ActualCombatUntil19528";
    /**
     * True while the stored deadline is ahead of the current game time. An entity with no stored
     * value reads as 0, so the result is false.
     */
    public static boolean recent(LivingEntity entity){ return entity.getPersistentData().m_128454_(ACTUAL)>entity.m_9236_().m_46467_(); }
    /**
     * Gives the haki amplifier plus one, so amplifier 0 is level 1, and 0 when the effect is
     * absent.
     */
    public static int observation(LivingEntity entity){ MobEffectInstance effect=entity.m_21124_(MinepieceModMobEffects.OBSERVATION_HAKI.get()); return effect==null?0:effect.m_19564_()+1; }
    public static boolean guard(LivingEntity entity){ return entity.m_21254_()||LogicGuardProcedure.execute(entity); }
    // a guarding defender evades when roughly facing the source on the horizontal plane
    public static boolean evade(LivingEntity defender,Entity source,boolean conqueror){
        // A conqueror hit can only be evaded by a guarding defender whose observation level is 10
        // or more.
        if(!guard(defender)||(conqueror&&observation(defender)<10)) return false;
        // Both directions are flattened to the horizontal plane, and a dot product above -0.20
        // counts. A source directly behind gives -1 and is not evaded, while one at right angles
        // gives 0 and is.
        Vec3 away=source.m_20182_().m_82546_(defender.m_20182_()).m_82542_(1,0,1).m_82541_(); Vec3 facing=defender.m_20154_().m_82542_(1,0,1).m_82541_(); return facing.m_82526_(away)>-.20;
    }
    public static float balance(float amount,boolean sword,int kind){ return Balance80.gaban(amount,sword,kind); }
    public static boolean hit(LivingEntity attacker,CombatEffect19526 effect,LivingEntity target,float amount){
        // Sword use is either Swords19526.gaban or sword style 195281, and the amount is balanced
        // before any evasion applies.
        boolean sword=Swords19526.gaban(attacker)||SwordStyles19528.style(attacker)==195281; float adjusted=balance(amount,sword,effect.kind());
        // Kind 6 is conqueror, and kinds 6, 7 and 8 are all treated as ranged.
        boolean conqueror=effect.kind()==6, ranged=effect.kind()==7||conqueror||effect.kind()==8;
        // An evaded ranged hit is cancelled outright, except a conqueror hit, which still lands at
        // 60%.
        if(ranged&&evade(target,attacker,conqueror)) { if(!conqueror) return false; adjusted*=.60f; }
        // An evaded close sword hit still lands reduced: 55% for kind 2 and 35% otherwise, e.g. 20
        // damage becomes 11 or 7.
        if(sword&&!ranged&&evade(target,attacker,false)) adjusted*=effect.kind()==2?.55f:.35f;
        return CombatHits19526.projectile(attacker,effect,target,adjusted);
    }
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void hurt(LivingHurtEvent event){
        // Only positive, server-side damage from a living attacker against a target that
        // ThornTargets counts as an enemy starts the combat window.
        if(event.getAmount()<=0||event.getEntity().m_9236_().f_46443_||!(event.getSource().m_7639_() instanceof LivingEntity attacker)||!ThornTargets.enemy(attacker,event.getEntity())) return;
        // Both sides get the same deadline, so the combat flag lapses for both 200 ticks after the
        // latest such hit.
        long until=event.getEntity().m_9236_().m_46467_()+200; attacker.getPersistentData().m_128356_(ACTUAL,until); event.getEntity().getPersistentData().m_128356_(ACTUAL,until);
        // The 25% sword bonus skips sources that CombatHits19526.ours claims, so hits delivered
        // through that path are not boosted here.
        if((Swords19526.gaban(attacker)||SwordStyles19528.style(attacker)==195281)&&!CombatHits19526.ours(event.getSource())) event.setAmount(event.getAmount()*1.25f);
    }
}
