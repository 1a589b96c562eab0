package com.obtevan.demoniclegends.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Priority 2200 orders this against ReferenceGearTechniqueMixin, which has 2400, on the same
 * procedure.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.CursedTechniqueOnPotionActiveTickProcedure",
		remap = false, priority = 2200)
public abstract class PossessionLocalSkillMixin {

	/**
	 * While the possessed-form marker is set and the skill counter is at 9000 or above, the per-tick technique
	 * does nothing.
	 */
	private static void local(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo info) {
		// The null check comes first so getPersistentData is never called on null.
		if (entity != null && entity.getPersistentData().m_128471_("LegendsPossessedForm27")
				&& entity.getPersistentData().m_128459_("skill") >= 9000)
			info.cancel();
	}

}
