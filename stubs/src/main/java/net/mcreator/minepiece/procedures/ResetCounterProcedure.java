// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.ResetCounterProcedure (a technique starts with its counters "cnt1".."cnt9" back at 0).
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class ResetCounterProcedure {
    public static void execute(Entity entity) {
        for (int i = 1; i <= 9; i++) entity.getPersistentData().m_128347_("cnt" + i, 0);
    }
}
