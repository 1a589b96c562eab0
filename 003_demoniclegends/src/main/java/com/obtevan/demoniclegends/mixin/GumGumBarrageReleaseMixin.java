/*
 * Finishes the barrage when a server player whose PlayerBarrageActive157 value is 23 releases the
 * technique key. The release procedure is not cancelled.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.GumGumBarrages;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Releasing the technique key while barrage 23 is active finishes the Gum Gum barrage.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.KeyStartTechniqueOnKeyReleasedProcedure", remap = false)
public abstract class GumGumBarrageReleaseMixin {
	private static void release(Entity entity, CallbackInfo ci) {
		// A missing value reads as 0, so only an explicit 23 leads to finish.
		if (entity instanceof ServerPlayer shield && shield.getPersistentData()
				.m_128451_("PlayerBarrageActive157") == 23) GumGumBarrages.finish(shield);
	}
}
