package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.cthulhu19518.CthulhuController19518;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.DevilFruitUserOnEffectActiveTickProcedure", remap = false, priority = 3500)
public abstract class CthulhuWater19518Mixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, require = 1)
	private static void cthulhuAquatic19518(Entity entity, CallbackInfo callback) {
		// Aquatic entities get water handling in place of the usual devil-fruit effect tick, which
		// is then skipped.
		if (CthulhuController19518.aquatic(entity)) {
			CthulhuController19518.water((LivingEntity) entity);
			callback.cancel();
		}
	}
}
