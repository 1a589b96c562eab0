// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.MonkeyDGarp2Entity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIGarpProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MonkeyDGarp2Entity extends MinepieceGeoMonster {
    public MonkeyDGarp2Entity(EntityType<? extends MonkeyDGarp2Entity> type, Level world) { super(type, world, "monkey_dgarp2"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIGarpProcedure.execute(m_9236_(), this);
    }
}
