// Stand-in for GeckoLib: software.bernie.geckolib.renderer.DynamicGeoEntityRenderer (a plain shell; members are added from the project's callers).
package software.bernie.geckolib.renderer;

import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

public abstract class DynamicGeoEntityRenderer<T extends Entity & GeoAnimatable> extends GeoEntityRenderer<T> {
}
