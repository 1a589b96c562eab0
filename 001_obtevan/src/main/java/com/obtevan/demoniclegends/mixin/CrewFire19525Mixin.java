/*
 * Runs at the head of the modpack's member-fire procedure without cancelling it, so the order is
 * cleared before the procedure's own work begins.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.crew19525.CrewOrders19525;
import com.obtevan.demoniclegends.update19521.CrewLimits19521;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 19525. When a player fires the crew member selected in the team screen, that member's standing
 * order is cleared if the player controls it.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.MemberFireProcedure", remap = false)
public abstract class CrewFire19525Mixin {
	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), remap = false)
	private static void fire(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo info) {
		// Only server players pass; for any other entity the procedure runs with no extra step.
		if (!(entity instanceof ServerPlayer killer))
			return;
		// If the player has no modpack variables capability, nothing is cleared.
		killer.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(variables -> {
			// The team screen's selection is resolved through CrewLimits19521.find on the player's
			// f_8924_; the result must be a Mob that CrewOrders19525 says this player controls,
			// otherwise the order is kept.
			if (CrewLimits19521.find(killer.f_8924_, variables.team_gui_entity) instanceof Mob crewman && CrewOrders19525.controls(killer, crewman))
				crewman.getPersistentData().m_128473_("CrewOrder19525");
        });
    }
}
