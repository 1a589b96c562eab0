/*
 * Redirects the StartTechniqueEntityProcedure.execute call inside AIRogerProcedure.execute to
 * RogerRotation19540.choose. The Roger AI's technique start therefore goes through that chooser
 * with the same world, entity and three doubles.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.combat19540.RogerRotation19540;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// Roger's technique start is chosen by RogerRotation19540 instead
@Mixin(targets = "net.mcreator.minepiece.procedures.AIRogerProcedure", priority = 7000, remap = false)
public abstract class RogerChoice19540Mixin {
    /**
     * require = 1 makes the mixin fail at load if the call is not found. The original call is
     * replaced outright, so it runs only if choose itself invokes it.
     */
    @Redirect(method = "execute", require = 1, remap = false,
            at = @At(value = "INVOKE", target = "Lnet/mcreator/minepiece/procedures/StartTechniqueEntityProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;DDD)V"))
    private static void legends$fair(LevelAccessor world, Entity entity, double distance,
            double lookX, double lookZ) {
        RogerRotation19540.choose(world, entity, distance, lookX, lookZ);
    }
}
