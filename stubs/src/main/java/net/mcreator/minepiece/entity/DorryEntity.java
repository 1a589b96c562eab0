// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.DorryEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIDorryBrogyProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class DorryEntity extends MinepieceGeoMonster {
    public DorryEntity(EntityType<? extends DorryEntity> type, Level world) { super(type, world, "dorry"); }

    /** The giants Dorry and Brogy: the shared mob attributes with a giant's health. */
    public static AttributeSupplier.Builder createAttributes() { return MinepieceGeoMonster.createAttributes().m_22268_(Attributes.f_22276_, 400); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIDorryBrogyProcedure.execute(m_9236_(), this);
    }
}
