// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.ReturnDevilFruitEatenProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ReturnDevilFruitEatenProcedure {
    public static ItemStack execute(Entity entity) { return null; }
}
