package com.obtevan.demoniclegends.mixin.update19830;

import com.obtevan.demoniclegends.update19823.client.HakiBuffers82;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = ItemRenderer.class, remap = false)
public abstract class ItemOwner89Mixin {
    @ModifyVariable(method = "m_269491_", at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 1, remap = false)
    private MultiBufferSource held(MultiBufferSource before, LivingEntity owner, ItemStack stack, ItemDisplayContext display,
            boolean left, PoseStack pose, MultiBufferSource after, Level level, int light, int overlay, int seed) {
        // All four hand contexts, first or third person and left or right, get the wrapped source
        // built from the owner and stack. Any other context, such as a GUI slot, returns the
        // original source unchanged.
        return display == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || display == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || display == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || display == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                        ? HakiBuffers82.wrap(owner, stack, before)
                        : before;
    }
}
