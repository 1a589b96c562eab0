// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure (the devil fruit of a character: what the player ate; of MinePiece's own
// characters only the Luffys' Gomu Gomu fruit is part of this stand-in).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.entity.Luffy1Entity;
import net.mcreator.minepiece.entity.Luffy2YearsLaterEntity;
import net.mcreator.minepiece.entity.LuffyEastBlueEntity;
import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ReturnCharactorDevilFrutiProcedure {
    public static ItemStack execute(Entity entity) {
        if (entity instanceof Luffy1Entity || entity instanceof Luffy2YearsLaterEntity || entity instanceof LuffyEastBlueEntity || entity instanceof LuffyWanoCountryEntity)
            return new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get());
        return ReturnDevilFruitEatenProcedure.execute(entity);
    }
}
