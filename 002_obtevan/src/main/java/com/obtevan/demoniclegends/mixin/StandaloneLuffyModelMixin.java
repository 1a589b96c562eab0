/*
 * Redirects the model, texture and animation lookups for exact LuffyWanoCountryEntity instances to
 * this mod's assets while a Gear4 form or Gear5 is active, and leaves the original lookup to run
 * otherwise. Each getter hook checks Gear4 before Gear5, so a Gear4 form wins if both report
 * active. Only the geometry hook feeds the per-entity form map, so form changes are noticed on
 * model lookups.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear4.ElbaphGear4;
import com.obtevan.demoniclegends.gear5.StandaloneGears;

import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Swaps the GeoModel resources of net.mcreator.minepiece.entity.LuffyWanoCountryEntity
 * for this mod's rig/texture/animation while it is in Gear4 (bounce/snake) or
 * Gear5. The getClass() gate keeps these hooks from firing for any subclass.
 */
@Mixin(targets = "net.mcreator.minepiece.entity.model.LuffyWanoCountryModel", remap = false)
public abstract class StandaloneLuffyModelMixin {

    /**
     * Gear5 is honoured only for the exact base class, so subclasses keep their own model.
     */
    private static boolean demoniclegends$nativeFive(LuffyWanoCountryEntity e) {
        return e.getClass() == LuffyWanoCountryEntity.class && StandaloneGears.five(e);
    }

    /**
     * Returns the Gear4 form number from ElbaphGear4, or 0 for subclasses, and 0 means no Gear4
     * form in every caller.
     */
    private static int demoniclegends$nativeFour(LuffyWanoCountryEntity e) {
        return e.getClass() == LuffyWanoCountryEntity.class ? ElbaphGear4.form(e) : 0;
    }

    // Tracks the form seen per entity; whenever it changes, the animation
    // controllers and snapshot cache are reset and dimensions refreshed so the
    // entity isn't animated against the previous form's bones.
    @Unique
    private final Map<LuffyWanoCountryEntity, Integer>
            demoniclegends$newEraForms = new WeakHashMap<>();

    @Unique
    private void demoniclegends$resetForms(LuffyWanoCountryEntity e) {
        if (e.getClass() != LuffyWanoCountryEntity.class) return;
        // Encodes the current state as one number: 5 for Gear5, otherwise the Gear4 form, 0 when
        // neither applies. Here Gear5 is tested first.
        int form = demoniclegends$nativeFive(e) ? 5 : demoniclegends$nativeFour(e);
        // put returns the previous value, so one map call both records the new form and fetches
        // the old one.
        Integer prev = demoniclegends$newEraForms.put(e, form);
        // A first sighting in form 0 needs no reset, and a first sighting in any other form does.
        // Example: prev null, form 1 resets. After that, a reset happens only when the stored form
        // differs, such as prev 1 and form 5.
        if (prev == null ? form == 0 : prev == form) return;
        var cache = e.getAnimatableInstanceCache();
        if (cache != null) {
            // The manager is looked up by the value of m_19879_ on the entity.
            var mgr = cache.getManagerForId(e.m_19879_());
            mgr.clearSnapshotCache();
            for (var c : mgr.getAnimationControllers().values()) {
                c.forceAnimationReset();
            }
        }
        // Runs even when there is no animatable cache, so the dimensions refresh on every form
        // change.
        e.m_6210_();
    }

    @Inject(method = "getModelResource(Lnet/mcreator/minepiece/entity/LuffyWanoCountryEntity;)Lnet/minecraft/resources/ResourceLocation;",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void demoniclegends$geo(LuffyWanoCountryEntity e, CallbackInfoReturnable<ResourceLocation> cir) {
        // Runs before the resource is chosen, so the reset state already matches the form being
        // returned.
        demoniclegends$resetForms(e);
        int g4 = demoniclegends$nativeFour(e);
        if (g4 != 0) {
            // Form 1 maps to the bounceman rig, and any other nonzero form maps to snakeman.
            String v = g4 == 1 ? "bounceman" : "snakeman";
            cir.setReturnValue(new ResourceLocation("demoniclegends",
                    "geo/elbaph_luffy_gear4_" + v + ".geo.json"));
        } else if (demoniclegends$nativeFive(e)) {
            cir.setReturnValue(new ResourceLocation("demoniclegends",
                    "geo/gear5/luffy_gear5.geo.json"));
        }
    }

    @Inject(method = "getTextureResource(Lnet/mcreator/minepiece/entity/LuffyWanoCountryEntity;)Lnet/minecraft/resources/ResourceLocation;",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void demoniclegends$texture(LuffyWanoCountryEntity e, CallbackInfoReturnable<ResourceLocation> cir) {
        int g4 = demoniclegends$nativeFour(e);
        if (g4 != 0) {
            String v = g4 == 1 ? "bounceman" : "snakeman";
            cir.setReturnValue(new ResourceLocation("demoniclegends",
                    "textures/entity/gear4/gear4_" + v + ".png"));
        } else if (demoniclegends$nativeFive(e)) {
            cir.setReturnValue(new ResourceLocation("demoniclegends",
                    "textures/entity/gear5/luffy_gear5.png"));
        }
    }

    @Inject(method = "getAnimationResource(Lnet/mcreator/minepiece/entity/LuffyWanoCountryEntity;)Lnet/minecraft/resources/ResourceLocation;",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void demoniclegends$animation(LuffyWanoCountryEntity e, CallbackInfoReturnable<ResourceLocation> cir) {
        // Both Gear4 variants share one animation file, so only a nonzero form is checked, not
        // which one.
        if (demoniclegends$nativeFour(e) != 0) {
            cir.setReturnValue(new ResourceLocation("demoniclegends",
                    "animations/elbaph_luffy_gear4.animation.json"));
        } else if (demoniclegends$nativeFive(e)) {
            cir.setReturnValue(new ResourceLocation("demoniclegends",
                    "animations/gear5/luffy_gear5.animation.json"));
        }
    }

}
