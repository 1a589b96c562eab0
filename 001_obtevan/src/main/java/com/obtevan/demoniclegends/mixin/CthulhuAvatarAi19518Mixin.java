/*
 * Skips a mod's AI procedure for any entity that CthulhuController19518.avatar accepts. All other
 * entities run the procedure unchanged.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.cthulhu19518.CthulhuController19518;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Priority 3500 orders this hook against other mixins on the same procedure.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.AIJinbeProcedure", remap = false, priority = 3500)
public abstract class CthulhuAvatarAi19518Mixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, require = 1)
	private static void cthulhuAvatar19518(LevelAccessor level, Entity entity, CallbackInfo callback) {
		if (CthulhuController19518.avatar(entity)) callback.cancel();
	}
}
