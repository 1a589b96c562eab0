/*
 * Injects at the start of the LogicAttackProcedure execute method, named by string. For any pair
 * TerritoryService.allied accepts, it returns false early. That is the opposite value from the
 * true returned in TerritoryAlliesMixin.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.territory.TerritoryService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.minepiece.procedures.LogicAttackProcedure", remap = false)
public abstract class TerritoryNativeAlliesMixin {
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void crew(LevelAccessor world, Entity entity, Entity other, CallbackInfoReturnable<Boolean> done) {
        // Unallied pairs are left to the procedure's own logic.
        if (TerritoryService.allied(entity, other)) done.setReturnValue(false);
    }
}
