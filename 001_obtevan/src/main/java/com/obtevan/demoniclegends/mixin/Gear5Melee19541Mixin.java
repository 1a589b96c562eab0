/*
 * Stops both weak melee attack procedures while the entity is busy with a move. Busy means
 * Gear5Player19538.running or ExpansionCombat.running reports true. The check runs at the head of
 * the procedure, and a true result cancels it.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.combat19538.Gear5Player19538;
import com.obtevan.demoniclegends.expansion.ExpansionCombat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = {"net.mcreator.minepiece.procedures.AttackWeakProcedure", "net.mcreator.minepiece.procedures.AttackWeakPunchProcedure"}, remap = false, priority = 2900)
public abstract class Gear5Melee19541Mixin {
	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
	private static void busy(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo callback) {
		// A null entity always lets the attack run. ExpansionCombat.running is asked only when
		// Gear5Player19538.running returns false.
		if (entity != null && (Gear5Player19538.running(entity) || ExpansionCombat.running(entity)))
			callback.cancel();
	}
}
