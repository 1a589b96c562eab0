// Stand-in for GeckoLib 4: software.bernie.geckolib.core.animation.AnimationState (what a controller's handler sees for one frame).
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Holds one frame's animation inputs and forwards animation calls to the controller attached
 * through withController.
 */
public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final float limbSwing;
    private final float limbSwingAmount;
    private final float partialTick;
    private final boolean isMoving;
    protected AnimationController<T> controller;

    public AnimationState(T animatable, float limbSwing, float limbSwingAmount, float partialTick, boolean isMoving) {
        this.animatable = animatable;
        this.limbSwing = limbSwing;
        this.limbSwingAmount = limbSwingAmount;
        this.partialTick = partialTick;
        this.isMoving = isMoving;
    }

    public T getAnimatable() { return animatable; }
    public float getLimbSwing() { return limbSwing; }
    public float getLimbSwingAmount() { return limbSwingAmount; }
    public float getPartialTick() { return partialTick; }
    public boolean isMoving() { return isMoving; }
    public AnimationController<T> getController() { return controller; }
    public AnimationState<T> withController(AnimationController<T> controller) { this.controller = controller; return this; }

    public void setAnimation(RawAnimation animation) { controller.setAnimation(animation); }

    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }

    /**
     * A null animation throws NullPointerException here, whereas GeckoLib compares with
     * Objects.equals and returns false.
     */
    public boolean isCurrentAnimation(RawAnimation animation) { return animation.equals(controller.getCurrentRawAnimation()); }
    public void resetCurrentAnimation() { controller.forceAnimationReset(); }
    public void setControllerSpeed(float speed) { controller.setAnimationSpeed(speed); }
}
