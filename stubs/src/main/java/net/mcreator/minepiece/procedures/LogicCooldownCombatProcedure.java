// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.LogicCooldownCombatProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class LogicCooldownCombatProcedure {
    public static boolean execute(Entity entity) { return false; }
}
