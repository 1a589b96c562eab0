/*
 * Forces the technique-ownership overlay check to report true for entities that
 * Gear4Controller19529.fruit accepts. The player variables must also have UseDevilAbilities set,
 * or the persistent boolean NativeGumGear19538 must be true.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear419529.Gear4Controller19529;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.minepiece.procedures.OverlayHaveTechniqueProcedure", remap = false, priority = 9000)
public abstract class GumOwnedTechnique19538Mixin {
	@Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
	private static void fruit(Entity entity, CallbackInfoReturnable<Boolean> callback) {
		// orElse(false) lets the original procedure run when the capability is absent. The
		// original also runs when either condition fails, so this hook can only force true and
		// never forces false.
		if (Gear4Controller19529.fruit(entity) && entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(variables -> {
			return variables.UseDevilAbilities || entity.getPersistentData().m_128471_("NativeGumGear19538");
		}).orElse(false))
			callback.setReturnValue(true);
	}
}
