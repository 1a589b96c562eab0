/*
 * Ends the gum barrage for server players once the technique key-release procedure finishes. It
 * calls GumGumBarrages.finish when the persistent integer PlayerBarrageActive157 equals 23.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.GumGumBarrages;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.KeyStartTechniqueOnKeyReleasedProcedure", remap = false)
public abstract class GumGumBarrageReleaseMixin {
	/**
	 * The hook runs at TAIL and never cancels, so the original release handling runs before it.
	 */
	@Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)V", at = @At("TAIL"), remap = false)
	private static void release(Entity entity, CallbackInfo callback) {
		// Non-server entities are left alone. So is any other stored value, including a missing
		// key, which reads as 0.
		if (entity instanceof ServerPlayer player && player.getPersistentData().m_128451_("PlayerBarrageActive157") == 23)
			GumGumBarrages.finish(player);
	}
}
