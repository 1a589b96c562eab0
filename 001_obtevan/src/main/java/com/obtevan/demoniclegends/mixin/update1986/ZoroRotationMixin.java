/*
 * Alters the AI procedure for one character. Each run first calls ZoroRotation1986.equip on the
 * entity. The procedure's call to StartTechniqueEntityProcedure.execute is then rerouted to
 * ZoroRotation1986.start with the same arguments.
 */
package com.obtevan.demoniclegends.mixin.update1986;

import com.obtevan.demoniclegends.update1986.ZoroRotation1986;

import net.mcreator.minepiece.procedures.AIZoroProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIZoroProcedure.class, remap = false, priority = 13000)
public abstract class ZoroRotationMixin {
    /**
     * This injection is not cancellable, so the original AI body always runs after the equip step.
     */
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"))
    private static void equipment(LevelAccessor world, Entity entity, CallbackInfo ci) {
        ZoroRotation1986.equip(entity);
    }

    /**
     * Because require is set to 1, mixin application fails when no matching invoke exists, rather
     * than the reroute quietly not applying. Every matching call inside execute is redirected.
     */
    @Redirect(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/minepiece/procedures/StartTechniqueEntityProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;DDD)V"), require = 1)
    private static void rotate(LevelAccessor world, Entity entity, double animation, double volume, double cooldown) {
        ZoroRotation1986.start(world, entity, animation, volume, cooldown);
    }
}
