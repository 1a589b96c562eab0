/*
 * Redirects the read of PlayerVariables.PlayerSkill1 inside
 * LogicAttackTargetStartProcedure.execute. When a mob's current target is a CELESTIAL player, the
 * procedure sees 12 instead of the stored field. require = 1 makes the mixin fail to apply if that
 * field read cannot be found.
 */
package com.obtevan.demoniclegends.mixin.races1960;

import com.obtevan.demoniclegends.races1960.Race;
import com.obtevan.demoniclegends.races1960.RaceState;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.LogicAttackTargetStartProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = LogicAttackTargetStartProcedure.class, remap = false)
public abstract class CelestialTargetMixin {
	/**
	 * A field redirect receives the PlayerVariables instance being read, followed by execute's own
	 * parameters, which is why w and e are available here.
	 */
	@Redirect(method = "execute", at = @At(value = "FIELD", target = "Lnet/mcreator/minepiece/network/MinepieceModVariables$PlayerVariables;PlayerSkill1:D"), require = 1)
	private static double raceTarget(MinepieceModVariables.PlayerVariables vars, LevelAccessor w, Entity e) {
		// Only a Mob supplies a target. Any other entity yields null, and null fails the Player
		// test below.
		LivingEntity target = e instanceof Mob mob ? mob.m_5448_() : null;
		// Example: a mob targeting a CELESTIAL player gets 12D. With no target, a non-player
		// target or a player of another race, it gets vars.PlayerSkill1 unchanged.
		return target instanceof Player && RaceState.get(target) == Race.CELESTIAL ? 12D : vars.PlayerSkill1;
	}
}
