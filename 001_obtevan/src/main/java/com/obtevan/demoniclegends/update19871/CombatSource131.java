/*
 * Finds the living entity behind a damage source or entity by following ownership links for at
 * most five hops. The links are Imu avatar owners, projectile owners, part parents, ownable
 * owners, and owner UUIDs stored in persistent data. It returns null if the chain breaks, loops to
 * itself, or runs out of hops.
 */
package com.obtevan.demoniclegends.update19871;

import com.obtevan.neronaimu.ImuEntity;

import java.util.UUID;

import net.mcreator.minepiece.entity.EntityGomuArmEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.entity.PartEntity;

public final class CombatSource131 {
    public static LivingEntity owner(DamageSource source) {
        // The causing entity comes first; the direct entity is used only when there is no causer.
        Entity entity = source.m_7639_();
        if (entity == null) entity = source.m_7640_();
        return owner(entity);
    }

    public static LivingEntity owner(Entity entity) {
        // The hop limit ends long or circular chains; for example, an arrow leads to its shooter
        // on the first hop, and the shooter is returned on the second.
        for (int hop = 0; hop < 5 && entity != null; hop++) {
            if (entity instanceof ImuEntity imu && imu.avatarOwner() != null) entity = imu.avatarOwner();
            else if (entity instanceof Projectile projectile && projectile.m_19749_() != null) entity = projectile.m_19749_();
            else if (entity instanceof PartEntity<?> part) entity = part.getParent();
            else if (entity instanceof LivingEntity living && !(entity instanceof EntityGomuArmEntity)) return living;
            else if (entity instanceof OwnableEntity ownable && ownable.m_269323_() != null) entity = ownable.m_269323_();
            else {
                Entity next = null;
                // Only on a server level. Keys are tried in order and the first UUID that resolves
                // to a loaded entity wins. Each key is read as a stored UUID or else as a string,
                // and a string that cannot be parsed skips that key.
                if (entity.m_9236_() instanceof ServerLevel level) {
                    CompoundTag data = entity.getPersistentData();
                    for (String key : new String[] {"OWNER_UUID","OwnerUUID","CasterUUID","SHOOTER_UUID","USER_UUID","CONVENE_UUID","VenomSource1980"}) {
                        try {
                            next = level.m_8791_(data.m_128403_(key) ? data.m_128342_(key) : UUID.fromString(data.m_128461_(key)));
                            if (next != null) break;
                        } catch (IllegalArgumentException ignored) {}
                    }
                }
                // An entity that names itself ends the search; a null next ends the loop, which
                // then returns null.
                if (next == entity) return null;
                entity = next;
            }
        }
        return null;
    }

    private CombatSource131() {}
}
