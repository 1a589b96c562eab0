/*
 * Points the Sanji entity at this mod's geometry and animation files and picks one of three
 * textures from the entity's texture string.
 */
package com.obtevan.demoniclegends.client;

import net.mcreator.minepiece.entity.SanjiOnigashimaEntity;
import net.mcreator.minepiece.entity.model.SanjiOnigashimaModel;
import net.minecraft.resources.ResourceLocation;

public final class ElbaphSanjiModel extends SanjiOnigashimaModel {
    private static final ResourceLocation MODEL=new ResourceLocation("demoniclegends","geo/elbaph_sanji.geo.json");
    private static final ResourceLocation ANIMATIONS=new ResourceLocation("demoniclegends","animations/elbaph_sanji.animation.json");
    private static final ResourceLocation NORMAL=new ResourceLocation("demoniclegends","textures/entity/elbaph_sanji.png");
    private static final ResourceLocation DIABLE=new ResourceLocation("demoniclegends","textures/entity/elbaph_sanji_diable.png");
    private static final ResourceLocation IFRIT=new ResourceLocation("demoniclegends","textures/entity/elbaph_sanji_ifrit.png");
    @Override public ResourceLocation getModelResource(SanjiOnigashimaEntity entity){return MODEL;}
    @Override public ResourceLocation getAnimationResource(SanjiOnigashimaEntity entity){return ANIMATIONS;}
    @Override public ResourceLocation getTextureResource(SanjiOnigashimaEntity entity){
        var texture=entity.getTexture();
        // "ifrit" is tested first, so a string containing both names gets IFRIT, while one with
        // neither, such as "sanji", falls back to NORMAL.
        return texture.contains("ifrit")?IFRIT:texture.contains("diable")?DIABLE:NORMAL;
    }
}
