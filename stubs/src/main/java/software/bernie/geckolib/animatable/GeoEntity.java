// Stand-in for GeckoLib: software.bernie.geckolib.animatable.GeoEntity (a plain shell; members are added from the project's callers).
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface GeoEntity extends GeoAnimatable {
}
