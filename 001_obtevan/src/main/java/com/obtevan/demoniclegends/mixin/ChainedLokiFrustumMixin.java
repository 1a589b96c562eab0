/*
 * Rewrites the renderer's visibility answer for legend entities that ElbafChains reports as
 * chained, and leaves every other entity with the result the renderer computed.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.integration.ElbafChains;
import com.obtevan.demoniclegends.integration.client.ElbafChainsRenderer;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Culls a chained legend against the bounds of its chains instead of its own box.
 */
@Mixin(value = EntityRenderer.class, remap = false)
public abstract class ChainedLokiFrustumMixin {
    @Inject(method = "m_5523_(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/client/renderer/culling/Frustum;DDD)Z",
            at = @At("RETURN"), cancellable = true, remap = false, require = 1)
    private void newera$seatedBounds(Entity entity, Frustum frustum, double cameraX, double cameraY, double cameraZ,
                                     CallbackInfoReturnable<Boolean> info) {
        // This runs at return, so the renderer's own check has already been made; non-legends and
        // unchained legends leave here with that answer untouched.
        if (!(entity instanceof LegendEntity legend) || !ElbafChains.chained(legend))
            return;
        // The original answer is discarded: the entity's own camera-position test and the frustum
        // test on the chain bounds must both pass.
        info.setReturnValue(entity.m_6000_(cameraX, cameraY, cameraZ)
                && frustum.m_113029_(ElbafChainsRenderer.bounds(legend)));
    }
}
