// Stand-in for the MinePiece mod: net.mcreator.minepiece.GenericArmorLayer (draws a mob's worn armor on its bones;
// drawing does nothing).
package net.mcreator.minepiece;

import net.minecraft.world.entity.LivingEntity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.ItemArmorGeoLayer;

public class GenericArmorLayer<T extends LivingEntity & GeoAnimatable> extends ItemArmorGeoLayer<T> {
    public GenericArmorLayer(GeoRenderer<T> renderer) { super(renderer); }
}
