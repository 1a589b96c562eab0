// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.AIFujitoraProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class AIFujitoraProcedure {
    /** With a target, the AI starts a technique (0: the technique's own cooldown, technique 0, status cooldown 8). */
    public static void execute(LevelAccessor world, Entity entity) {
        if (entity instanceof Mob mob && mob.m_5448_() != null) StartTechniqueEntityProcedure.execute(world, entity, 0, 0, 8);
    }
}
