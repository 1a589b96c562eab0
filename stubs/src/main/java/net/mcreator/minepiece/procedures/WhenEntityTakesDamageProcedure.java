// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.WhenEntityTakesDamageProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

public class WhenEntityTakesDamageProcedure {
    public static void execute(LevelAccessor world, DamageSource damagesource, Entity entity1, Entity entity2, Entity entity3, double d) {}
    public static void execute(Event event, LevelAccessor world, DamageSource damagesource, Entity entity1, Entity entity2, Entity entity3, double d) {}
}
