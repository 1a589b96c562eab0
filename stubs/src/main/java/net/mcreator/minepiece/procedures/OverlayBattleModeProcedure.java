// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.OverlayBattleModeProcedure (whether the technique bar is shown: the player uses its abilities).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;

public class OverlayBattleModeProcedure {
    public static boolean execute(Entity entity) {
        return entity != null && entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
            .orElse(new MinepieceModVariables.PlayerVariables()).UseDevilAbilities;
    }
}
