/*
 * Lets a non-player entity count as a player for haki checks during a short window, and decides
 * whether haki applies to an entity. proxy tags the entity with the player's id, UUID and an
 * expiry time, and player() validates that tag. enabled() reads client view bits on the client and
 * game rules on the server.
 */
package com.obtevan.demoniclegends.update19838;

import com.obtevan.demoniclegends.update19830.Rules89;
import com.obtevan.demoniclegends.update19830.View89;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class Coating98 {
    private Coating98() {}

    public static LivingEntity proxy(LivingEntity entity, Player player) {
        if (entity != null && player != null) {
            entity.getPersistentData().m_128405_("HakiPlayerOwner19838", player.m_19879_());
            // The tag lasts two ticks: if stamped at time 100, it is accepted through time 102 and
            // rejected from 103.
            entity.getPersistentData().m_128356_("HakiPlayerOwnerUntil19858", player.m_9236_().m_46467_() + 2L);
            entity.getPersistentData().m_128362_("HakiPlayerOwnerUUID19858", player.m_20148_());
        }
        return entity;
    }
    public static boolean player(LivingEntity entity) {
        if (entity instanceof Player) return true;
        CompoundTag data = entity.getPersistentData();
        if (!data.m_128441_("HakiPlayerOwner19838") || !data.m_128441_("HakiPlayerOwnerUUID19858")
                || data.m_128454_("HakiPlayerOwnerUntil19858") < entity.m_9236_().m_46467_()) return false;
        Entity owner = entity.m_9236_().m_6815_(data.m_128451_("HakiPlayerOwner19838"));
        // Matching the UUID as well as the numeric id rejects an id that is now held by another
        // entity.
        return owner instanceof Player && owner.m_20148_().equals(data.m_128342_("HakiPlayerOwnerUUID19858"));
    }
    public static boolean enabled(LivingEntity entity) {
        if (entity instanceof Player || player(entity)) return true;
        boolean minepiece = EntityType.m_20613_(entity.m_6095_()).m_135827_().equals("minepiece");
        // The client side uses View89.rules bits: 2 applies to all entities, and 1 is also needed
        // for minepiece-namespace entities. The server side uses the matching game rules.
        return entity.m_9236_().f_46443_ ? (View89.rules & 2) != 0 && (!minepiece || (View89.rules & 1) != 0)
                : entity.m_9236_().m_46469_().m_46207_(Rules89.ERA_HANDS)
                && (!minepiece || entity.m_9236_().m_46469_().m_46207_(Rules89.MINE_HANDS));
    }
}
