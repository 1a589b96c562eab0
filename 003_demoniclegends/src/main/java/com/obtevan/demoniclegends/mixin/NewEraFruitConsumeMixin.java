/*
 * Lets FruitRuntime1952.beforeEat veto EatDevilFruitProcedure. When it returns true for the entity
 * and stack, the native eating is cancelled; otherwise the procedure runs unchanged. Unlike the
 * other mixins here, this one does not set remap = false.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.release.FruitRuntime1952;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.EatDevilFruitProcedure")
public final class NewEraFruitConsumeMixin {
    private static void newera$guardFruitMeal(Event event, LevelAccessor world,
            double x, double y, double z, Entity entity, ItemStack stack, CallbackInfo info) {
        if (FruitRuntime1952.beforeEat(entity, stack))
            info.cancel();
    }
}
