// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure (the devil fruit of a character: what the player ate; MinePiece's own characters'
// fruits are not part of this stand-in).
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ReturnCharactorDevilFrutiProcedure {
    public static ItemStack execute(Entity entity) { return ReturnDevilFruitEatenProcedure.execute(entity); }
}
