/*
 * Overrides m_6921_ for any entity whose FruitForms state has kind 8. Such an entity gets a fixed
 * tall box around its position. Entities with no state or another kind keep the original box.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.Profile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Entity.class, remap = false)
public abstract class GiantPlayerBoundsMixin {
	@Inject(method = "m_6921_", at = @At("HEAD"), cancellable = true, remap = false)
	private void visualBounds(CallbackInfoReturnable<AABB> callback) {
		var self = (Entity) (Object) this;
		var state = FruitForms.state(self);
	
		if (state == null || state.kind() != 8)
			return;

		// The half-width is LOKI's width times 1.8. For example, a width of 5 gives 9 blocks on
		// each side in x and z.
		double scale = Profile.LOKI.width * 1.8;
		double x = self.m_20185_();
		double y = self.m_20186_();
		double z = self.m_20189_();
		// Vertically the box spans from 2 below the entity's position to 110 above it, whatever
		// the entity's actual height.
		callback.setReturnValue(new AABB(x - scale, y - 2, z - scale, x + scale, y + 110, z + scale));
	}
}
