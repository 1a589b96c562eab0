// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.OverlayHaveTechniqueProcedure (whether the player has a technique selected).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;

public class OverlayHaveTechniqueProcedure {
    public static boolean execute(Entity entity) {
        return entity != null && !entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
            .orElse(new MinepieceModVariables.PlayerVariables()).PlayerSelectName.isEmpty();
    }
}
