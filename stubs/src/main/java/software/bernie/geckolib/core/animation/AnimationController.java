// Stand-in for GeckoLib 4: software.bernie.geckolib.core.animation.AnimationController (a named animation channel of an animatable).
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    public enum State { RUNNING, TRANSITIONING, PAUSED, STOPPED }

    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    protected final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    protected int transitionLength;
    protected RawAnimation currentRawAnimation;
    protected RawAnimation triggeredAnimation;
    protected State animationState = State.STOPPED;
    protected double animationSpeed = 1;
    protected boolean needsAnimationReload;

    public AnimationController(T animatable, AnimationStateHandler<T> handler) { this(animatable, "base_controller", 0, handler); }

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = handler;
    }

    public String getName() { return name; }
    public RawAnimation getCurrentRawAnimation() { return currentRawAnimation; }
    public State getAnimationState() { return animationState; }
    public boolean isPlayingTriggeredAnimation() { return triggeredAnimation != null && animationState != State.STOPPED; }
    public boolean hasAnimationFinished() { return currentRawAnimation != null && animationState == State.STOPPED; }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) { triggerableAnimations.put(name, animation); return this; }
    public AnimationController<T> transitionLength(int ticks) { this.transitionLength = ticks; return this; }
    public AnimationController<T> setAnimationSpeed(double speed) { this.animationSpeed = speed; return this; }
    public double getAnimationSpeed() { return animationSpeed; }

    /**
     * Accepts any non-empty animation, while GeckoLib first builds an animation queue from the
     * last rendered model and stops the controller when there is no model or the queue cannot be
     * built.
     */
    public void setAnimation(RawAnimation animation) {
        if (animation == null || animation.getAnimationStages().isEmpty()) { stop(); return; }
        if (needsAnimationReload || !animation.equals(currentRawAnimation)) {
            currentRawAnimation = animation;
            animationState = State.TRANSITIONING;
            needsAnimationReload = false;
        }
    }

    /** Starts a registered triggerable animation; false when this controller has none by that name. */
    public boolean tryTriggerAnimation(String animName) {
        // Only calls setAnimation, so triggering the animation that is already current does not
        // restart it; GeckoLib marks the controller for reload so a trigger starts it again.
        RawAnimation anim = triggerableAnimations.get(animName);
        if (anim == null) return false;
        triggeredAnimation = anim;
        setAnimation(anim);
        return true;
    }

    public void forceAnimationReset() { needsAnimationReload = true; }

    public void stop() { animationState = State.STOPPED; }

    /** Runs the handler for one frame; STOP stops the controller. */
    public PlayState process(AnimationState<T> state) {
        // Always asks the handler and works out no bone poses, while GeckoLib's process also
        // advances the queued animation's keyframes.
        PlayState result = stateHandler.handle(state.withController(this));
        if (result == PlayState.STOP) stop();
        else if (animationState == State.TRANSITIONING) animationState = State.RUNNING;
        return result;
    }
}
