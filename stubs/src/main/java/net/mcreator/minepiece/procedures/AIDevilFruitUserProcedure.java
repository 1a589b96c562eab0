// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.AIDevilFruitUserProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class AIDevilFruitUserProcedure {
    public static void execute(Entity entity) {}
}
