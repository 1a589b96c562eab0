/*
 * Swaps the model and texture of the mod's EthanbaronVNusjuro entity for this mod's black-cape
 * variants. It works by rewriting the locations the original model class returns, choosing a
 * "human" or "hybrid" variant from the original path.
 */
package com.obtevan.demoniclegends.mixin;

import net.mcreator.minepiece.entity.EthanbaronVNusjuroEntity;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.minepiece.entity.model.EthanbaronVNusjuroModel", remap = false)
public abstract class ElderBlackCapeMixin {
	@Inject(method = "getModelResource(Lnet/mcreator/minepiece/entity/EthanbaronVNusjuroEntity;)Lnet/minecraft/resources/ResourceLocation;", at = @At("RETURN"), cancellable = true)
	private void newEra$cape(EthanbaronVNusjuroEntity entity, CallbackInfoReturnable<ResourceLocation> callback) {
		// Runs at RETURN so the original choice of model is known before it is rewritten.
		String path = callback.getReturnValue().m_135815_();
		// Only two exact paths are mapped. For example, geo/biped.geo.json becomes
		// demoniclegends:geo/nusjuro_black_cape_human.geo.json. Any other path leaves form null.
		String form = path.equals("geo/biped.geo.json") ? "human"
				: path.equals("geo/nasujuro_humanbeast.geo.json") ? "hybrid" : null;
		// With a null form the original model location is returned unchanged.
		if (form != null) {
			callback.setReturnValue(new ResourceLocation("demoniclegends", "geo/nusjuro_black_cape_" + form + ".geo.json"));
		}
	}

	@Inject(method = "getTextureResource(Lnet/mcreator/minepiece/entity/EthanbaronVNusjuroEntity;)Lnet/minecraft/resources/ResourceLocation;", at = @At("RETURN"), cancellable = true)
	private void newEra$capeTexture(EthanbaronVNusjuroEntity entity, CallbackInfoReturnable<ResourceLocation> callback) {
		// Unlike the model hook, every texture is replaced. A path containing humanbeast picks the
		// hybrid texture, and any other path falls back to the human texture.
		String form = callback.getReturnValue().m_135815_().contains("humanbeast") ? "hybrid" : "human";
		callback.setReturnValue(new ResourceLocation("demoniclegends", "textures/expansion/nusjuro_black_cape_" + form + ".png"));
	}
}
