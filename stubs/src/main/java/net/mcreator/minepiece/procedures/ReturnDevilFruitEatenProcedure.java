// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.ReturnDevilFruitEatenProcedure (the devil fruit a player has eaten, or an NPC fruit user's own).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.entity.BoaHancockEntity;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ReturnDevilFruitEatenProcedure {
    public static ItemStack execute(Entity entity) {
        if (entity == null) return ItemStack.f_41583_;
        if (BoaHancockEntity.class.isInstance(entity)) return new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_MERO_MERO.get()); // an NPC's own fruit
        return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new MinepieceModVariables.PlayerVariables()).PlayerDevilFruit;
    }
}
