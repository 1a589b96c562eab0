package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.neronaimu.ImuEntity;

import net.mcreator.minepiece.api.IAnimatableEntity;
import net.minecraft.world.entity.LivingEntity;

/** Plays a combat animation on a possessed host.
 *
 * Legend hosts get the clip through MP_CLIP/MP_START, Imu hosts through
 * COMBAT_CLIP/CLIP_START, and other animatable hosts through the
 * framework's own animation calls.
 */
public final class PossessedCombat {
	/**
	 * Legend and Imu hosts store the clip with its start tick, truncated to int.
	 */
	public static void animate(LivingEntity entity,String animation){
		if(entity instanceof LegendEntity){
			FormSnapshot.set(entity,"MP_CLIP",animation);
			FormSnapshot.set(entity,"MP_START",(int)entity.m_9236_().m_46467_());
		}else if(entity instanceof ImuEntity){
			FormSnapshot.set(entity,"COMBAT_CLIP",animation);
			FormSnapshot.set(entity,"CLIP_START",(int)entity.m_9236_().m_46467_());
		}else if(entity instanceof IAnimatableEntity animatable){
			// The clip is restarted only when a different one is playing.
			if(!animation.equals(animatable.getSyncedAnimation()))animatable.setAnimation(animation);
			animatable.setAnimationProcedure(animation);
		}
	}
}
