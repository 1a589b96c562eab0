/*
 * Drives Enel's combat each tick. It keeps a persistent dimensions flag matched to
 * RuntimeBalance1958.transformed and refreshes size when the flag flips. On the server only, it
 * gates on a valid enemy target and several disabling states. It switches to the second form once
 * BalancePolicy1958.enelTransform allows it, then launches one of seven technique ids when the
 * target is visible, within 40 blocks and the cooldown is over.
 */
package com.obtevan.demoniclegends.update1958;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.expansion.TransformationSeal;
import com.obtevan.demoniclegends.fenrir.FenrirSpace;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import net.mcreator.minepiece.entity.EnelEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.LogicStartProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.world.entity.LivingEntity;

/**
 * The dimension sync runs before the client-side return, so both sides refresh size. The form
 * switch stores the texture, a form flag and the start game time, and can fall straight through to
 * a technique on the same tick. The distance limit is compared squared, against 1600. The cooldown
 * is written only after LogicStartProcedure allows a start: now plus 120 to 200 ticks, since
 * nextInt(81) gives 0..80.
 */
public final class EnelCombat1958 {
    /** Keeps the transformed dimensions in sync, switches to the second form at half health and fires a random technique on cooldown. */
    public static void tick(EnelEntity enel){if(!RuntimeBalance1958.id(enel).equals("minepiece:enel"))return;boolean active=RuntimeBalance1958.transformed(enel);if(enel.getPersistentData().m_128471_("NewEraEnelDimensions1958")!=active){enel.getPersistentData().m_128379_("NewEraEnelDimensions1958",active);enel.m_6210_();}if(enel.m_9236_().f_46443_||!enel.m_6084_()||enel.m_21525_())return;LivingEntity target=enel.m_5448_();if(!FenrirSpace.enemy(enel,target)||TransformationSeal.locked(enel)||SeaWeakness.blocked(enel)||IcePrison.frozen(enel)||enel.m_21023_(MinepieceModMobEffects.STUN.get()))return;if(!active){if(!BalancePolicy1958.enelTransform(enel.m_21223_(),enel.m_21233_(),true,false))return;enel.setTexture("newera_enel_amara1958");enel.getPersistentData().m_128379_("NewEraEnelForm1958",true);enel.getPersistentData().m_128356_("NewEraEnelFormStart1958",enel.m_9236_().m_46467_());enel.m_6210_();enel.setAnimationProcedure("both_arm_front");enel.setAnimation("both_arm_front");}if(MinePieceBridge.busy(enel)||!enel.m_142582_(target)||enel.m_20280_(target)>40*40)return;long now=enel.m_9236_().m_46467_();if(enel.getPersistentData().m_128454_("NewEraEnelTechniqueReady1958")>now||!LogicStartProcedure.execute(enel))return;StartTechniqueEntityProcedure.execute(enel.m_9236_(),enel,0,new int[]{21,22,23,25,27,28,29}[enel.m_217043_().m_188503_(7)],20);enel.getPersistentData().m_128356_("NewEraEnelTechniqueReady1958",now+120+enel.m_217043_().m_188503_(81));}
}
