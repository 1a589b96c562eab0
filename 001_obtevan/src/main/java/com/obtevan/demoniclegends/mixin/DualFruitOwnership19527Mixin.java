/*
 * Replaces FruitOwnership.eating for eligible server players who start eating an item that
 * DualFruits19526.fruit accepts. Those players get an ownership check only while they hold fewer
 * than two fruits. All other entities and items go through the original handler.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fruits.FruitOwnership;
import com.obtevan.demoniclegends.update19526.DualFruits19526;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FruitOwnership.class, remap = false, priority = 9000)
public abstract class DualFruitOwnership19527Mixin {
	@Inject(method = "eating(Lnet/minecraftforge/event/entity/living/LivingEntityUseItemEvent$Start;)V", at = @At("HEAD"), cancellable = true)
	private static void newEra$limit(LivingEntityUseItemEvent.Start event, CallbackInfo callback) {
		if (event.getEntity() instanceof ServerPlayer player && DualFruits19526.eligible(player) && DualFruits19526.fruit(event.getItem())) {
			// With count 0 or 1, an item for which FruitOwnership.check fails is refused. With
			// count 2 or more, no ownership check happens here, yet the original handler is still
			// skipped.
			if (DualFruits19526.count(DualFruits19526.data(player)) < 2 && !FruitOwnership.check(player, event.getItem())) {
				event.setCanceled(true);
				// Sends the refusal text to the player through m_5661_ with the flag true.
				player.m_5661_(Component.m_237113_("This Devil Fruit belongs to another player."), true);
			}
			// This runs whether or not the event was cancelled, so the original eating handler
			// never runs for this case.
			callback.cancel();
		}
	}
}
