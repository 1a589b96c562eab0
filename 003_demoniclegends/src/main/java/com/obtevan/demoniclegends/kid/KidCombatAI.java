/*
 * Adds two goals to each Kid entity the first time tick sees it. The priority 0 goal claims MOVE
 * and LOOK while a cast is active and stops navigation every tick. The priority 1 melee goal runs
 * at speed 1.15 only when the entity is permitted and no cast is active.
 */
package com.obtevan.demoniclegends.kid;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.mixin.KidGoalAccess;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

/** Installs Kid's goals once: a goal that halts navigation while a cast is active, then melee. */
public final class KidCombatAI {
    /**
     * The weak keys mean this set never keeps an entity alive.
     */
    private static final Set<LegendEntity>INSTALLED=
            Collections.newSetFromMap(new WeakHashMap<>());

    public static void tick(LegendEntity kid){
        // add returns false for an entity already seen, so goals are installed once per entity.
        if(!INSTALLED.add(kid))return;
        ((KidGoalAccess)kid).newEraGoals().m_25352_(0,new Goal(){
            { m_7021_(EnumSet.of(Flag.MOVE,Flag.LOOK)); }
            public boolean m_8036_(){return KidController.active(kid);}
            public boolean m_8045_(){return m_8036_();}
            public void m_8037_(){kid.m_21573_().m_26573_();}
        });
        ((KidGoalAccess)kid).newEraGoals().m_25352_(1,new MeleeAttackGoal(kid,1.15D,true){
            public boolean m_8036_(){
                // The extra conditions come first, so the superclass check runs only when melee is
                // allowed.
                return KidController.permitted(kid)&&!KidController.active(kid)&&super.m_8036_();
            }
            public boolean m_8045_(){
                return KidController.permitted(kid)&&!KidController.active(kid)&&super.m_8045_();
            }
            protected double m_6639_(LivingEntity target){
                // The minimum reach is 2.8. With both m_20205_ values at 0.6, the sum plus 1.4 is
                // 2.6, so 2.8 is used and 7.84 is returned.
                double reach=Math.max(2.8D,kid.m_20205_()+target.m_20205_()+1.4D);
                return reach*reach;
            }
        });
    }

    private KidCombatAI(){}
}
