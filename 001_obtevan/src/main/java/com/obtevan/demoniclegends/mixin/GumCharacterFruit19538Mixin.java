/*
 * Makes the character devil fruit procedure return the player's stored PlayerDevilFruit. This
 * applies to entities that Gear4Controller19529.fruit accepts, provided UseDevilAbilities is set
 * or the persistent boolean NativeGumGear19538 is true.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear419529.Gear4Controller19529;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure", remap = false, priority = 9000)
public abstract class GumCharacterFruit19538Mixin {
	@Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)Lnet/minecraft/world/item/ItemStack;", at = @At("HEAD"), cancellable = true)
	private static void gum(Entity entity, CallbackInfoReturnable<ItemStack> callback) {
		if (Gear4Controller19529.fruit(entity))
			entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(variables -> {
				if (variables.UseDevilAbilities || entity.getPersistentData().m_128471_("NativeGumGear19538"))
					callback.setReturnValue(variables.PlayerDevilFruit);
			});
	}
}
