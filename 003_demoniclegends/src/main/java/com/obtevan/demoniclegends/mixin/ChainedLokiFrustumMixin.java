/*
 * For a LegendEntity that ElbafChains reports as chained, the visibility answer is replaced by a
 * test against ElbafChainsRenderer.bounds. Other entities keep the default answer.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.integration.ElbafChains;
import com.obtevan.demoniclegends.integration.client.ElbafChainsRenderer;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Chained legends are culled against the bounds of their chain rendering
 * instead of their own hitbox.
 */
@Mixin(value = EntityRenderer.class, remap = false)
public abstract class ChainedLokiFrustumMixin {
    private void newera$seatedBounds(Entity entity, Frustum frustum, double x, double y, double z,
                                     CallbackInfoReturnable<Boolean> cir) {
        if (entity instanceof LegendEntity driver && ElbafChains.chained(driver)) {
            // Both parts must pass. The frustum part uses the chain bounds rather than the
            // entity's own box.
            cir.setReturnValue(entity.m_6000_(x, y, z)
                    && frustum.m_113029_(ElbafChainsRenderer.bounds(driver)));
        }
    }
}
