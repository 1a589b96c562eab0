// Stand-in for the MinePiece mod: net.mcreator.minepiece.client.renderer.EnelRenderer (the GeckoLib renderer of Enel).
package net.mcreator.minepiece.client.renderer;

import net.mcreator.minepiece.entity.EnelEntity;
import net.mcreator.minepiece.entity.model.EnelModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class EnelRenderer extends GeoEntityRenderer<EnelEntity> {
    public EnelRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new EnelModel());
        this.f_114477_ = 0.5f;
    }
}
