// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.AIDevilFruitUserProcedure.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;

public class AIDevilFruitUserProcedure {
    /** The fruit user starts its native technique (its PlayerSkill1, 0 for none). */
    public static void execute(Entity entity) {
        if (entity == null) return;
        double technique = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new MinepieceModVariables.PlayerVariables()).PlayerSkill1;
        if (technique != 0) StartTechniqueEntityProcedure.execute(entity.m_9236_(), entity, 0, technique, 8);
    }
}
