/*
 * Runs extra logic around the mod's entity-death procedure. DeathRewards.begin is asked first and
 * can veto the whole procedure. DeathRewards.finish runs once the procedure body has completed, so
 * begin and finish bracket it for the same entity and event.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.DeathRewards;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.WhenEntityDieProcedure", remap = false)
public abstract class DeathRewardMixin {
	/**
	 * When begin returns false, the original death procedure is skipped entirely. Any other result
	 * lets it run as usual.
	 */
	@Inject(method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
	private static void newEra$beginDeath(Event event, LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo callback) {
		if (!DeathRewards.begin(world, entity, event)) callback.cancel();
	}

	/**
	 * Hooked at RETURN so that finish sees whatever the original procedure changed on the entity
	 * during the death.
	 */
	@Inject(method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("RETURN"))
	private static void newEra$finishDeath(Event event, LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo callback) {
		DeathRewards.finish(entity, event);
	}
}
