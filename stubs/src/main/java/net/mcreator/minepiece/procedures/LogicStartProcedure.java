// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.LogicStartProcedure (whether the entity's technique cooldown is over).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class LogicStartProcedure {
    public static boolean execute(Entity entity) {
        return !(entity instanceof LivingEntity living && living.m_21023_(MinepieceModMobEffects.COOLDOWN_TIME.get()));
    }
}
