// Stand-in for GeckoLib 4: software.bernie.geckolib.animatable.GeoEntity (an entity with GeckoLib animations).
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

public interface GeoEntity extends GeoAnimatable {
    /** Starts a triggerable animation; client and server share this process, so it runs here directly. */
    default void triggerAnim(String controllerName, String animName) {
        AnimatableManager<GeoEntity> manager = getAnimatableInstanceCache().getManagerForId(((Entity) this).m_19879_());
        if (controllerName == null) manager.tryTriggerAnimation(animName);
        else manager.tryTriggerAnimation(controllerName, animName);
    }

    @Override
    default double getTick(Object entity) { return ((Entity) entity).f_19797_; }
}
