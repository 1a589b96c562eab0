// Stand-in for GeckoLib: software.bernie.geckolib.renderer.GeoRenderer (a plain shell; members are added from the project's callers).
package software.bernie.geckolib.renderer;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface GeoRenderer<T extends GeoAnimatable> {
}
