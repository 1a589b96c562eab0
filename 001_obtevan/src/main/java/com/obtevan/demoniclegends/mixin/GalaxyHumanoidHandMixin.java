/*
 * Brackets each LivingEntityRenderer m_7392_ render call for GalaxyHand: beginHumanoid runs at the
 * start, captureHumanoid right after the m_7523_ call, and endHumanoid at the end. Within a render
 * that reaches its end, the three hooks run in that order, so captureHumanoid always falls between
 * the begin and end calls of the same render.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.galaxy.client.GalaxyHand;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.At.Shift;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
   value = LivingEntityRenderer.class,
   remap = false
)
public abstract class GalaxyHumanoidHandMixin {
   @Inject(method = "m_7392_(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", at = @At("HEAD"), remap = false)
   private void begin(LivingEntity entity, float entityYaw, float partialTick, PoseStack stack, MultiBufferSource buffers, int light, CallbackInfo call) {
      GalaxyHand.beginHumanoid(entity, stack);
   }

   @Inject(method = "m_7392_(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;m_7523_(Lnet/minecraft/world/entity/LivingEntity;Lcom/mojang/blaze3d/vertex/PoseStack;FFF)V", shift = Shift.AFTER), remap = false)
   private void fist(LivingEntity entity, float entityYaw, float partialTick, PoseStack stack, MultiBufferSource buffers, int light, CallbackInfo call) {
      // Shift.AFTER places this hook after m_7523_ has been called on the pose stack, so the
      // capture sees the stack as that call leaves it. The hook also passes this renderer's
      // m_7200_ value and the partial tick.
      GalaxyHand.captureHumanoid(entity, ((LivingEntityRenderer<?, ?>) (Object) this).m_7200_(), stack, partialTick);
   }

   @Inject(method = "m_7392_(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", at = @At("TAIL"), remap = false)
   private void end(LivingEntity entity, float entityYaw, float partialTick, PoseStack stack, MultiBufferSource buffers, int light, CallbackInfo call) {
      // TAIL is reached only when the render method runs to its end, so an earlier return skips
      // endHumanoid.
      GalaxyHand.endHumanoid(entity);
   }
}
