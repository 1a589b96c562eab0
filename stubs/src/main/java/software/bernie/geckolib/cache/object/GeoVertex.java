// Stand-in for GeckoLib: software.bernie.geckolib.cache.object.GeoVertex (a plain shell; members are added from the project's callers).
package software.bernie.geckolib.cache.object;

public class GeoVertex {
}
