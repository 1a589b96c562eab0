// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.ReturnDevilFruitEatenProcedure (the devil fruit a player has eaten).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ReturnDevilFruitEatenProcedure {
    public static ItemStack execute(Entity entity) {
        if (entity == null) return ItemStack.f_41583_;
        return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new MinepieceModVariables.PlayerVariables()).PlayerDevilFruit;
    }
}
