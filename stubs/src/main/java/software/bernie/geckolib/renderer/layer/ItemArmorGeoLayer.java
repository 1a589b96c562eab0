// Stand-in for GeckoLib 4: software.bernie.geckolib.renderer.layer.ItemArmorGeoLayer (draws worn armor on bones; drawing does nothing).
package software.bernie.geckolib.renderer.layer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

/**
 * renderForBone is not overridden in this stub, so no armor is drawn, unlike in GeckoLib.
 */
public class ItemArmorGeoLayer<T extends LivingEntity & GeoAnimatable> extends GeoRenderLayer<T> {
    public ItemArmorGeoLayer(GeoRenderer<T> geoRenderer) { super(geoRenderer); }

    protected ItemStack getArmorItemForBone(GeoBone bone, T animatable) { return null; }
    /** The armor slot that holds the stack; chest when none does. */
    protected EquipmentSlot getEquipmentSlotForBone(GeoBone bone, ItemStack stack, T animatable) {
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
            if (stack == animatable.m_6844_(slot)) return slot;
        return EquipmentSlot.CHEST;
    }
    protected ModelPart getModelPartForBone(GeoBone bone, EquipmentSlot slot, ItemStack stack, T animatable, HumanoidModel<?> baseModel) { return baseModel.f_102810_; }
}
