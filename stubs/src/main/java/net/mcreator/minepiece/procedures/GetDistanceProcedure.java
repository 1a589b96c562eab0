// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.GetDistanceProcedure (how far a mob is from its target; 0 without one).
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class GetDistanceProcedure {
    public static double execute(Entity entity) {
        return entity instanceof Mob mob && mob.m_5448_() != null ? mob.m_20270_(mob.m_5448_()) : 0;
    }
}
