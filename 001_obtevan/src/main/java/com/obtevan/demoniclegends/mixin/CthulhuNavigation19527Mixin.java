/*
 * Takes path navigation away from mobs that CthulhuPhysics19527.active accepts. Requests to move
 * toward an entity or a coordinate become a CthulhuPhysics19527.steer call toward that point and
 * report false. Path finding returns null and the per-tick path update is skipped. Mobs that are
 * not active keep normal navigation, because each hook falls through without touching the
 * callback.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19527.CthulhuPhysics19527;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PathNavigation.class, remap = false)
public abstract class CthulhuNavigation19527Mixin {
	/**
	 * f_26494_ is the mob that owns this navigation, shadowed so each hook can test and steer it.
	 */
	@Shadow
	@Final
	protected Mob f_26494_;

	/**
	 * Both named methods take an entity and a speed, and the hook steers toward the target's
	 * current position from m_20182_.
	 */
	@Inject(method = {"m_6573_", "m_5624_"}, at = @At("HEAD"), cancellable = true, require = 1, remap = true)
	private void target(Entity target, double speed, CallbackInfoReturnable<Boolean> callback) {
		if (CthulhuPhysics19527.active(this.f_26494_)) {
			CthulhuPhysics19527.steer(this.f_26494_, target.m_20182_());
			// Returning false tells callers no path was started, even though steering has already
			// been applied.
			callback.setReturnValue(Boolean.valueOf(false));
		}
	}

	@Inject(method = {"m_26519_"}, at = @At("HEAD"), cancellable = true, require = 1, remap = true)
	private void position(double x, double y, double z, double speed, CallbackInfoReturnable<Boolean> callback) {
		if (CthulhuPhysics19527.active(this.f_26494_)) {
			CthulhuPhysics19527.steer(this.f_26494_, new Vec3(x, y, z));
			callback.setReturnValue(Boolean.valueOf(false));
		}
	}

	@Inject(method = "m_26524_", at = @At("HEAD"), cancellable = true, require = 1, remap = true)
	private void find(Set<BlockPos> targets, int reach, boolean offsetUpward, int accuracy, float followRange,
			CallbackInfoReturnable<Path> callback) {
		// A null path is returned in place of a search result, so no path is built for active
		// mobs.
		if (CthulhuPhysics19527.active(this.f_26494_)) callback.setReturnValue(null);
	}

	@Inject(method = "m_7638_", at = @At("HEAD"), cancellable = true, require = 1, remap = true)
	private void pathTick(CallbackInfo callback) {
		// Skipping the whole update keeps any stored path from moving the mob.
		if (CthulhuPhysics19527.active(this.f_26494_)) callback.cancel();
	}
}
