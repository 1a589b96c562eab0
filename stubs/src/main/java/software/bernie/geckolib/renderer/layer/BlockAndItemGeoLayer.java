// Stand-in for GeckoLib: software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer (a plain shell; members are added from the project's callers).
package software.bernie.geckolib.renderer.layer;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class BlockAndItemGeoLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {
}
