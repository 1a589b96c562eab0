// Stand-in for GeckoLib: software.bernie.geckolib.core.state.BoneSnapshot (a plain shell; members are added from the project's callers).
package software.bernie.geckolib.core.state;

public class BoneSnapshot {
}
