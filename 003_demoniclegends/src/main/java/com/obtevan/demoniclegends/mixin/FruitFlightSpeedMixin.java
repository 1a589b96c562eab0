/*
 * Lets NativeFruitFlight.boost act on any non-null entity each time the flight procedure runs. The
 * procedure itself is never cancelled, so its own flight handling still follows.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.NativeFruitFlight;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Applies the native fruit flight boost whenever the flight procedure runs. */
@Mixin(targets = "net.mcreator.minepiece.procedures.FlyActiveProcedure", remap = false)
public abstract class FruitFlightSpeedMixin {
	private static void speed(LevelAccessor level, Entity entity, CallbackInfo ci) {
		if (entity != null) NativeFruitFlight.boost(entity);
	}
}
