// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.AIOarsProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class AIOarsProcedure {
    /** The giant's status (offence, defence, speed, evasion). */
    public static void execute(LevelAccessor world, Entity entity) {
        SetStatusProcedure.execute(entity, 29, 3, 3, 3);
    }
}
