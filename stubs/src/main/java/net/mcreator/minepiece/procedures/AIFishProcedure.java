// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.AIFishProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class AIFishProcedure {
    public static void execute(Entity entity) {}
}
