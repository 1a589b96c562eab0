// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.ChangeGearProcedure (a Gomu Gomu character with no
// technique running and its cooldown over starts the gear change, technique 25).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.minecraft.world.entity.Entity;

public class ChangeGearProcedure {
    public static void execute(Entity entity) {
        if (entity == null || entity.getPersistentData().m_128459_("skill") != 0 || !LogicStartProcedure.execute(entity)
            || !ReturnCharactorDevilFrutiProcedure.execute(entity).m_150930_(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get())) return;
        StartTechniqueEntityProcedure.execute(entity.m_9236_(), entity, 0, 25, 0);
    }
}
