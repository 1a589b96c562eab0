/*
 * Cancels a mod's entity right-click procedure before it runs when
 * CrewLimits19521.rejectFlagRecruit returns true for the clicked entity and the source entity.
 * Otherwise the procedure runs as usual.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19521.CrewLimits19521;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.WhenEntityRightClickProcedure", remap = false)
public abstract class CrewRecruitLimit19521Mixin {
	/**
	 * require = 1 makes loading fail if the execute method with this parameter list cannot be
	 * found.
	 */
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, require = 1, remap = true)
	private static void newEraCrewCap19521(Event event, LevelAccessor world,
			double x, double y, double z, Entity entity, Entity sourceEntity, CallbackInfo callback) {
		if (CrewLimits19521.rejectFlagRecruit(entity, sourceEntity)) callback.cancel();
	}
}
