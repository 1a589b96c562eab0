// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.HakokuProcedure.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class HakokuProcedure {
    /** The strike hits all around the point; a giant (native technique 10) strikes twice as wide and hard. */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) return;
        MinepieceModVariables.PlayerVariables vars = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new MinepieceModVariables.PlayerVariables());
        entity.getPersistentData().m_128347_("Range", vars.PlayerSkill1 == 10 ? 8 : 4);
        entity.getPersistentData().m_128347_("Damage", vars.PlayerSkill1 == 10 ? 20 : 10);
        RangeAttackProcedure.execute(world, x, y, z, entity);
    }
}
