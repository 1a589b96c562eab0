// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.VSStrongEnemyProcedure (whether the target has more maximum health than the entity).
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class VSStrongEnemyProcedure {
    public static boolean execute(Entity entity, Entity target) {
        return entity instanceof LivingEntity self && target instanceof LivingEntity other && other.m_21233_() > self.m_21233_();
    }
}
