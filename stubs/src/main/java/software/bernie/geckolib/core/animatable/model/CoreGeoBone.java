// Stand-in for GeckoLib: software.bernie.geckolib.core.animatable.model.CoreGeoBone (a plain shell; members are added from the project's callers).
package software.bernie.geckolib.core.animatable.model;

public interface CoreGeoBone {
}
