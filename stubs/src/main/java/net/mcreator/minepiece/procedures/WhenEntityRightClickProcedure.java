// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.WhenEntityRightClickProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

public class WhenEntityRightClickProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity1, Entity entity2) {}
    public static void execute(Event event, LevelAccessor world, double x, double y, double z, Entity entity1, Entity entity2) {}
}
