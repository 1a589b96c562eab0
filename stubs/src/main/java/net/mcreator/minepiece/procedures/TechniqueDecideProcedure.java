// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.TechniqueDecideProcedure (makes a technique the selected one: its slot, name and cost).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;

public class TechniqueDecideProcedure {
    public static void execute(Entity entity, boolean flag1, boolean flag2, double d1, double d2, String text) {
        entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(v -> {
            v.PlayerSelectNumber = d2;
            v.PlayerSelectName = text;
            v.PlayerSelectCost = d1;
            v.PlayerSelectCostOrgin = d1;
            v.syncPlayerVariables(entity);
        });
    }
}
