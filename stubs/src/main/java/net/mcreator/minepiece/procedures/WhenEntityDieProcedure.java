// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.WhenEntityDieProcedure.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

public class WhenEntityDieProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {}
    public static void execute(Event event, LevelAccessor world, double x, double y, double z, Entity entity) {}
    public static void execute(double d, Entity entity, MinepieceModVariables.PlayerVariables playerVariables) {}
}
