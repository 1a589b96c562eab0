/*
 * Stops CrewFruitCombat.tick from handling mobs that VenomController.fruit accepts, by cancelling
 * that handler at its start.
 */
package com.obtevan.demoniclegends.mixin.venom1980;

import com.obtevan.demoniclegends.fruits.CrewFruitCombat;
import com.obtevan.demoniclegends.venom1980.VenomController;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CrewFruitCombat.class, remap = false, priority = 10000)
public abstract class VenomCrewMixin {
	@Inject(method = "tick(Lnet/minecraftforge/event/entity/living/LivingEvent$LivingTickEvent;)V", at = @At("HEAD"), cancellable = true)
	private static void venom(LivingEvent.LivingTickEvent event, CallbackInfo info) {
		// The instanceof test is evaluated first, so fruit is only called for mobs. Non-mob living
		// entities, such as players, always get the original tick.
		if (event.getEntity() instanceof Mob && VenomController.fruit(event.getEntity()))
			info.cancel();
	}
}
