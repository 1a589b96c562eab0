/*
 * Replaces the box that Entity.m_6921_ returns for an entity in Fenrir form 2 with a fixed, larger
 * box around it; every other form keeps the original box.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fenrir.FenrirController;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Entity.class, remap = false)
public abstract class FenrirCullMixin {
    @Inject(method = "m_6921_", at = @At("HEAD"), cancellable = true)
    private void bounds(CallbackInfoReturnable<AABB> info) {
        Entity garling = (Entity) (Object) this;
        // The box spans 11 blocks each way horizontally and runs from 1 below to 12 above; at
        // coordinates 100, 64, 200 it goes from 89, 63, 189 to 111, 76, 211.
        if (FenrirController.form(garling) == 2)
            info.setReturnValue(new AABB(garling.m_20185_() - 11, garling.m_20186_() - 1,
                    garling.m_20189_() - 11, garling.m_20185_() + 11,
                    garling.m_20186_() + 12, garling.m_20189_() + 11));
    }
}
