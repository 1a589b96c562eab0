// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.StartCursedTechniqueProcedure (outside devil fruit
// mode, the selected technique of the player's style starts: its "skill" is the style's id times 100 plus the selected
// slot, as the project's styles read it; fruit techniques and energy costs are not rebuilt).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;

public class StartCursedTechniqueProcedure {
    public static void execute(Entity entity) {
        MinepieceModVariables.PlayerVariables v = entity == null ? null : entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (v == null || v.UseDevilAbilities || v.PlayerSkill1 == 0) return;
        StartTechniqueEntityProcedure.execute(entity.m_9236_(), entity, 0, v.PlayerSkill1 * 100 + v.PlayerSelectNumber, 0);
    }
}
