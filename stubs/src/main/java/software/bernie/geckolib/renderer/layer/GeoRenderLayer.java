// Stand-in for GeckoLib: software.bernie.geckolib.renderer.layer.GeoRenderLayer (a plain shell; members are added from the project's callers).
package software.bernie.geckolib.renderer.layer;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public abstract class GeoRenderLayer<T extends GeoAnimatable> {
}
