// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.SaboFlameEmperorEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AISaboProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SaboFlameEmperorEntity extends MinepieceGeoMonster {
    public SaboFlameEmperorEntity(EntityType<? extends SaboFlameEmperorEntity> type, Level world) { super(type, world, "sabo_flame_emperor"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AISaboProcedure.execute(m_9236_(), this);
    }
}
