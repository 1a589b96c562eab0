/*
 * At every return point of FormSnapshot.capture, hands the finished snapshot tag and the entity to
 * TransformationViews.capture.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.systems.TransformationViews;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FormSnapshot.class, remap = false)
public abstract class TransformationViewMixin {
    @Inject(method = "capture(Lnet/minecraft/world/entity/LivingEntity;)Lnet/minecraft/nbt/CompoundTag;", at = @At("RETURN"))
    private static void view(LivingEntity entity, CallbackInfoReturnable<CompoundTag> returned) {
        // The return value is read but never replaced, so whatever TransformationViews.capture
        // does with the tag happens before the caller receives that same tag.
        TransformationViews.capture(entity, returned.getReturnValue());
    }
}
