// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SetSizeProcedure (an entity's MinePiece size attribute; 1 when it has none).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class SetSizeProcedure {
    public static double execute(Entity entity) {
        return entity instanceof LivingEntity living && living.m_21051_(MinepieceModAttributes.SIZE.get()) != null
            ? living.m_21051_(MinepieceModAttributes.SIZE.get()).m_22135_() : 1;
    }
}
