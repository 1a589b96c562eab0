// Stand-in for GeckoLib: software.bernie.geckolib.renderer.layer.ItemArmorGeoLayer (a plain shell; members are added from the project's callers).
package software.bernie.geckolib.renderer.layer;

import net.minecraft.world.entity.LivingEntity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class ItemArmorGeoLayer<T extends LivingEntity & GeoAnimatable> extends GeoRenderLayer<T> {
}
