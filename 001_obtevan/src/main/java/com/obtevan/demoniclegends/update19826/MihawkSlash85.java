/*
 * Turns slash entities fired by a Mihawk green on the server. A young entity looks up its
 * OWNER_UUID, checks the owner's type id against the three ids in mihawk, and sets a persistent
 * flag if it matches. Every later call on a flagged entity rewrites color3 and the green texture.
 */
package com.obtevan.demoniclegends.update19826;

import java.util.UUID;

import net.mcreator.minepiece.entity.EntitySlashEntity;
import net.mcreator.minepiece.entity.ProjectileSlashEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class MihawkSlash85 {
    private MihawkSlash85() {
    }

    public static final String TEXTURE = "newera_mihawk_green19826";

    public static boolean mihawk(String id) {
        return id.equals("minepiece:mihawk") || id.equals("minepiece:mihawk_cross_guild")
                || id.equals("demoniclegends:mihawk");
    }

    public static void color(Entity entity) {
        if (entity == null || entity.m_9236_().f_46443_
                || !(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        if (!data.m_128471_("Mihawk19826")) {
            // Owner detection only happens in the first 8 ticks of the entity's life; after that,
            // only entities already flagged are recolored.
            if (entity.f_19797_ > 8) return;
            String id = data.m_128461_("OWNER_UUID");
            if (id.isEmpty()) return;
            Entity owner;
            // A malformed UUID string throws IllegalArgumentException, which leaves the entity
            // unchanged.
            try {
                owner = level.m_8791_(UUID.fromString(id));
            } catch (IllegalArgumentException ignored) {
                return;
            }
            if (owner == null || !mihawk(EntityType.m_20613_(owner.m_6095_()).toString())) return;
            data.m_128379_("Mihawk19826", true);
        }
        data.m_128359_("color3", "dust 0.05 1.0 0.12 1.0");
        // The texture is set only when it differs, so repeated calls make no change once it is
        // applied; projectile slashes get the "_projectile" form.
        if (entity instanceof EntitySlashEntity slash && !TEXTURE.equals(slash.getTexture())) {
            slash.setTexture(TEXTURE);
        }
        if (entity instanceof ProjectileSlashEntity slash && !(TEXTURE + "_projectile").equals(slash.getTexture())) {
            slash.setTexture(TEXTURE + "_projectile");
        }
    }
}
