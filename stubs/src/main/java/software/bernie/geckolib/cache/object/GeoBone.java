// Stand-in for GeckoLib: software.bernie.geckolib.cache.object.GeoBone (a plain shell; members are added from the project's callers).
package software.bernie.geckolib.cache.object;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public class GeoBone implements CoreGeoBone {
}
