// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.LogicAttackTargetProcedure.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LogicAttackTargetProcedure {
    /** Whether a mob may go on attacking: alive, not stunned, with a living target. */
    public static boolean execute(Entity entity) {
        return entity instanceof Mob mob && mob.m_6084_() && !mob.m_21023_(MinepieceModMobEffects.STUN.get())
                && mob.m_5448_() != null && mob.m_5448_().m_6084_();
    }
}
