/*
 * Runs at the start of Entity.m_20011_ and hands the entity and the bounds it was given to
 * FormIndex152.track before the original body runs. This lets the index see every bounds change
 * made through that method.
 */
package com.obtevan.demoniclegends.mixin.update19880;

import com.obtevan.demoniclegends.update19880.FormIndex152;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Entity.class, remap = false)
public abstract class EntityBounds152Mixin {
	@Inject(method = "m_20011_(Lnet/minecraft/world/phys/AABB;)V", at = @At("HEAD"))
	private void moved(AABB bounds, CallbackInfo info) {
		// The double cast through Object is needed because the mixin class is not a subtype of
		// Entity at compile time.
		FormIndex152.track((Entity) (Object) this, bounds);
	}
}
