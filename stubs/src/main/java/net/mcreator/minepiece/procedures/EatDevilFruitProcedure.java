// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.EatDevilFruitProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

public class EatDevilFruitProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack itemstack) {}
    public static void execute(Event event, LevelAccessor world, double x, double y, double z, Entity entity, ItemStack itemstack) {}
}
