// Stand-in for GeckoLib: software.bernie.geckolib.model.GeoModel (a plain shell; members are added from the project's callers).
package software.bernie.geckolib.model;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public abstract class GeoModel<T extends GeoAnimatable> {
}
