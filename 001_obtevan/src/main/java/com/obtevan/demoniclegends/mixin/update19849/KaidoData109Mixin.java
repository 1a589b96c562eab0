package com.obtevan.demoniclegends.mixin.update19849;

import com.obtevan.demoniclegends.update19849.Kaido109;

import net.mcreator.minepiece.entity.KaidouEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KaidouEntity.class, remap = false)
/**
 * Update Anchor: Initializes Kaido's runtime phase after the entity's saved data is read.
 *
 * Finite target list:
 * - KaidouEntity#readAdditionalSaveData(CompoundTag)
 */
public abstract class KaidoData109Mixin {
	/**
	 * TAIL runs after the saved fields are read, so define sees loaded values rather than
	 * defaults. The handler omits the target's argument because it never uses it.
	 */
	@Inject(method = "m_7378_", at = @At("TAIL"))
	private void phase(CallbackInfo ci) {
		Kaido109.define((KaidouEntity) (Object) this);
	}
}
