/*
 * Holds one synced boolean per Killingham that marks the omen armor as active. define must
 * register it with false on the entity's data before active or set use it. Only set is offered, so
 * nothing here turns the value back off.
 */
package com.obtevan.demoniclegends.update1989;

import com.obtevan.demoniclegends.upgrade.NativeHumans;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.LivingEntity;

/** Server-authored visual state, synced to clients through entity data. */
public final class OmenSync {
    public static final EntityDataAccessor<Boolean> ACTIVE = SynchedEntityData.m_135353_(
            NativeHumans.Killingham.class, EntityDataSerializers.f_135035_);

    public static void define(NativeHumans.Killingham killingham) {
        killingham.m_20088_().m_135372_(ACTIVE, false);
    }

    public static boolean active(LivingEntity entity) {
        // A non-Killingham entity returns false without reading entity data, since the accessor is
        // registered for Killingham only.
        return entity instanceof NativeHumans.Killingham && entity.m_20088_().m_135370_(ACTIVE);
    }

    public static void set(NativeHumans.Killingham killingham) {
        killingham.m_20088_().m_135381_(ACTIVE, true);
    }

    private OmenSync() {
    }
}
