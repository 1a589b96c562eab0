package com.obtevan.demoniclegends.upgrade;

import com.obtevan.neronaimu.ImuEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/** Tracks Roger skill casts so their damage is budgeted once per logical cast. */
public final class ImuRogerDamage {
    public static boolean roger(int skill) {
        return skill == 1656 || skill == 1657 || skill == 1660 || skill == 1665;
    }

    /** Counts a new Roger cast on the Imu. */
    public static void start(Entity entity, double skill) {
        if (entity instanceof ImuEntity && !entity.m_9236_().f_46443_ && roger((int) skill)) {
            CompoundTag data = entity.getPersistentData();
            // The serial increases on every Roger cast, so repeated casts of the same skill get
            // separate budgets.
            data.m_128356_("ImuRogerCastSerial157", data.m_128454_("ImuRogerCastSerial157") + 1L);
            data.m_128405_("ImuRogerSkill157", (int) skill);
        }
    }

    /** Tags a projectile with the Imu's current Roger cast. */
    public static void ammo(Entity entity, Entity projectile) {
        if (!(entity instanceof ImuEntity) || projectile == null || entity.m_9236_().f_46443_) return;
        int skill = (int) entity.getPersistentData().m_128459_("skill");
        if (!roger(skill)) return;
        projectile.getPersistentData().m_128405_("ImuDamageCastAction", skill);
        // The serial is stored as the cast start, matching the key used for untagged Roger damage.
        projectile.getPersistentData().m_128356_("ImuDamageCastStart",
                entity.getPersistentData().m_128454_("ImuRogerCastSerial157"));
    }

    private ImuRogerDamage() {}
}
