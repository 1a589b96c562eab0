/*
 * Widens the box returned by the Entity method m_6921_ for entities that FenrirController.form
 * reports as form 2. It leaves every other entity's box as computed.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fenrir.FenrirController;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Entity.class, remap = false)
public abstract class FenrirCullMixin {
	@Inject(method = "m_6921_()Lnet/minecraft/world/phys/AABB;", at = @At("HEAD"), cancellable = true)
	private void bounds(CallbackInfoReturnable<AABB> callback) {
		Entity self = (Entity) (Object) this;
		// Any form other than 2 returns early and keeps the entity's own box.
		if (FenrirController.form(self) != 2) return;
		double range = 11.0;
		double vertical = 1.0;
		// The box is built from the three position values m_20185_, m_20186_ and m_20189_. It
		// spans range on each horizontal side, reaches one block below, and goes range plus one
		// above. For example, position (0, 64, 0) gives corners (-11, 63, -11) and (11, 76, 11).
		callback.setReturnValue(new AABB(self.m_20185_() - range, self.m_20186_() - vertical, self.m_20189_() - range,
				self.m_20185_() + range, self.m_20186_() + range + vertical, self.m_20189_() + range));
	}
}
