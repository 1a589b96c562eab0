// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.GetSwordNumProcedure (how many swords the entity holds, in its two hands).
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class GetSwordNumProcedure {
    public static double execute(Entity entity) {
        if (!(entity instanceof LivingEntity living)) return 0;
        return (LogicSwordProcedure.isSword(living.m_21205_()) ? 1 : 0) + (LogicSwordProcedure.isSword(living.m_21206_()) ? 1 : 0);
    }
}
