// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.LogicGuardProcedure (whether the entity is guarding).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class LogicGuardProcedure {
    public static boolean execute(Entity entity) {
        return (entity instanceof LivingEntity living && living.m_21023_(MinepieceModMobEffects.GUARD.get()));
    }
}
