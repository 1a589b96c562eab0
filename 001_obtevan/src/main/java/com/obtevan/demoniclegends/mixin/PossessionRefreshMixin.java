/*
 * Gives Possession.refresh the first look at each UpdateSelectTechniqueProcedure call and cancels
 * the original execute when refresh returns true. As a result, the two never both act on the same
 * call.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.Possession;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// The select-technique refresh is dropped whenever Possession.refresh handles it
@Mixin(targets = "net.mcreator.minepiece.procedures.UpdateSelectTechniqueProcedure",
        priority = 2100, remap = false)
public abstract class PossessionRefreshMixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"), cancellable = true)
    private static void legends$refresh(LevelAccessor world, Entity entity, CallbackInfo info) {
        // The entity is passed to refresh unchecked, so any null handling is refresh's own. A
        // false result lets the procedure run normally.
        if (Possession.refresh(entity)) info.cancel();
    }
}
