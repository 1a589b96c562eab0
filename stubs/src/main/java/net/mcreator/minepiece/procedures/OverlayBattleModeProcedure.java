// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.OverlayBattleModeProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class OverlayBattleModeProcedure {
    public static boolean execute(Entity entity) { return false; }
}
