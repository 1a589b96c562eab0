/*
 * Guards the native devil-fruit eating procedure. At its head, FruitRuntime1952.beforeEat receives
 * the eater and the stack, and a true result cancels the whole procedure, so none of the eat logic
 * runs.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.release.FruitRuntime1952;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets FruitRuntime1952 stop a Devil Fruit from being eaten.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.EatDevilFruitProcedure")
public final class NewEraFruitConsumeMixin {
    /**
     * The event, world and coordinates are taken only to match the target descriptor; the guard
     * uses only eater and stack.
     */
    @Inject(method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;Lnet/minecraft/world/item/ItemStack;)V", at = @At("HEAD"), cancellable = true)
    private static void newera$guardFruitMeal(
            Event event,
            LevelAccessor world,
            double x,
            double y,
            double z,
            Entity eater,
            ItemStack stack,
            CallbackInfo callback) {
        // A false result lets the native procedure proceed unchanged.
        if (FruitRuntime1952.beforeEat(eater, stack)) callback.cancel();
    }
}
