/*
 * Stops a mod status-setting procedure before its body runs when CrewFruitCombat reports the
 * entity as fed and the entity's persistent data already holds CrewFruitOriginal190.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fruits.CrewFruitCombat;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.SetStatusProcedure", remap = false)
public abstract class CrewFruitStatsMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, require = 0)
	private static void preserve(Entity entity, double original, double accumulated, double propertyType, double set, CallbackInfo callback) {
		// m_128441_ only checks that the key is present, so the value stored under it does not
		// matter here.
		if (CrewFruitCombat.fed(entity) && entity.getPersistentData().m_128441_("CrewFruitOriginal190"))
			callback.cancel();
	}
}
