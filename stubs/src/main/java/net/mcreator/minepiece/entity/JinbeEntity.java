// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.JinbeEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIJinbeProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class JinbeEntity extends MinepieceGeoMonster {
    public JinbeEntity(EntityType<? extends JinbeEntity> type, Level world) { super(type, world, "jinbe"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIJinbeProcedure.execute(m_9236_(), this);
    }
}
