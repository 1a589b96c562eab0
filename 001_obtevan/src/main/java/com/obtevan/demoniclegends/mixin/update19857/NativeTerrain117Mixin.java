/*
 * Guards a block-destroying procedure from another mod. At the head of its execute method, the
 * world and the acting entity go to TerrainGuard117.allowed, and the whole procedure is skipped
 * when that check refuses.
 */
package com.obtevan.demoniclegends.mixin.update19857;

import com.obtevan.demoniclegends.update19857.TerrainGuard117;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.BlockDestroyAllDirectionProcedure", remap = false)
public abstract class NativeTerrain117Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void protect(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // Cancelling at HEAD means none of the original body runs, so no blocks are touched on a
        // refused call.
        if (!TerrainGuard117.allowed(world, entity)) ci.cancel();
    }
}
