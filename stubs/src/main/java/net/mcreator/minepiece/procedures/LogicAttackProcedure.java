// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.LogicAttackProcedure (whether the entity may attack the other: alive, not itself and not an ally).
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class LogicAttackProcedure {
    public static boolean execute(LevelAccessor world, Entity entity, Entity entityiterator) {
        return entity != null && entityiterator != null && entity != entityiterator && entityiterator.m_6084_() && !entity.m_7307_(entityiterator);
    }
}
