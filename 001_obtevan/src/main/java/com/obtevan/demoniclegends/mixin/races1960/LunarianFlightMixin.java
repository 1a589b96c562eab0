/*
 * Redirects the PlayerSkill1 read in AIDevilFruitUserProcedure.execute. For LUNARIAN players the
 * value depends on LunarianFlight91.available rather than on the stored field, and all other
 * entities see the field as stored.
 */
package com.obtevan.demoniclegends.mixin.races1960;

import com.obtevan.demoniclegends.races1960.Race;
import com.obtevan.demoniclegends.races1960.RaceState;
import com.obtevan.demoniclegends.update19832.LunarianFlight91;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.AIDevilFruitUserProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = AIDevilFruitUserProcedure.class, remap = false)
public abstract class LunarianFlightMixin {
	@Redirect(method = "execute", at = @At(value = "FIELD", target = "Lnet/mcreator/minepiece/network/MinepieceModVariables$PlayerVariables;PlayerSkill1:D"), require = 1)
	private static double raceFlight(MinepieceModVariables.PlayerVariables vars, Entity entity) {
		// This is a nested ternary. A LUNARIAN player gets 9 when available returns true and 0
		// when it returns false. A non-player, or a player of another race, gets
		// vars.PlayerSkill1. require = 1 makes the mixin fail if the read is not found.
		return entity instanceof Player && RaceState.get(entity) == Race.LUNARIAN ? LunarianFlight91.available(entity) ? 9 : 0 : vars.PlayerSkill1;
	}
}
