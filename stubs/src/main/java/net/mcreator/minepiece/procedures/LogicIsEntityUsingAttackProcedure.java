// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.LogicIsEntityUsingAttackProcedure (whether the entity is using a technique).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class LogicIsEntityUsingAttackProcedure {
    public static boolean execute(Entity entity) {
        return (entity instanceof LivingEntity living && living.m_21023_(MinepieceModMobEffects.SKILL.get()));
    }
}
