/*
 * Kirin model entity: names its model dl_kirin, supplies four status values, and takes its size
 * from its entity type in every pose.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.standalone.ElderModelEntity;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

public final class KirinEntity extends ElderModelEntity
{
	public KirinEntity(EntityType<? extends KirinEntity> type,Level level)
	{
		super(type,level);
	}

	@Override
	public String getModelName()
	{
		return "dl_kirin";
	}

	@Override
	public double[] getStatusValues()
	{
		// These are the same values KnightCombatAI.dispatch falls back to.
		return new double[]{26D,3D,8D,8D};
	}

	@Override
	public EntityDimensions m_6972_(Pose pose)
	{
		return m_6095_().m_20680_();
	}
}
