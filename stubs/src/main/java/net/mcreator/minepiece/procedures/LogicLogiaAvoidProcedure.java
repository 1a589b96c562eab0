// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.LogicLogiaAvoidProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class LogicLogiaAvoidProcedure {
    /**
     * Always false here: no hit is avoided.
     */
    public static boolean execute(LevelAccessor world, DamageSource damagesource, Entity entity1, Entity entity2) { return false; }
}
