// Stand-in for GeckoLib 4: software.bernie.geckolib.model.GeoModel (where an animatable's model, texture and animations live, and its bones).
package software.bernie.geckolib.model;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();
    private BakedGeoModel currentModel;

    public abstract ResourceLocation getModelResource(T animatable);
    public abstract ResourceLocation getTextureResource(T animatable);
    public abstract ResourceLocation getAnimationResource(T animatable);

    /** The baked model at the location; a model that is not loaded is an error, as in GeckoLib. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        BakedGeoModel model = GeckoLibCache.getBakedModels().get(location);
        if (model == null) throw new IllegalArgumentException("Unable to find model: " + location);
        if (model != currentModel) {
            processor.setActiveModel(model.topLevelBones());
            currentModel = model;
        }
        return model;
    }

    public Optional<GeoBone> getBone(String name) {
        CoreGeoBone bone = processor.getBone(name);
        return bone instanceof GeoBone geoBone ? Optional.of(geoBone) : Optional.empty();
    }

    public AnimationProcessor<T> getAnimationProcessor() { return processor; }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) { }

    /** Runs the instance's controllers for one frame, then the model's own bone changes. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        // This stub only calls each controller's process with a fresh state before
        // setCustomAnimations. GeckoLib instead reads the animation tick, works out the frame time
        // and runs the animation processor's tick (bone resets, snapshots, keyframes) first.
        for (var controller : animatable.getAnimatableInstanceCache().<T>getManagerForId(instanceId).getAnimationControllers().values())
            controller.process(new AnimationState<>(animatable, animationState.getLimbSwing(), animationState.getLimbSwingAmount(),
                animationState.getPartialTick(), animationState.isMoving()));
        setCustomAnimations(animatable, instanceId, animationState);
    }
}
