/*
 * Swaps the geo, texture and animation resources of the native Wano Luffy model for this mod's
 * files and resets animation state when the displayed form changes. Each resource getter is
 * intercepted at its head and overrides the result only when a form applies; otherwise the native
 * resource is returned. The geo getter also records the form for each entity in a weak map. On a
 * change, it clears GeckoLib's snapshot cache, forces every controller to reset and refreshes the
 * entity's dimensions. setCustomAnimations hands each Luffy frame to GiantSlamPose.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.gear5.client.GiantSlamPose;

import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

@Mixin(targets = "net.mcreator.minepiece.entity.model.LuffyWanoCountryModel", remap = false)
public abstract class StandaloneLuffyModelMixin {
    // Last rendered form per entity, used to reset animation controllers when the form changes.
    @Unique
    private final Map<LuffyWanoCountryEntity, Integer> newEraForms163 = new WeakHashMap<>();

    /**
     * The exact class match means no subclass of LuffyWanoCountryEntity gets the gear-5 resources,
     * even when StandaloneGears.five is true for it.
     */
    private static boolean nativeFive(LuffyWanoCountryEntity entity) {
        return entity.getClass() == LuffyWanoCountryEntity.class && StandaloneGears.five(entity);
    }

    private static int nativeFour(LuffyWanoCountryEntity entity) {
        return 0;
    }

    /**
     * Besides choosing the geo file, this getter tracks form changes, so resetForms runs on every
     * model lookup.
     */
    @Inject(method = "getModelResource(Lnet/mcreator/minepiece/entity/LuffyWanoCountryEntity;)Lnet/minecraft/resources/ResourceLocation;", at = @At("HEAD"), cancellable = true, remap = false)
    private void geo(LuffyWanoCountryEntity entity, CallbackInfoReturnable<ResourceLocation> info) {
        resetForms(entity);
        int form = nativeFour(entity);
        // Form 1 picks the bounceman geo and any other non-zero form picks the snakeman geo. Gear
        // 5 is checked only when no gear-4 form applies.
        if (form != 0) info.setReturnValue(new ResourceLocation("demoniclegends",
                "geo/elbaph_luffy_gear4_" + (form == 1 ? "bounceman" : "snakeman") + ".geo.json"));
        else if (nativeFive(entity)) info.setReturnValue(new ResourceLocation("demoniclegends", "geo/gear5/luffy_gear5.geo.json"));
    }

    @Inject(method = "getTextureResource(Lnet/mcreator/minepiece/entity/LuffyWanoCountryEntity;)Lnet/minecraft/resources/ResourceLocation;", at = @At("HEAD"), cancellable = true, remap = false)
    private void texture(LuffyWanoCountryEntity entity, CallbackInfoReturnable<ResourceLocation> info) {
        int form = nativeFour(entity);
        // The texture uses the same form order as the geo lookup, so each model is paired with its
        // matching texture.
        if (form != 0) info.setReturnValue(new ResourceLocation("demoniclegends",
                "textures/entity/gear4/gear4_" + (form == 1 ? "bounceman" : "snakeman") + ".png"));
        else if (nativeFive(entity)) info.setReturnValue(new ResourceLocation("demoniclegends", "textures/entity/gear5/luffy_gear5.png"));
    }

    @Inject(method = "getAnimationResource(Lnet/mcreator/minepiece/entity/LuffyWanoCountryEntity;)Lnet/minecraft/resources/ResourceLocation;", at = @At("HEAD"), cancellable = true, remap = false)
    private void animation(LuffyWanoCountryEntity entity, CallbackInfoReturnable<ResourceLocation> info) {
        // One animation file serves every gear-4 form; only the geo and texture differ by form.
        if (nativeFour(entity) != 0) info.setReturnValue(new ResourceLocation("demoniclegends",
                "animations/elbaph_luffy_gear4.animation.json"));
        else if (nativeFive(entity)) info.setReturnValue(new ResourceLocation("demoniclegends", "animations/gear5/luffy_gear5.animation.json"));
    }

    @Unique
    private void resetForms(LuffyWanoCountryEntity entity) {
        // Subclasses are never tracked, which matches nativeFive's exact-class rule.
        if (entity.getClass() != LuffyWanoCountryEntity.class) return;
        // Gear 5 takes precedence, so the tracked form is 5, otherwise the gear-4 number, or 0.
        int current = nativeFive(entity) ? 5 : nativeFour(entity);
        Integer previous = newEraForms163.put(entity, current);
        // No reset is needed when an entity is first seen at form 0 or its form is unchanged. For
        // example, previous null with current 0 returns, and previous 5 with current 5 returns.
        // Previous null with current 5, or previous 5 with current 0, falls through to the reset.
        if (previous == null ? current == 0 : previous == current) return;
        AnimatableInstanceCache cache = entity.getAnimatableInstanceCache();
        // With no cache, only the dimensions are refreshed.
        if (cache != null) {
            // m_19879_ is the entity's numeric id, which serves as the instance id for its
            // animation manager.
            AnimatableManager<?> manager = cache.getManagerForId(entity.m_19879_());
            manager.clearSnapshotCache();
            // Clearing the bone snapshots and forcing every controller to reset lets the new
            // resources start from a clean animation state.
            for (AnimationController<?> c : manager.getAnimationControllers().values()) c.forceAnimationReset();
        }
        // m_6210_ refreshes the entity's dimensions after the form change.
        entity.m_6210_();
    }

    /**
     * This is not an injection. As a public method matching GeoModel's setCustomAnimations hook,
     * it is merged into the model class and passes each Luffy and the frame's partial tick to
     * GiantSlamPose.
     */
    public void setCustomAnimations(GeoAnimatable animatable, long instanceId, AnimationState<?> state) {
        if (animatable instanceof LuffyWanoCountryEntity entity)
            GiantSlamPose.pose((GeoModel<LuffyWanoCountryEntity>) (Object) this, entity, state.getPartialTick());
    }
}
