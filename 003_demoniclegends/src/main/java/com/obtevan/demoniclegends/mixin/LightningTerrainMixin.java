/*
 * Keeps lightning bolts tagged NewEraLightning from changing terrain where TerrainRules.allowed
 * rejects bolt.m_9236_(). The fire handler cancels the hooked fire step, and the redirect skips
 * the m_147150_ call inside m_8119_. Both rely on the same newna$protected check, so untagged
 * bolts behave normally.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.TerrainRules;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LightningBolt.class, remap = false)
public abstract class LightningTerrainMixin {
	private boolean newna$protected() {
		LightningBolt bolt = (LightningBolt) (Object) this;
		// Both conditions must hold: a bolt without the tag is never protected, whatever the
		// level.
		return bolt.getPersistentData().m_128471_("NewEraLightning")
				&& !TerrainRules.allowed(bolt.m_9236_());
	}

	private void fire(int impact, CallbackInfo callback) {
		if (newna$protected())
			callback.cancel();
	}

	@Shadow
	private static void m_147150_(Level level, BlockPos position) {
		throw new AssertionError("Mixin shadow");
	}

	@Redirect(method = "m_8119_", at = @At(value = "INVOKE",
			target = "Lnet/minecraft/world/entity/LightningBolt;m_147150_(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;)V"),
			remap = false)
	private void copper(Level level, BlockPos position) {
		if (!newna$protected())
			m_147150_(level, position);
	}
}
