/*
 * Blocks the technique-cycling key procedure for a server player that Possession reports as
 * locked, and for any entity where Possession.npcInput(entity, 5) holds.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.Possession;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure",
		remap = false, priority = 2000)
public abstract class PossessionCycleMixin {

	private static void cycle(LevelAccessor world, Entity entity, CallbackInfo info) {
		// Java groups this as (player and locked) or npcInput, so the NPC check also runs for
		// players whenever the first part is false.
		if (entity instanceof ServerPlayer player && Possession.locked(player) || Possession.npcInput(entity, 5))
			info.cancel();
	}

}
