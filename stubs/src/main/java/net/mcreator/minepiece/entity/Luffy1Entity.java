// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.Luffy1Entity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AILuffyProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Luffy1Entity extends MinepieceGeoMonster {
    public Luffy1Entity(EntityType<? extends Luffy1Entity> type, Level world) { super(type, world, "luffy1"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AILuffyProcedure.execute(m_9236_(), this);
    }
}
