// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.DevilFruitUserOnEffectActiveTickProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class DevilFruitUserOnEffectActiveTickProcedure {
    public static void execute(Entity entity) {}
}
