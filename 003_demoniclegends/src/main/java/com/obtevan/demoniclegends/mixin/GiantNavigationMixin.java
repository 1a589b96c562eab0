/*
 * Each hooked PathNavigation method first asks ElderNavigation whether the owning mob is managed;
 * unmanaged mobs fall through to regular navigation. For managed mobs, moves toward an entity, a
 * point or an existing path become ElderNavigation.approach toward a single position. Path
 * creation becomes ElderNavigation.request with the target set.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.performance.ElderNavigation;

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
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands path requests of mobs managed by {@link ElderNavigation} over to it instead of the
 * regular navigation.
 */
@Mixin(value = PathNavigation.class, remap = false)
public abstract class GiantNavigationMixin {

	/**
	 * The mob that owns this navigation; every handler passes it to ElderNavigation.
	 */
	@Shadow @Final protected Mob f_26494_;

	@Unique
	private boolean newEraGiant() {
		return ElderNavigation.managed(this.f_26494_);
	}

	private void entity(Entity entity, double speed, CallbackInfoReturnable<Boolean> cir) {
		if (!newEraGiant()) return;
		// A null target answers false without calling approach; otherwise the target's current
		// position is used.
		cir.setReturnValue(entity != null && ElderNavigation.approach(this.f_26494_, entity.m_20182_(), speed));
	}

	private void point(double x, double y, double z, double speed, CallbackInfoReturnable<Boolean> cir) {
		if (!newEraGiant()) return;
		cir.setReturnValue(ElderNavigation.approach(this.f_26494_, new Vec3(x, y, z), speed));
	}

	private void create(Set<BlockPos> positions, int accuracy, boolean accessible, int reachRange, float followRange, CallbackInfoReturnable<Path> cir) {
		if (!newEraGiant()) return;
		// Only the mob and the position set reach request; accuracy, reach and follow range are
		// dropped.
		cir.setReturnValue(ElderNavigation.request(this.f_26494_, positions));
	}

	private void path(Path path, double speed, CallbackInfoReturnable<Boolean> cir) {
		if (!newEraGiant()) return;
		// A null path answers false; otherwise only the path's m_77406_ block, turned into a Vec3
		// by Vec3.m_82539_, is approached, not its intermediate nodes.
		cir.setReturnValue(path != null && ElderNavigation.approach(this.f_26494_, Vec3.m_82539_(path.m_77406_()), speed));
	}
}
