// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.KeyTransformOnKeyPressedProcedure (the transform key:
// a Gomu Gomu user changes gear; MinePiece's other transformations are not rebuilt).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class KeyTransformOnKeyPressedProcedure {
    public static void execute(LevelAccessor world, Entity entity) {
        if (entity != null && ReturnCharactorDevilFrutiProcedure.execute(entity).m_150930_(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get()))
            ChangeGearProcedure.execute(entity);
    }
}
