/*
 * Redirects Kaido's three GeckoLib asset lookups to stage-specific files. Each lookup asks
 * Kaido109.suffix for the entity's stage; a non-null suffix is spliced into the minepiece path and
 * returned at once, while a null suffix lets the original lookup continue. The three handlers
 * query suffix separately, so model, animation and texture only line up when it returns the same
 * string for all three.
 */
package com.obtevan.demoniclegends.mixin.update19849;

import com.obtevan.demoniclegends.update19849.Kaido109;

import net.mcreator.minepiece.entity.KaidouEntity;
import net.mcreator.minepiece.entity.model.KaidouModel;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = KaidouModel.class, remap = false)
/**
 * Update Anchor: Selects the matching Kaido model, animation and texture for the current stage.
 *
 * Finite target list:
 * - KaidouModel#getModelResource(KaidouEntity)
 * - KaidouModel#getAnimationResource(KaidouEntity)
 * - KaidouModel#getTextureResource(KaidouEntity)
 * - Alternate stages stop at their own branch; normal rendering continues to original assets.
 */
public abstract class KaidoModel109Mixin {
	@Inject(method = "getModelResource", at = @At("HEAD"), cancellable = true)
	private void model(KaidouEntity entity, CallbackInfoReturnable<ResourceLocation> ci) {
		String stage = Kaido109.suffix(entity);
		// A suffix such as "2" gives minepiece:geo/kaidou2.geo.json.
		if (stage != null)
			ci.setReturnValue(new ResourceLocation("minepiece", "geo/kaidou" + stage + ".geo.json"));
	}

	@Inject(method = "getAnimationResource", at = @At("HEAD"), cancellable = true)
	private void animation(KaidouEntity entity, CallbackInfoReturnable<ResourceLocation> ci) {
		String stage = Kaido109.suffix(entity);
		// With that suffix the animation becomes animations/kaidou2.animation.json.
		if (stage != null)
			ci.setReturnValue(new ResourceLocation("minepiece", "animations/kaidou" + stage + ".animation.json"));
	}

	@Inject(method = "getTextureResource", at = @At("HEAD"), cancellable = true)
	private void skin(KaidouEntity entity, CallbackInfoReturnable<ResourceLocation> ci) {
		String stage = Kaido109.suffix(entity);
		// Textures follow the same naming, for example textures/entities/kaidou2.png.
		if (stage != null)
			ci.setReturnValue(new ResourceLocation("minepiece", "textures/entities/kaidou" + stage + ".png"));
	}
}
