/*
 * Exposes Mob's f_21345_ GoalSelector field through a generated getter, so other code can reach it
 * by casting a Mob to this interface.
 */
package com.obtevan.demoniclegends.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = Mob.class, remap = false)
public interface KidGoalAccess {
    @Accessor(value = "f_21345_", remap = false)
    GoalSelector newEraGoals();
}
