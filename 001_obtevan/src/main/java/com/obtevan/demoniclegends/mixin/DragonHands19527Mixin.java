/*
 * Blocks dragon NPCs, as NpcBalance19527.dragon decides, from receiving stacks that
 * NpcBalance19527.pipe matches in either hand. It does this through the Mob method that takes an
 * equipment slot and a stack.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19527.NpcBalance19527;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Mob.class, remap = false, priority = 7000)
public abstract class DragonHands19527Mixin {
	@Inject(method = "m_8061_(Lnet/minecraft/world/entity/EquipmentSlot;Lnet/minecraft/world/item/ItemStack;)V", at = @At("HEAD"), cancellable = true)
	private void newEra$noPipe(EquipmentSlot slot, ItemStack stack, CallbackInfo callback) {
		// Only the two hand slots are filtered, so armour slots still accept the same stack.
		if (slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND) {
			// The cast goes through Object because the mixin class is not a LivingEntity at
			// compile time, while at runtime this is the Mob. Cancelling leaves the slot as it
			// was.
			if (NpcBalance19527.dragon((LivingEntity) (Object) this) && NpcBalance19527.pipe(stack)) {
				callback.cancel();
			}
		}
	}
}
