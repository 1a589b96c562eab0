// Stand-in for GeckoLib: software.bernie.geckolib.core.animation.AnimatableManager (a plain shell; members are added from the project's callers).
package software.bernie.geckolib.core.animation;

public class AnimatableManager {
    public static class ControllerRegistrar {
    }
}
