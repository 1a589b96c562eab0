/*
 * Renumbers a Harald's parts whenever the entity itself gets a new id through m_20234_, so part
 * ids keep following the entity's id.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.NativeHumans;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.entity.PartEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Entity.class, remap = false)
public abstract class HaraldPartIdsMixin {
	@Inject(method = "m_20234_(I)V", at = @At("HEAD"))
	private void ids(int id, CallbackInfo callback) {
		if (!((Object) this instanceof NativeHumans.Harald harald))
			return;

		// A Harald whose getParts returns null is left alone.
		PartEntity<?>[] parts = harald.getParts();
		if (parts == null)
			return;

		// Part i gets id + i + 1, so id 40 with three parts gives 41, 42 and 43. HaraldPartsMixin
		// uses the same numbering at construction.
		for (int index = 0; index < parts.length; index++)
			parts[index].m_20234_(id + index + 1);
	}
}
