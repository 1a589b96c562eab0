/*
 * Redirects the technique-start call in PetCerberus's tick to
 * CerberusPerformance19522.petTechnique, passing the level, pet, technique id and x and z
 * arguments through unchanged.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19522.CerberusPerformance19522;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "com.obtevan.demoniclegends.cerberus.PetCerberus", remap = false)
public abstract class CerberusPet19522Mixin {
    // The pet's own Scramble cast goes to petTechnique; his casts come from the Cerberus AI tick.
    @Redirect(method = "tick", at = @At(value = "INVOKE", target = "Lnet/mcreator/minepiece/procedures/StartTechniqueEntityProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;DDD)V"), require = 1)
    private static void newEra$petTechnique(LevelAccessor level, Entity pet, double id, double x, double z) {
        // StartTechniqueEntityProcedure is not called here; petTechnique alone decides whether and
        // how the pet's cast happens.
        CerberusPerformance19522.petTechnique(level, pet, id, x, z);
    }
}
