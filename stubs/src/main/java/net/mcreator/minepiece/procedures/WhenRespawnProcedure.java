// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.WhenRespawnProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

public class WhenRespawnProcedure {
    public static void execute(LevelAccessor world, Entity entity) {}
    public static void execute(Event event, LevelAccessor world, Entity entity) {}
}
