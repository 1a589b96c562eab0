// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.GetRandomItemProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public class GetRandomItemProcedure {
    /**
     * This stub always returns null.
     */
    public static ItemStack execute(LevelAccessor world) { return null; }
}
