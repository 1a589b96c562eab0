// Stand-in for GeckoLib: software.bernie.geckolib.core.animatable.GeoAnimatable (a plain shell; members are added from the project's callers).
package software.bernie.geckolib.core.animatable;

public interface GeoAnimatable {
}
