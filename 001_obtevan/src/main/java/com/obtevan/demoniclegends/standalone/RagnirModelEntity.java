/*
 * Entity drawn by the bone-animated renderer; it keeps its own animation timing and exposes the
 * inherited animationprocedure field as its action name.
 */
package com.obtevan.demoniclegends.standalone;

import net.mcreator.minepiece.entity.AokijiEntity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

public class RagnirModelEntity extends AokijiEntity implements AnimatedModel {
	private final AnimationState animationState = new AnimationState();

	public RagnirModelEntity(EntityType<? extends RagnirModelEntity> type, Level level) {
		super((EntityType) type, level);
	}

	@Override
	protected void m_8099_() {
		super.m_8099_();
		ModelFactions.registerGoals(this, f_21346_);
	}

	@Override
	public EntityDimensions m_6972_(Pose pose) {
		// Size comes from the entity type whatever the pose.
		return m_6095_().m_20680_();
	}

	@Override
	public AnimationState getAnimationState() {
		return animationState;
	}

	@Override
	public String getAnimationProcedure() {
		return animationprocedure;
	}

	@Override
	public void resetAnimationProcedure() {
		// The renderer treats "empty" as no action.
		animationprocedure = "empty";
	}
}
