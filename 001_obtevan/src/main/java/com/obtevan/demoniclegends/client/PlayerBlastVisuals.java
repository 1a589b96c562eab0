/*
 * Sizes a blast orb from its owner's charge through ThrudheimTerrain.visualRadius, then hands it
 * to EnergyOrbRenderer.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.NidhoggBlast;
import com.obtevan.demoniclegends.upgrade.ThrudheimTerrain;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

/** Scales the blast orb by its charge-based visual radius. */
public final class PlayerBlastVisuals {
    public static void render(PoseStack p, MultiBufferSource b, float sphereScale,
        float age, float fade, boolean impact, NidhoggBlast owner) {
        // A charge of 1 gives a raw radius of 12, so a visual radius of 12 leaves sphereScale
        // unchanged.
        float charge = owner.charge(), raw = 2 + 10 * charge;
        float effect = ThrudheimTerrain.visualRadius(raw, owner);
        EnergyOrbRenderer.render(p, b, sphereScale * (effect / 12), age, fade, impact);
    }
}
