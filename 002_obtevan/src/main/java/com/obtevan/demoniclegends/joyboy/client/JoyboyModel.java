/*
 * Chooses between the normal and Gear Five geometry, texture and animation files from
 * entity.gearFive(). It also resets an entity's animation state when the entity switches between
 * the two. The form seen on the previous render is stored per entity. After the inherited custom
 * animations run, Gear5LegMotion.pose is applied with the current form, partial tick and moving
 * state.
 */
package com.obtevan.demoniclegends.joyboy.client;

import com.obtevan.demoniclegends.gear5.client.Gear5LegMotion;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/** Resources and animation reset routing for the two Joyboy forms. */
public final class JoyboyModel extends GeoModel<JoyboyEntity> {
    /**
     * Weak keys let an entity's entry drop out once nothing else references the entity.
     */
    private final Map<JoyboyEntity, Boolean> forms = new WeakHashMap<>();

    @Override
    public ResourceLocation getModelResource(JoyboyEntity entity) {
        return new ResourceLocation("demoniclegends",
                entity.gearFive() ? "geo/joyboy_gear5.geo.json" : "geo/joyboy.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(JoyboyEntity entity) {
        return new ResourceLocation("demoniclegends",
                entity.gearFive() ? "textures/entity/joyboy_gear5.png" : "textures/entity/joyboy.png");
    }

    @Override
    public ResourceLocation getAnimationResource(JoyboyEntity entity) {
        return new ResourceLocation("demoniclegends",
                entity.gearFive() ? "animations/joyboy_gear5.animation.json" : "animations/joyboy.animation.json");
    }

    @Override
    public void setCustomAnimations(JoyboyEntity entity, long instanceId,
            AnimationState<JoyboyEntity> animationState) {
        boolean gearFive = entity.gearFive();
        Boolean previous = forms.put(entity, gearFive);
        // previous is null on an entity's first render, so no reset happens then. The Boolean is
        // unboxed for the comparison, so only a change in value triggers the reset. Clearing
        // snapshots and resetting every controller keeps the old form's animation state off the
        // newly chosen files.
        if (previous != null && previous != gearFive) {
            AnimatableManager<?> manager = entity.getAnimatableInstanceCache()
                    .getManagerForId(instanceId);
            manager.clearSnapshotCache();
            for (AnimationController<?> controller : manager.getAnimationControllers().values()) {
                controller.forceAnimationReset();
            }
        }
        super.setCustomAnimations(entity, instanceId, animationState);
        Gear5LegMotion.pose(this, entity, gearFive, animationState.getPartialTick(),
                animationState.isMoving());
    }
}
