/*
 * Gates two group spawn procedures at entry: the spawn position goes to CrewArrival107.nativeCrew,
 * and a false result cancels the whole execute body before any spawning happens.
 */
package com.obtevan.demoniclegends.mixin.update19847;

import com.obtevan.demoniclegends.update19847.CrewArrival107;

import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = {"net.mcreator.minepiece.procedures.PirateCrewSpawnProcedure", "net.mcreator.minepiece.procedures.MarineCorpsSpawnProcedure"}, remap = false, priority = 2700)
/**
 * Update Anchor: Stops native Marine/Pirate group spawners unless CrewArrival107 allows them.
 *
 * Finite target list:
 * - PirateCrewSpawnProcedure#execute
 * - MarineCorpsSpawnProcedure#execute
 */
public abstract class NativeCrew107Mixin {
	// Both targets share this static signature, so one handler that repeats the full parameter
	// list, radius included, injects into either of them.
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true)
	private static void arrival(LevelAccessor world, double x, double y, double z, double radius, CallbackInfo ci) {
		// A true result leaves the original spawn untouched.
		if (!CrewArrival107.nativeCrew(world, x, y, z))
			ci.cancel();
	}
}
