/*
 * Reframes the detached camera of the entity that matches the client's f_91074_ when FruitForms
 * reports a state of kind 13. Running at the tail of the base setup, it moves the camera to the
 * entity's interpolated position raised by CameraPolicy19546.anchor, then pulls it back by
 * CameraPolicy19546.distance passed through m_90566_.
 */
package com.obtevan.demoniclegends.mixin.update19546;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.update19546.CameraPolicy19546;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Camera.class, remap = false, priority = 900)
public abstract class CthulhuCamera19546Mixin {
    @Shadow protected abstract void m_90584_(double x, double y, double z);
    @Shadow protected abstract void m_90568_(double forward, double up, double right);
    @Shadow private double m_90566_(double distance) { throw new AssertionError(); }

    @Inject(method = "m_90575_(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/world/entity/Entity;ZZF)V", at = @At("TAIL"))
    private void adjust(BlockGetter level, Entity entity, boolean detached, boolean thirdPerson, float partialTick, CallbackInfo ci) {
        var minecraft = Minecraft.m_91087_();
        if (!detached || entity != minecraft.f_91074_) return;
        FruitForms.State state = FruitForms.state(entity);
        if (state == null || state.kind() != 13) return;
        double height = state.height(), width = state.width();
        // Adding the two values catches NaN or infinity in either one; a form with height 0.8 or
        // width 0.5 is left with the base placement.
        if (!Double.isFinite(height + width) || height < 1.0 || width < 1.0) return;
        Vec3 pivot = entity.m_20318_(partialTick);
        m_90584_(pivot.f_82479_, pivot.f_82480_ + CameraPolicy19546.anchor(height), pivot.f_82481_);
        // The move starts from the position just set, so swapping these two calls would let the
        // position overwrite the pull-back; the negative forward value moves the camera backwards.
        m_90568_(-m_90566_(CameraPolicy19546.distance(height, width)), 0.0, 0.0);
    }
}
