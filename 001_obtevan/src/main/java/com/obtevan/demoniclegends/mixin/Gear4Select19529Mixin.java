/*
 * Lets Gear4Controller19529.select claim a slot chosen through either devil fruit technique
 * selection procedure, cancelling the original on a true result.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear419529.Gear4Controller19529;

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
    priority = 5000
)
public abstract class Gear4Select19529Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/item/ItemStack;DD)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static void select(LevelAccessor world, Entity entity, ItemStack stack, double slot, double button, CallbackInfo call) {
        // Skipped when m_5776_ is true. The int cast truncates the double slot, so 0.5 becomes
        // slot 0. The stack and button arguments are not used here.
        if (!world.m_5776_() && Gear4Controller19529.select(entity, (int) slot))
            call.cancel();
    }
}
