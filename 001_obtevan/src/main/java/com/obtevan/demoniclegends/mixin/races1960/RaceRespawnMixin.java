/*
 * For players, runs RaceEvents.passive and then m_6210_ at the start of
 * WhenRespawnProcedure.execute. Nothing is cancelled, so the procedure's own respawn code still
 * runs afterwards.
 */
package com.obtevan.demoniclegends.mixin.races1960;

import com.obtevan.demoniclegends.races1960.RaceEvents;

import net.mcreator.minepiece.procedures.WhenRespawnProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WhenRespawnProcedure.class, remap = false)
public abstract class RaceRespawnMixin {
	@Inject(method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"))
	private static void keepRace(Event event, LevelAccessor world, Entity entity, CallbackInfo ci) {
		if (entity instanceof Player player) {
			RaceEvents.passive(player);
			// This follows passive, so it runs after that call has finished and before any of the
			// original procedure body.
			player.m_6210_();
		}
	}
}
