/*
 * Hooks both devil-fruit change-technique procedures, regular and Zoan, giving
 * GumGumBarrages.select first look at the entity, held stack and fruit value; when it returns true
 * the original selection is skipped.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.GumGumBarrages;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = {
    "net.mcreator.minepiece.procedures.KeyChangeTechniqueDevilFruitProcedure",
    "net.mcreator.minepiece.procedures.KeyChangeTechniqueDevilFruitZoanProcedure"
}, remap = false, priority = 2500)
public abstract class GumGumBarrageSelectMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void select(LevelAccessor world, Entity entity, ItemStack stack, double fruit, double zoan, CallbackInfo info) {
        if (GumGumBarrages.select(entity, stack, fruit)) {
            info.cancel();
        }
    }
}
