// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.LogicAttackTargetStartProcedure.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Mob;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class LogicAttackTargetStartProcedure {
    /** Whether a mob may start to look for targets: alive and not stunned, and its target no Celestial Dragon (native technique 12). */
    public static boolean execute(LevelAccessor world, Entity entity) {
        LivingEntity target = entity instanceof Mob mob ? mob.m_5448_() : null;
        return entity instanceof LivingEntity living && living.m_6084_() && !living.m_21023_(MinepieceModMobEffects.STUN.get())
            && (target == null || target.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new MinepieceModVariables.PlayerVariables()).PlayerSkill1 != 12);
    }
}
