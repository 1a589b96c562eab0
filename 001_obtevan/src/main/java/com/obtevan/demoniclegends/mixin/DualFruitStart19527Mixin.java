/*
 * Changes how an eligible player's Devil Fruit stack answers the ItemStack use call that takes a
 * level, player and hand. Instead of running the item's own handling, the call returns whatever
 * ItemUtils.m_150959_ gives for the same level, player and hand.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19526.DualFruits19526;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ItemStack.class, remap = false, priority = 9000)
public abstract class DualFruitStart19527Mixin {
	@Inject(method = "m_41682_(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/InteractionHand;)Lnet/minecraft/world/InteractionResultHolder;", at = @At("HEAD"), cancellable = true)
	private void newEra$start(Level world, Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResultHolder<ItemStack>> callback) {
		// Both checks must pass. A non-fruit stack, or an ineligible player, gets the normal item
		// behaviour.
		if (DualFruits19526.eligible(player) && DualFruits19526.fruit((ItemStack) (Object) this)) callback.setReturnValue(ItemUtils.m_150959_(world, player, hand));
	}
}
