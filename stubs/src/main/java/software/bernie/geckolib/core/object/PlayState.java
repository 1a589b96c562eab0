// Stand-in for GeckoLib: software.bernie.geckolib.core.object.PlayState (a plain shell; members are added from the project's callers).
package software.bernie.geckolib.core.object;

public enum PlayState {
}
