/*
 * Chooses geometry, texture and animation files for a Luffy entity from its gear state, then
 * layers extra bone motion over the base model's animation. Gear five is checked first, then gear
 * four form 1 or 2, then the base files. Entities that are not ElbaphLuffyEntity have no gear four
 * form but can still be in gear five through StandaloneGears. setCustomAnimations tracks each
 * entity's last form, so a switch resets the controllers before the animation and extra poses run.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.gear5.client.Gear5LegMotion;
import com.obtevan.demoniclegends.gear5.client.GiantSlamPose;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.entity.model.LuffyWanoCountryModel;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;

public final class ElbaphLuffyModel extends LuffyWanoCountryModel {
    /**
     * Holds the last form code seen for each entity: 0 for base, 1 and 2 for the gear four forms,
     * and 5 for gear five. Weak keys drop entities that are no longer referenced.
     */
    private final Map<LuffyWanoCountryEntity, Integer> forms = new WeakHashMap<>();
    private static final ResourceLocation GEO =
            new ResourceLocation("demoniclegends", "geo/elbaph_luffy.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("demoniclegends", "textures/entity/elbaph_luffy.png");
    private static final ResourceLocation WHITE_GEO =
            new ResourceLocation("demoniclegends", "geo/elbaph_luffy_gear5.geo.json");
    private static final ResourceLocation WHITE_TEXTURE =
            new ResourceLocation("demoniclegends", "textures/entity/elbaph_luffy_gear5.png");
    private static final ResourceLocation BOUNCE_GEO =
            new ResourceLocation("demoniclegends", "geo/elbaph_luffy_gear4_bounceman.geo.json");
    private static final ResourceLocation SNAKE_GEO =
            new ResourceLocation("demoniclegends", "geo/elbaph_luffy_gear4_snakeman.geo.json");
    private static final ResourceLocation BOUNCE_TEXTURE =
            new ResourceLocation("demoniclegends", "textures/entity/elbaph_luffy_gear4_bounceman.png");
    private static final ResourceLocation SNAKE_TEXTURE =
            new ResourceLocation("demoniclegends", "textures/entity/elbaph_luffy_gear4_snakeman.png");

    public static int gearFour(LuffyWanoCountryEntity luffy) {
        return luffy instanceof ElbaphLuffyEntity elbaph ? elbaph.gearFourForm() : 0;
    }

    public static boolean gearFive(LuffyWanoCountryEntity luffy) {
        return luffy instanceof ElbaphLuffyEntity elbaph
                ? elbaph.gearFive()
                : StandaloneGears.five(luffy);
    }

    @Override
    public ResourceLocation getModelResource(LuffyWanoCountryEntity luffy) {
        // Gear five wins over any gear four form, so an entity reporting both uses WHITE_GEO. A
        // form other than 1 or 2 falls back to GEO.
        return gearFive(luffy) ? WHITE_GEO : gearFour(luffy) == 1 ? BOUNCE_GEO
                : gearFour(luffy) == 2 ? SNAKE_GEO : GEO;
    }

    @Override
    public ResourceLocation getTextureResource(LuffyWanoCountryEntity luffy) {
        return gearFive(luffy) ? WHITE_TEXTURE
                : gearFour(luffy) == 1 ? BOUNCE_TEXTURE
                : gearFour(luffy) == 2 ? SNAKE_TEXTURE : TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(LuffyWanoCountryEntity luffy) {
        // Both gear four forms share one animation file, although their geometry and textures
        // differ.
        return new ResourceLocation("demoniclegends",
                gearFive(luffy) ? "animations/elbaph_luffy_gear5.animation.json"
                        : gearFour(luffy) != 0 ? "animations/elbaph_luffy_gear4.animation.json"
                        : "animations/elbaph_luffy.animation.json");
    }

    @Override
    public void setCustomAnimations(LuffyWanoCountryEntity luffy, long instanceId,
                                    AnimationState<LuffyWanoCountryEntity> state) {
        boolean five = gearFive(luffy);
        // Gear five is folded into the form code as 5, so turning it on or off counts as a form
        // change.
        int four = five ? 5 : gearFour(luffy);
        Integer previous = forms.put(luffy, four);
        // A form change swaps the animation file, so cached controller state must be dropped.
        if (previous != null && previous != four) {
            AnimatableManager<?> manager = luffy.getAnimatableInstanceCache().getManagerForId(instanceId);
            manager.clearSnapshotCache();
            for (AnimationController<?> controller : manager.getAnimationControllers().values()) {
                controller.forceAnimationReset();
            }
        }
        super.setCustomAnimations(luffy, instanceId, state);
        // These poses run after super, so they work on bones the base animation has already set
        // this frame.
        Gear5LegMotion.pose(this, luffy, five, state.getPartialTick());
        GiantSlamPose.pose(this, luffy, state.getPartialTick());
        CoreGeoBone cape = getAnimationProcessor().getBone("cape");
        if (cape != null) {
            // Speed is the m_82556_ value of m_20184_ times 8, capped at 1. The wave is a sine of
            // (f_19797_ + partial tick) * 0.24.
            double speed = Math.min(1.0, luffy.m_20184_().m_82556_() * 8.0);
            float wave = (float) Math.sin((luffy.f_19797_ + state.getPartialTick()) * 0.24);
            // At speed 0, rotX is -0.035. At speed 1 it swings between -0.11 (wave -1) and -0.2
            // (wave 1).
            cape.setRotX(-0.035F - (float) speed * (0.12F + 0.045F * wave));
        }
    }
}
