/*
 * Adds extra layers to the first-person arm rendering of PlayerRenderer at the start of m_117775_.
 * Nothing is cancelled, so the original arm still draws after these layers. HakiArms82 draws on
 * every arm passed in, while TattooClient90 draws only on one model part.
 */
package com.obtevan.demoniclegends.mixin.update19823;

import com.obtevan.demoniclegends.update19823.client.HakiArms82;
import com.obtevan.demoniclegends.update19831.client.TattooClient90;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PlayerRenderer.class, remap = false)
public abstract class HakiHands82Mixin {
    /**
     * The method is injected by its mapped name with remap false, so the descriptor must match
     * that name exactly. If it does not, the injection will not apply.
     */
    @Inject(method = "m_117775_(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/client/player/AbstractClientPlayer;Lnet/minecraft/client/model/geom/ModelPart;Lnet/minecraft/client/model/geom/ModelPart;)V", at = @At("HEAD"))
    private void firstPerson(PoseStack stack, MultiBufferSource source, int light, AbstractClientPlayer player,
                             ModelPart arm, ModelPart sleeve, CallbackInfo callback) {
        // This runs for whichever arm the renderer passes, before the original body draws it.
        HakiArms82.part(player, arm, stack, source, light);

        // The model is fetched through the renderer instance so that its own arm part can be
        // compared against.
        PlayerModel<AbstractClientPlayer> model = ((PlayerRenderer) (Object) this).m_7200_();
        // tattoos are only drawn on the left arm, as in third person
        if (arm == model.f_102812_)
            TattooClient90.part(player, arm, stack, source, light);
    }
}
