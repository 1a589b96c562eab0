// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.GetDistanceIteratorProcedure (the distance between two entities).
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class GetDistanceIteratorProcedure {
    public static double execute(Entity entity, Entity entityiterator) {
        return entity == null || entityiterator == null ? 0 : entity.m_20270_(entityiterator);
    }
}
