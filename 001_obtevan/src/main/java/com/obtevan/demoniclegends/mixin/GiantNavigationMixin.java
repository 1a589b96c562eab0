/*
 * Sends navigation for mobs that ElderNavigation manages through ElderNavigation. Moving to an
 * entity, to a point or along a path each becomes ElderNavigation.approach toward one position.
 * Path creation returns ElderNavigation.request instead of vanilla pathfinding. For other mobs,
 * path creation can return Navigation157's cached path when Navigation157.defer says so. Otherwise
 * the original methods run.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.performance.ElderNavigation;
import com.obtevan.demoniclegends.update19885.Navigation157;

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
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PathNavigation.class, remap = false)
public abstract class GiantNavigationMixin {
	@Shadow @Final protected Mob f_26494_;

	/**
	 * The managed check is repeated on every call rather than stored.
	 */
	@Unique
	private boolean newEraGiant() {
		return ElderNavigation.managed(f_26494_);
	}

	@Inject(method = "m_5624_(Lnet/minecraft/world/entity/Entity;D)Z", at = @At("HEAD"), cancellable = true)
	private void entity(Entity target, double speed, CallbackInfoReturnable<Boolean> callback) {
		// A null target returns false without calling approach. Only the target's position at the
		// moment of the call, from m_20182_(), is passed on.
		if (newEraGiant())
			callback.setReturnValue(target != null && ElderNavigation.approach(f_26494_, target.m_20182_(), speed));
	}

	@Inject(method = "m_26519_(DDDD)Z", at = @At("HEAD"), cancellable = true)
	private void point(double x, double y, double z, double speed, CallbackInfoReturnable<Boolean> callback) {
		// The boolean from approach becomes this method's own result.
		if (newEraGiant())
			callback.setReturnValue(ElderNavigation.approach(f_26494_, new Vec3(x, y, z), speed));
	}

	@Inject(method = "m_148222_(Ljava/util/Set;IZIF)Lnet/minecraft/world/level/pathfinder/Path;", at = @At("HEAD"), cancellable = true)
	private void create(Set<BlockPos> targets, int range, boolean relaxed, int depth, float accuracy, CallbackInfoReturnable<Path> callback) {
		// For managed mobs, range, relaxed, depth and accuracy are ignored, and only the target
		// set is passed on. Navigation157 is consulted only for unmanaged mobs. When defer returns
		// false, vanilla path creation runs.
		if (newEraGiant())
			callback.setReturnValue(ElderNavigation.request(f_26494_, targets));
		else if (Navigation157.defer(f_26494_))
			callback.setReturnValue(Navigation157.cached(f_26494_));
	}

	@Inject(method = "m_26536_(Lnet/minecraft/world/level/pathfinder/Path;D)Z", at = @At("HEAD"), cancellable = true)
	private void path(Path path, double speed, CallbackInfoReturnable<Boolean> callback) {
		// Only the position from path.m_77406_(), turned into a Vec3 by m_82539_, is passed on;
		// the rest of the path is not. A null path returns false.
		if (newEraGiant())
			callback.setReturnValue(path != null && ElderNavigation.approach(f_26494_, Vec3.m_82539_(path.m_77406_()), speed));
	}
}
