/*
 * Melee goal for ElbaphZoroEntity with a speed modifier of 1.15 that keeps chasing a target it
 * cannot see. Starting and continuing both require the base goal's checks, no active
 * MinePieceCombat skill, a true result from LogicAttackTargetProcedure, and no STUN effect. Attack
 * reach scales with the owner's width.
 */
package com.obtevan.demoniclegends.update19517;

import com.obtevan.demoniclegends.upgrade.ElbaphZoroEntity;
import com.obtevan.neronaimu.MinePieceCombat;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.LogicAttackTargetProcedure;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

public final class ZoroCombatGoal19517 extends MeleeAttackGoal {
	private final ElbaphZoroEntity owner;

	public ZoroCombatGoal19517(ElbaphZoroEntity owner) {
		super(owner, 1.15D, true);
		this.owner = owner;
	}

	@Override
	public boolean m_8036_() {
		return super.m_8036_() && !MinePieceCombat.skillActive(owner) && LogicAttackTargetProcedure.execute(owner)
				&& !owner.m_21023_(MinepieceModMobEffects.STUN.get());
	}

	@Override
	public boolean m_8045_() {
		return super.m_8045_() && !MinePieceCombat.skillActive(owner) && LogicAttackTargetProcedure.execute(owner)
				&& !owner.m_21023_(MinepieceModMobEffects.STUN.get());
	}

	@Override
	protected double m_6639_(LivingEntity target) {
		// Reach grows with both hitbox widths, but never drops below 2.5 blocks.
		double reach = owner.m_20205_() * 2.0F;
		// The value is a squared distance. For example, an owner width of 0.6 gives a reach of
		// 1.2, and 1.44 plus a target width of 0.6 is 2.04, which is below 6.25, so 6.25 is
		// returned.
		return Math.max(reach * reach + target.m_20205_(), 2.5D * 2.5D);
	}
}
