/*
 * Changes the distance argument the camera passes to m_90566_ when the camera entity's m_20202_ is
 * a KidConstruct. The construct's model number picks a fixed value.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.kid.KidConstruct;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = Camera.class, remap = false)
public abstract class KidCameraMixin {
    @ModifyArg(method = "m_90575_", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/Camera;m_90566_(D)D"),
            index = 0,
            remap = false)
    private double kidDistance(double request) {
        Entity self = ((Camera) (Object) this).m_90592_();
        if (self == null || !(self.m_20202_() instanceof KidConstruct kid)) return request;
        // Model 1 asks for 11.0 and model 3 for 10.0. Any other model, a null camera entity, or a
        // vehicle that is not a KidConstruct keeps the original request.
        return kid.model() == 1 ? 11.0D : kid.model() == 3 ? 10.0D : request;
    }
}
