/*
 * When a Harald instance receives a new id, its parts are renumbered to the ids that directly
 * follow it. Any other entity, or a Harald without a parts array, is left alone.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.NativeHumans;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.entity.PartEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Gives Harald's parts the ids directly following the parent's id. */
@Mixin(value = Entity.class, remap = false)
public abstract class HaraldPartIdsMixin {
	private void ids(int id, CallbackInfo ci) {
		if (!((Object) this instanceof NativeHumans.Harald harald)) return;
		PartEntity<?>[] parts = harald.getParts();
		if (parts == null) return;
		// The numbering starts after the given id: id 100 with three parts gives 101, 102 and 103.
		for (int i = 0; i < parts.length; i++) parts[i].m_20234_(id + i + 1);
	}
}
