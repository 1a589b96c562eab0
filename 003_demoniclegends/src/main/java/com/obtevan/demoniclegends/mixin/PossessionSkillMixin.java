package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.Possession;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Priority 2000 orders this mixin against others injecting into the same technique procedure.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.StartCursedTechniqueProcedure", remap = false, priority = 2000)
public abstract class PossessionSkillMixin {

	/** Blocks the technique start for a locked player or for a possessed NPC's skill input. */
	private static void cast(Entity entity, CallbackInfo info) {
		// && binds before ||, so npcInput(entity, 4) is checked for non-players as well.
		if (entity instanceof ServerPlayer player && Possession.locked(player) || Possession.npcInput(entity, 4))
			info.cancel();
	}

}
