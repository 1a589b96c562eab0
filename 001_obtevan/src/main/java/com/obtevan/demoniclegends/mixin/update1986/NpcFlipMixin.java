/*
 * Adds an extra pose rotation for living entities drawn by GeckoLib's entity renderer. At the
 * start of applyRotations, TechniquePose19546.spin may change the pose stack before the renderer
 * applies its own rotations.
 */
package com.obtevan.demoniclegends.mixin.update1986;

import com.obtevan.demoniclegends.update19546.client.TechniquePose19546;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Mixin(value = GeoEntityRenderer.class, remap = false)
public abstract class NpcFlipMixin {
    @Inject(method = "applyRotations(Lnet/minecraft/world/entity/Entity;Lcom/mojang/blaze3d/vertex/PoseStack;FFF)V", at = @At("HEAD"))
    private void flip(Entity entity, PoseStack pose, float ageInTicks, float rotationYaw, float partialTick, CallbackInfo ci) {
        // Non-living entities are skipped. The partial tick is passed on, so the spin receives the
        // same frame fraction the renderer uses.
        if (entity instanceof LivingEntity living) TechniquePose19546.spin(living, pose, partialTick);
    }
}
