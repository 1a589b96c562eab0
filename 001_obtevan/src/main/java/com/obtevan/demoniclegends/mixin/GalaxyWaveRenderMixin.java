/*
 * Stops the GeckoLib renderer from drawing impact wave entities that GalaxyClient.replaces reports
 * as replaced; all other entities render normally.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.galaxy.client.GalaxyClient;
import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.minepiece.entity.EntityImpactWaveEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
   targets = "software.bernie.geckolib.renderer.GeoEntityRenderer",
   remap = false
)
public abstract class GalaxyWaveRenderMixin {
   @Inject(method = "m_7392_(Lnet/minecraft/world/entity/Entity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", at = @At("HEAD"), cancellable = true, remap = false)
   private void galaxyRender(Entity entity, float entityYaw, float partialTick, PoseStack stack, MultiBufferSource buffers, int light, CallbackInfo call) {
      // The instanceof test comes first, so replaces is consulted only for EntityImpactWaveEntity
      // and not for every GeckoLib entity rendered.
      if(entity instanceof EntityImpactWaveEntity && GalaxyClient.replaces(entity)) {
         call.cancel();
      }

   }
}
