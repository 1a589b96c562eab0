/*
 * Static helpers for the venom effect renderers. They pick a texture from an effect's kind, resize
 * the model to match a player owner, and copy a vanilla ModelPart pose onto a GeckoLib bone so the
 * effect model follows the wearer's limbs.
 */
package com.obtevan.demoniclegends.update19816.client;

import com.obtevan.demoniclegends.venom1980.MagellanEntity;
import com.obtevan.demoniclegends.venom1980.VenomEffect;
import com.obtevan.demoniclegends.venom1980.client.VenomRenderers;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public final class VenomSkin75 {
    private static final ResourceLocation PURPLE = new ResourceLocation("demoniclegends", "textures/entity/venom_purple_slime19816.png");
    private static final ResourceLocation HELL = new ResourceLocation("demoniclegends", "textures/entity/venom_hell1983.png");
    private static final ResourceLocation MATERIALS = new ResourceLocation("demoniclegends", "textures/entity/venom_materials1980.png");

    /**
     * Sceglie la texture della skin in base al tipo di effetto.
     * @param effect
     */
    public static ResourceLocation texture(VenomEffect effect) {
        if (effect.kind() == 1) {
            return effect.owner() instanceof MagellanEntity ? MATERIALS : PURPLE;
        }
        // HELL covers kinds 2 and 6, and kinds 3 to 5 only when red: red kind 4 gives HELL, plain
        // kind 4 gives MATERIALS, and every other kind falls back to MATERIALS.
        return effect.kind() != 2 && effect.kind() != 6 && (!effect.red() || effect.kind() != 3 && effect.kind() != 4 && effect.kind() != 5) ? MATERIALS : HELL;
    }

    public static float width(float base, VenomEffect effect) {
        // The player's width is divided by 0.6, so width 0.6 gives 0.9375 and 0.3 gives 0.46875,
        // and the factor is never below 0.05. Any other kind or owner returns base.
        return effect.kind() == 1 && effect.owner() instanceof Player player ? 0.9375F * Math.max(0.05F, player.m_20205_() / 0.6F) : base;
    }

    public static float height(float base, VenomEffect effect) {
        // Same scaling with height divided by 1.8; a height of 0.9 gives 0.46875.
        return effect.kind() == 1 && effect.owner() instanceof Player player ? 0.9375F * Math.max(0.05F, player.m_20206_() / 1.8F) : base;
    }

    /**
     * Copia rotazione e posizione della parte del modello vanilla sull'osso GeckoLib.
     * @param model
     * @param bone
     * @param part
     */
    public static void copy(VenomRenderers.EffectModel model, String bone, ModelPart part) {
        CoreGeoBone geoBone = model.getAnimationProcessor().getBone(bone);
        // A bone name the model does not have leaves everything unchanged.
        if (geoBone != null) {
            geoBone.setRotX(-part.f_104203_);
            geoBone.setRotY(-part.f_104204_);
            geoBone.setRotZ(part.f_104205_);
            // The offsets are subtracted so the vanilla default pivot maps to zero: a right arm at
            // x -5, y 2 yields bone position 0, 0. The y offset applies to any name ending in _arm
            // or _leg, while the x offset needs one of the four exact names.
            float px = bone.equals("right_arm") ? -5.0F : (bone.equals("left_arm") ? 5.0F : (bone.equals("right_leg") ? -1.9F : (bone.equals("left_leg") ? 1.9F : 0.0F)));
            float limb = bone.endsWith("_arm") ? 2.0F : (bone.endsWith("_leg") ? 12.0F : 0.0F);
            geoBone.setPosX(-(part.f_104200_ - px));
            geoBone.setPosY(-(part.f_104201_ - limb));
            geoBone.setPosZ(part.f_104202_);
        }
    }

    private VenomSkin75() {
    }
}
