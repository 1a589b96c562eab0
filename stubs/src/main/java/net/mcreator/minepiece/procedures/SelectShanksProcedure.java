// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SelectShanksProcedure (Shanks's style becomes the
// player's: PlayerSkill1 2, the fruit's techniques off; its starter items are not part of this stand-in).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;

public class SelectShanksProcedure {
    public static void execute(Entity entity) {
        if (entity != null) entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(variables -> {
            variables.PlayerSkill1 = 2;
            variables.UseDevilAbilities = false;
            variables.syncPlayerVariables(entity);
        });
    }
}
