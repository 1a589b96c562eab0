/*
 * After the Camera's m_90575_ setup has placed the view, raises a detached camera by 4.5 blocks
 * for an entity whose Susano is active on the client. A collider-only block clip from the entity's
 * eye position to the raised point keeps the camera out of walls. The final point is written
 * through the shadowed position setter.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19522.client.UpdateClient19522;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Camera.class, remap = false)
public abstract class SusanoCameraHeight19528Mixin {

    /**
     * Shadows the camera's position setter, which writes the final point.
     */
    @Shadow protected abstract void m_90584_(double x, double y, double z);

    @Inject(method = "m_90575_(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/world/entity/Entity;ZZF)V", at = @At("TAIL"))
    private void raise(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick, CallbackInfo info) {
        // First-person views and entities without an active Susano keep the native placement.
        if (!detached || !UpdateClient19522.active(entity)) return;
        // Lift the camera, stopping just short of any block in the way.
        Vec3 desired = ((Camera) (Object) this).m_90583_().m_82520_(0.0D, 4.5D, 0.0D);
        // The ray starts at the entity's eyes, not at the current camera position, and it ignores
        // fluids.
        BlockHitResult hit = level.m_45547_(new ClipContext(entity.m_146892_(), desired,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        // On a hit, the camera sits 0.2 blocks back from the hit point toward the eyes. For
        // example, eyes at y=66 under a ceiling hit at y=70 give a camera at y=69.8.
        if (hit.m_6662_() != HitResult.Type.MISS)
            desired = hit.m_82450_().m_82549_(entity.m_146892_().m_82546_(hit.m_82450_()).m_82541_().m_82490_(0.2D));
        m_90584_(desired.f_82479_, desired.f_82480_, desired.f_82481_);
    }
}
