/*
 * Stops lightning bolts tagged with the persistent "NewEraLightning" flag from affecting terrain
 * in levels that TerrainRules.allowed rejects. Both hooks share protectedWorld. One cancels the
 * bolt's m_20870_ call at its head. The other replaces the bolt's call to its static m_147150_
 * inside m_8119_ with a guarded call.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.TerrainRules;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LightningBolt.class, remap = false)
public abstract class LightningTerrainMixin {
	private boolean protectedWorld() {
		var bolt = (LightningBolt) (Object) this;
		// Both conditions must hold, so an untagged bolt is never blocked, whatever the level's
		// rules.
		return bolt.getPersistentData().m_128471_("NewEraLightning") && !TerrainRules.allowed(bolt.m_9236_());
	}

	@Inject(method = "m_20870_", at = @At("HEAD"), cancellable = true, remap = false)
	private void fire(int fire, CallbackInfo callback) {
		if (protectedWorld())
			callback.cancel();
	}

	/**
	 * Shadowed so the redirect can call the bolt's own static method; the AssertionError body is
	 * not reached once the shadow is applied.
	 */
	@Shadow
	private static void m_147150_(Level world, BlockPos position) {
		throw new AssertionError("Mixin shadow");
	}

	@Redirect(
			method = "m_8119_",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LightningBolt;m_147150_(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;)V"),
			remap = false)
	private void copper(Level world, BlockPos position) {
		// Only this one call is dropped in a protected level; the rest of m_8119_ keeps running.
		if (!protectedWorld())
			m_147150_(world, position);
	}
}
