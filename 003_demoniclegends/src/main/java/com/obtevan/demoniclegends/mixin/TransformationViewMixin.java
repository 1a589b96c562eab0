/*
 * Reads the compound tag returned for a living entity and hands it, together with that entity, to
 * TransformationViews.capture.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.systems.TransformationViews;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/*
 * Hands the snapshot returned for an entity to the transformation view capture.
 */
@Mixin(value = FormSnapshot.class, remap = false)
public abstract class TransformationViewMixin {

    /**
     * The callback only reads getReturnValue and never replaces it, so callers still receive the
     * same tag.
     */
    private static void view(LivingEntity entity, CallbackInfoReturnable<CompoundTag> info) {
        TransformationViews.capture(entity, info.getReturnValue());
    }
}
