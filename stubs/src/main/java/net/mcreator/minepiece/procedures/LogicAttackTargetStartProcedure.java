// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.LogicAttackTargetStartProcedure.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class LogicAttackTargetStartProcedure {
    /** Whether a mob may start to look for targets: alive and not stunned. */
    public static boolean execute(LevelAccessor world, Entity entity) {
        return entity instanceof LivingEntity living && living.m_6084_() && !living.m_21023_(MinepieceModMobEffects.STUN.get());
    }
}
