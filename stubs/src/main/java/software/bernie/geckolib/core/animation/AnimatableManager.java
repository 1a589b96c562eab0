// Stand-in for GeckoLib 4: software.bernie.geckolib.core.animation.AnimatableManager (the controllers of one animatable instance).
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.state.BoneSnapshot;

/**
 * Keeps no timing, while GeckoLib's manager also tracks the first tick and the last update time.
 */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> animationControllers;
    private final Map<String, Object> extraData = new LinkedHashMap<>();
    private final Map<String, BoneSnapshot> boneSnapshotCollection = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar(new ArrayList<>());
        animatable.registerControllers(registrar);
        Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();
        for (AnimationController<? extends GeoAnimatable> controller : registrar.controllers())
            controllers.put(controller.getName(), (AnimationController<T>) controller);
        this.animationControllers = controllers;
    }

    public Map<String, BoneSnapshot> getBoneSnapshotCollection() { return boneSnapshotCollection; }
    public void clearSnapshotCache() { boneSnapshotCollection.clear(); }

    public void addController(AnimationController<T> controller) { animationControllers.put(controller.getName(), controller); }
    public void removeController(String name) { animationControllers.remove(name); }
    public Map<String, AnimationController<T>> getAnimationControllers() { return animationControllers; }

    public void tryTriggerAnimation(String animName) {
        for (AnimationController<?> controller : animationControllers.values()) if (controller.tryTriggerAnimation(animName)) return;
    }

    public void tryTriggerAnimation(String controllerName, String animName) {
        AnimationController<?> controller = animationControllers.get(controllerName);
        if (controller != null) controller.tryTriggerAnimation(animName);
    }

    /**
     * Keyed by plain strings here, while GeckoLib keys this extra data by DataTicket.
     */
    @SuppressWarnings("unchecked")
    public <D> D getData(String key) { return (D) extraData.get(key); }
    public void setData(String key, Object value) { extraData.put(key, value); }

    /** What an animatable's registerControllers gets: the list its controllers are added to. */
    public record ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {
        public ControllerRegistrar add(AnimationController<?> controller) { controllers.add(controller); return this; }

        public ControllerRegistrar add(AnimationController<?>... controllers) {
            for (AnimationController<?> controller : controllers) this.controllers.add(controller);
            return this;
        }

        public ControllerRegistrar remove(String name) { controllers.removeIf(controller -> controller.getName().equals(name)); return this; }
    }
}
