// Stand-in for the MinePiece mod: net.mcreator.minepiece.GenericItemLayer (draws a mob's held items on its hand bones;
// drawing does nothing).
package net.mcreator.minepiece;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

public class GenericItemLayer<T extends LivingEntity & GeoAnimatable> extends BlockAndItemGeoLayer<T> {
    public GenericItemLayer(GeoRenderer<T> renderer) { super(renderer); }

    @Override
    protected ItemStack getStackForBone(GeoBone bone, T animatable) {
        return switch (bone.getName()) {
            case "itemMainHand" -> animatable.m_21205_();
            case "itemOffHand" -> animatable.m_21206_();
            default -> null;
        };
    }
}
