/*
 * Guards the mod's TerrainEdits.remove method. When FuwaProtection19533.denied rejects the
 * position for that entity and level, the method returns 0 without running its body; otherwise the
 * removal proceeds.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fuwa19533.FuwaProtection19533;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(
    targets = "com.obtevan.demoniclegends.performance.TerrainEdits",
    remap = false,
    priority = 8000
)
public abstract class FuwaTerrain19533Mixin {
    @Inject(method = "remove(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;F)I", at = @At("HEAD"), cancellable = true, remap = false)
    private static void claims(ServerLevel level, Entity entity, BlockPos pos, BlockState state, float strength, CallbackInfoReturnable<Integer> call) {
        // Setting a return value on a cancellable injection both cancels the original and hands
        // the caller 0 in place of the method's own result.
        if (FuwaProtection19533.denied(level, entity, pos))
            call.setReturnValue(0);
    }
}
