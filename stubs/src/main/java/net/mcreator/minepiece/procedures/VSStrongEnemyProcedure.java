// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.VSStrongEnemyProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class VSStrongEnemyProcedure {
    public static boolean execute(Entity entity1, Entity entity2) { return false; }
}
