/*
 * GeckoLib model for the Luffy entity that picks geometry, texture and animation files by form.
 * Gear five is checked first, then gear four forms 1 and 2, and otherwise the base set is used. It
 * remembers each entity's last form, and when the form changes it clears that instance's animation
 * snapshots and resets its controllers before the parent's animation runs. It then applies
 * Gear5LegMotion and swings an optional "cape" bone by movement.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.gear5.client.Gear5LegMotion;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.entity.model.LuffyWanoCountryModel;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animation.AnimationState;

public final class ElbaphLuffyModel extends LuffyWanoCountryModel {
    /**
     * Weak keys let entities that are no longer referenced drop out without removal. Values are
     * the gearFour result, or 5 for gear five.
     */
    private final Map<LuffyWanoCountryEntity, Integer> forms = new WeakHashMap<>();

    /**
     * Only ElbaphLuffyEntity has gear four forms; any other LuffyWanoCountryEntity gives 0.
     * ElbaphAccessoryLayer also calls this.
     */
    public static int gearFour(LuffyWanoCountryEntity entity) {
        return entity instanceof ElbaphLuffyEntity luffy ? luffy.gearFourForm() : 0;
    }

    /**
     * Entities that are not ElbaphLuffyEntity fall back to StandaloneGears.five.
     */
    static boolean gearFive(LuffyWanoCountryEntity entity) {
        return entity instanceof ElbaphLuffyEntity luffy
                ? luffy.gearFive() : StandaloneGears.five(entity);
    }

    private static final ResourceLocation GEO = new ResourceLocation(
            "demoniclegends", "geo/elbaph_luffy.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "demoniclegends", "textures/entity/elbaph_luffy.png");
    private static final ResourceLocation WHITE_GEO = new ResourceLocation(
            "demoniclegends", "geo/elbaph_luffy_gear5.geo.json");
    private static final ResourceLocation WHITE_TEXTURE = new ResourceLocation(
            "demoniclegends", "textures/entity/elbaph_luffy_gear5.png");
    private static final ResourceLocation BOUNCE_GEO = new ResourceLocation(
            "demoniclegends", "geo/elbaph_luffy_gear4_bounceman.geo.json");
    private static final ResourceLocation SNAKE_GEO = new ResourceLocation(
            "demoniclegends", "geo/elbaph_luffy_gear4_snakeman.geo.json");
    private static final ResourceLocation BOUNCE_TEXTURE = new ResourceLocation(
            "demoniclegends", "textures/entity/gear4/gear4_bounceman.png");
    private static final ResourceLocation SNAKE_TEXTURE = new ResourceLocation(
            "demoniclegends", "textures/entity/gear4/gear4_snakeman.png");

    @Override public ResourceLocation getModelResource(LuffyWanoCountryEntity entity) {
        // Gear five wins over any gear four value. A gear four value other than 1 or 2, such as 3,
        // gives the base geometry and texture but still the gear four animation file.
        return gearFive(entity) ? WHITE_GEO : gearFour(entity) == 1
                ? BOUNCE_GEO : gearFour(entity) == 2 ? SNAKE_GEO : GEO;
    }

    @Override public ResourceLocation getTextureResource(LuffyWanoCountryEntity entity) {
        return gearFive(entity) ? WHITE_TEXTURE : gearFour(entity) == 1
                ? BOUNCE_TEXTURE : gearFour(entity) == 2 ? SNAKE_TEXTURE : TEXTURE;
    }

    @Override public ResourceLocation getAnimationResource(LuffyWanoCountryEntity entity) {
        // Unlike the two methods above, this builds a new ResourceLocation on each call.
        return new ResourceLocation("demoniclegends", gearFive(entity)
                ? "animations/elbaph_luffy_gear5.animation.json"
                : gearFour(entity) != 0
                ? "animations/elbaph_luffy_gear4.animation.json"
                : "animations/elbaph_luffy.animation.json");
    }

    @Override
    public void setCustomAnimations(LuffyWanoCountryEntity entity, long instanceId,
                                    AnimationState<LuffyWanoCountryEntity> state) {
        var five = gearFive(entity);
        // Gear five is stored as 5 and takes precedence over whatever gearFour returns.
        var form = five ? 5 : gearFour(entity);
        // put returns null the first time an entity is seen, so no reset happens then. The != on
        // the next line unboxes the Integer, so it compares values.
        var previous = forms.put(entity, form);
        if (previous != null && previous != form) {
            var cache = entity.getAnimatableInstanceCache();
            var manager = cache.getManagerForId(instanceId);
            // For example, going from form 0 to 1 switches to the bounceman geometry and the gear
            // four animation file. The old snapshots and controller state are cleared first so the
            // new file starts clean.
            manager.clearSnapshotCache();
            for (var controller : manager.getAnimationControllers().values()) {
                controller.forceAnimationReset();
            }
        }
        super.setCustomAnimations(entity, instanceId, state);
        // Runs after the parent's custom animations, so the leg pose is applied on top of them.
        Gear5LegMotion.pose(this, entity, five, state.getPartialTick());

        // The model for the current form may lack a cape bone, in which case the bone is left
        // alone.
        var cape = getAnimationProcessor().getBone("cape");
        if (cape != null) {
            // Scales m_20184_().m_82556_() by 8 and caps it at 1. For example, 0.05 gives 0.4, and
            // 0.2 gives 1.6, which is capped to 1.
            var speed = (float) Math.min(1, entity.m_20184_().m_82556_() * 8);
            // At rest the rotation is -0.035. At a speed of 1 it swings between -0.2 and -0.11.
            // The sine advances 0.24 radians per unit of f_19797_, so one cycle takes about 26
            // units.
            cape.setRotX(-0.035F - speed * (0.12F + 0.045F * (float) Math.sin(
                    (entity.f_19797_ + state.getPartialTick()) * 0.24)));
        }
    }
}
