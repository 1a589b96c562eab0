package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.Profile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives entities in the giant form (kind 8) a wide, tall visual bounding box; all others keep
 * vanilla bounds.
 */
@Mixin(value = Entity.class, remap = false)
public abstract class GiantPlayerBoundsMixin {
	/**
	 * A kind 8 form keeps its position but gets a box 1.8 times the Loki width in every horizontal
	 * direction, from 2 below to 110 above its feet.
	 */
	private void visualBounds(CallbackInfoReturnable<AABB> cir) {
		Entity self = (Entity) (Object) this;
		FruitForms.State state = FruitForms.state(self);
		if (state == null || state.kind() != 8) return;
		double r = Profile.LOKI.width * 1.8D;
		double x = self.m_20185_();
		double y = self.m_20186_();
		double z = self.m_20189_();
		cir.setReturnValue(new AABB(x - r, y - 2.0D, z - r, x + r, y + 110.0D, z + r));
	}
}
