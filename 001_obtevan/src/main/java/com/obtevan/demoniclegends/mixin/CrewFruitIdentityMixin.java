/*
 * Hooks the same eaten-fruit lookup as AbilityFruitIdentityMixin, at its head with priority 2100,
 * and answers only for fed crewmates.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fruits.CrewFruitCombat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Answers the modpack's eaten-fruit lookup with the crew fruit for fed crewmates.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.ReturnDevilFruitEatenProcedure", priority = 2100, remap = false)
public abstract class CrewFruitIdentityMixin {
    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)Lnet/minecraft/world/item/ItemStack;", at = @At("HEAD"), cancellable = true, remap = false)
    private static void fruit(Entity entity, CallbackInfoReturnable<ItemStack> info) {
        // Whatever CrewFruitCombat.fruit returns becomes the lookup's result and the original body
        // is skipped; entities that are not fed fall through to the other hooks and the modpack's
        // own lookup.
        if (CrewFruitCombat.fed(entity))
            info.setReturnValue(CrewFruitCombat.fruit(entity));
    }
}
