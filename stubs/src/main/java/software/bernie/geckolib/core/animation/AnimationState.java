// Stand-in for GeckoLib: software.bernie.geckolib.core.animation.AnimationState (a plain shell; members are added from the project's callers).
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimationState<T extends GeoAnimatable> {
}
