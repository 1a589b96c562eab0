// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.OverlayHaveTechniqueProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class OverlayHaveTechniqueProcedure {
    public static boolean execute(Entity entity) { return false; }
}
