// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SetAttributeProcedure (item tooltips).
package net.mcreator.minepiece.procedures;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

public class SetAttributeProcedure {
    /** MinePiece writes no attribute lines of its own into the tooltip of the stack here. */
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
    }
}
