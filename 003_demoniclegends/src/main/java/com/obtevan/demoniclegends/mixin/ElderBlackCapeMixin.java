/*
 * Swaps the geometry and texture locations returned by EthanbaronVNusjuroModel for black cape
 * variants in the demoniclegends namespace, reading the original result at return and choosing a
 * human or hybrid kit from it.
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
    /**
     * Only the two listed geometry paths are replaced, and any other path keeps the original
     * location; for example "geo/nasujuro_humanbeast.geo.json" becomes
     * demoniclegends:geo/nusjuro_black_cape_hybrid.geo.json.
     */
    @Inject(method = "getModelResource(Lnet/mcreator/minepiece/entity/EthanbaronVNusjuroEntity;)Lnet/minecraft/resources/ResourceLocation;", at = @At("RETURN"), cancellable = true)
    private void model(EthanbaronVNusjuroEntity entity, CallbackInfoReturnable<ResourceLocation> info) {
        String path = info.getReturnValue().m_135815_();
        String kit = path.equals("geo/biped.geo.json") ? "human"
                : path.equals("geo/nasujuro_humanbeast.geo.json") ? "hybrid" : null;
        if (kit != null)
            info.setReturnValue(new ResourceLocation("demoniclegends",
                    "geo/nusjuro_black_cape_" + kit + ".geo.json"));
    }

    /**
     * Unlike the model hook, this always replaces the texture: a path containing "humanbeast"
     * gives the hybrid png, and anything else gives the human png.
     */
    @Inject(method = "getTextureResource(Lnet/mcreator/minepiece/entity/EthanbaronVNusjuroEntity;)Lnet/minecraft/resources/ResourceLocation;", at = @At("RETURN"), cancellable = true)
    private void texture(EthanbaronVNusjuroEntity entity, CallbackInfoReturnable<ResourceLocation> info) {
        String kit = info.getReturnValue().m_135815_().contains("humanbeast") ? "hybrid" : "human";
        info.setReturnValue(new ResourceLocation("demoniclegends",
                "textures/expansion/nusjuro_black_cape_" + kit + ".png"));
    }
}
