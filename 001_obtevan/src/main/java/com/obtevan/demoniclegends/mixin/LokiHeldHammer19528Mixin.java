/*
 * Swaps the first PoseStack argument of ItemRenderer's m_269491_ for a scaled, turned copy. This
 * happens only when a player accepted by LokiSkinRule.player holds the HAMMER item in a
 * third-person hand, so only that held-item draw changes.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.upgrade.LokiSkinRule;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = ItemRenderer.class, remap = false)
public abstract class LokiHeldHammer19528Mixin {
    @ModifyVariable(method = "m_269491_", at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 1, remap = false)
    private PoseStack smaller(PoseStack pose, LivingEntity entity, ItemStack stack, ItemDisplayContext ctx,
            boolean flip, PoseStack ignored, MultiBufferSource buffers, Level level, int light, int overlay, int seed) {
        // Any other entity, item or display context returns the incoming stack untouched, so those
        // draws keep the normal transform.
        if (!(entity instanceof Player player)
                || !LokiSkinRule.player(player)
                || !stack.m_150930_(DemonicLegends.HAMMER.get())
                || ctx != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                        && ctx != ItemDisplayContext.THIRD_PERSON_LEFT_HAND)
            return pose;
        // A fresh stack seeded with the current top entry's pose and normal matrices is changed
        // instead of the caller's stack. The scale and turn therefore stay out of whatever the
        // caller draws afterwards with its own stack.
        PoseStack scaled = new PoseStack();
        scaled.m_85850_().m_252922_().set(pose.m_85850_().m_252922_());
        scaled.m_85850_().m_252943_().set(pose.m_85850_().m_252943_());
        // 0.74 shrinks each axis to 74 percent, and the 90 degree turn that follows is applied in
        // that already scaled frame.
        scaled.m_85841_(0.74F, 0.74F, 0.74F);
        scaled.m_252781_(Axis.f_252436_.m_252977_(90.0F));
        return scaled;
    }
}
