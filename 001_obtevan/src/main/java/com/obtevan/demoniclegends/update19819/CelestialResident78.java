/*
 * Charlos-based entity carrying a synced integer variant kept between 0 and 9 and saved in NBT as
 * "Celestial19819". When f_46443_ is false, construction seeds the variant from the hash of
 * m_20148_(). Loading saved data replaces that seed.
 */
package com.obtevan.demoniclegends.update19819;

import net.mcreator.minepiece.entity.CharlosEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Celestial dragon resident built on Charlos, with a synced appearance variant. */
public final class CelestialResident78 extends CharlosEntity {
    /**
     * Defined with a default of 0 in m_8097_, so variant() is 0 until a seed or a saved value is
     * set.
     */
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.m_135353_(CelestialResident78.class, EntityDataSerializers.f_135028_);

    public CelestialResident78(EntityType<CelestialResident78> type, Level level) {
        super(type, level);
        if (!level.f_46443_) variant(m_20148_().hashCode());
    }

    @Override protected void m_8097_() { super.m_8097_(); m_20088_().m_135372_(VARIANT, 0); }
    public int variant() { return m_20088_().m_135370_(VARIANT); }
    public void variant(int value) { m_20088_().m_135381_(VARIANT, Math.floorMod(value, 10)); }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag); tag.m_128405_("Celestial19819", variant());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag); variant(tag.m_128451_("Celestial19819"));
    }
}
