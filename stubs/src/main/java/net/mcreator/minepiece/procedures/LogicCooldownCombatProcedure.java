// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.LogicCooldownCombatProcedure (whether the entity's combat cooldown is over).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class LogicCooldownCombatProcedure {
    public static boolean execute(Entity entity) {
        return !(entity instanceof LivingEntity living && living.m_21023_(MinepieceModMobEffects.COOLDOWN_TIME_COMBAT.get()));
    }
}
