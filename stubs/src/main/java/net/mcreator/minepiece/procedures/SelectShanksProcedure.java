// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SelectShanksProcedure (Shanks's style becomes the
// player's: PlayerSkill1 2, the fruit's techniques off, and the starter's sword in the first hotbar slot).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.Entity;

public class SelectShanksProcedure {
    public static void execute(Entity entity) {
        if (entity == null) return;
        entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(variables -> {
            variables.PlayerSkill1 = 2;
            variables.UseDevilAbilities = false;
            variables.syncPlayerVariables(entity);
        });
        SelectedArmorEquipProcedure.execute(entity, new ItemStack(MinepieceModItems.GRIFFON.get()), ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_,
            ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_);
    }
}
