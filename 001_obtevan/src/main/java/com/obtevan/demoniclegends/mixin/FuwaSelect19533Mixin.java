/*
 * Intercepts both devil fruit technique selection procedures and lets FuwaController19533.select
 * take the chosen slot; a true result cancels the original selection.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fuwa19533.FuwaController19533;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
    targets = {"net.mcreator.minepiece.procedures.KeyChangeTechniqueDevilFruitProcedure", "net.mcreator.minepiece.procedures.KeyChangeTechniqueDevilFruitZoanProcedure"},
    remap = false,
    priority = 8000
)
public abstract class FuwaSelect19533Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/item/ItemStack;DD)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static void select(LevelAccessor world, Entity entity, ItemStack stack, double slot, double button, CallbackInfo call) {
        // Skipped when m_5776_ is true. The slot arrives as a double, and the int cast truncates
        // toward zero, so 2.9 selects slot 2. The button argument is not passed on.
        if (!world.m_5776_() && FuwaController19533.select(entity, (int) slot))
            call.cancel();
    }
}
