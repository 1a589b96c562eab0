/*
 * For any entity in form kind 8, replaces the box returned by m_6921_ with a tall box centred on
 * the entity's position. It extends Profile.LOKI.width times 1.8 to each side horizontally, and
 * from 2 below to 110 above vertically.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.Profile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Entity.class, remap = false)
public abstract class GiantPlayerBoundsMixin {

    @Inject(method = "m_6921_", at = @At("HEAD"), cancellable = true, remap = false)
    private void visualBounds(CallbackInfoReturnable<AABB> info) {
        Entity self = (Entity)(Object)this;
        FruitForms.State form = FruitForms.state(self);
        if (form == null || form.kind() != 8) return;
        // With a Loki width of 5, for example, the box reaches 9 either side, 18 across.
        double width = Profile.LOKI.width * 1.8;
        double x = self.m_20185_();
        double y = self.m_20186_();
        double z = self.m_20189_();
        info.setReturnValue(new AABB(
            x - width, y - 2, z - width,
            x + width, y + 110, z + width
        ));
    }
}
