// Stand-in for GeckoLib: software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache (a plain shell; members are added from the project's callers).
package software.bernie.geckolib.core.animatable.instance;

public abstract class AnimatableInstanceCache {
}
