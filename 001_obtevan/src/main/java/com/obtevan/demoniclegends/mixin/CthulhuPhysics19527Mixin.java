/*
 * While CthulhuPhysics19527.active holds, swaps the entity's bounding box for the box
 * CthulhuPhysics19527.core builds around its position. The swap covers the two movement methods,
 * two block methods and two fluid checks, and the box is restored afterwards. A per-entity stack
 * lets these calls nest: each begin pushes the old box and position, and each end pops one entry.
 * The restored box is the saved one shifted by however far the entity moved in between, so
 * movement made under the core box carries over.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19527.CthulhuPhysics19527;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Priority 6000 orders these hooks relative to other mixins on Entity. Each HEAD hook swaps in the
 * core box and each TAIL or RETURN hook puts the real box back.
 */
@Mixin(value = Entity.class, remap = false, priority = 6000)
public abstract class CthulhuPhysics19527Mixin {
	@Unique
	private Deque<Object[]> newera$physics19527;

	@Unique
	private void newera$begin() {
		Entity entity = (Entity) (Object) this;
		// Inactive entities push nothing and keep their own box.
		if (!CthulhuPhysics19527.active(entity)) return;
		if (this.newera$physics19527 == null) this.newera$physics19527 = new ArrayDeque<>();
		// The position is saved with the box so end can work out how far the entity moved.
		this.newera$physics19527.push(new Object[] {entity.m_20191_(), entity.m_20182_()});
		// m_20011_ installs the core box, which is built from the current position.
		entity.m_20011_(CthulhuPhysics19527.core(entity.m_20182_()));
	}

	@Unique
	private void newera$end() {
		// When no begin pushed an entry, there is nothing to restore.
		if (this.newera$physics19527 == null || this.newera$physics19527.isEmpty()) return;
		Object[] saved = this.newera$physics19527.pop();
		if (saved.length == 0) return;
		Entity entity = (Entity) (Object) this;
		// Example: the box was saved at (0, 64, 0) and the entity is now at (2, 64, 0). m_82546_
		// gives (2, 0, 0), and m_82383_ moves the saved box by that, giving the original shape at
		// the new place.
		entity.m_20011_(((AABB) saved[0]).m_82383_(entity.m_20182_().m_82546_((Vec3) saved[1])));
	}

	@Inject(method = {"m_6478_", "m_6091_"}, at = @At("HEAD"), require = 1, remap = true)
	private void moving(MoverType mover, Vec3 movement, CallbackInfo callback) {
		newera$begin();
	}

	@Inject(method = {"m_6478_", "m_6091_"}, at = @At("TAIL"), require = 1, remap = true)
	private void moved(MoverType mover, Vec3 movement, CallbackInfo callback) {
		newera$end();
	}

	@Inject(method = {"m_20101_", "m_20317_"}, at = @At("HEAD"), require = 1, remap = true)
	private void blocks(CallbackInfo callback) {
		newera$begin();
	}

	@Inject(method = {"m_20101_", "m_20317_"}, at = @At("TAIL"), require = 1, remap = true)
	private void blocked(CallbackInfo callback) {
		newera$end();
	}

	@Inject(method = {"m_204032_", "m_204016_"}, at = @At("HEAD"), require = 1, remap = true)
	private void fluid(TagKey<Fluid> fluid, double fluidHeight, CallbackInfoReturnable<Boolean> callback) {
		newera$begin();
	}

	/**
	 * RETURN instead of TAIL restores the box at every return point of these boolean methods.
	 */
	@Inject(method = {"m_204032_", "m_204016_"}, at = @At("RETURN"), require = 1, remap = true)
	private void flowed(TagKey<Fluid> fluid, double fluidHeight, CallbackInfoReturnable<Boolean> callback) {
		newera$end();
	}
}
