/*
 * Returns the living entity that acts for a caster. On the server this is a player's morph avatar,
 * and on the client side it is the player's form rig. Any entity without one of these is returned
 * unchanged.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.PlayerMorphs;
import com.obtevan.demoniclegends.client.FruitFormClient;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class PlayerCaster {
    public static LivingEntity form(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            if (PlayerMorphs.avatar(player) instanceof LivingEntity form) return form;
        }
        // The client branch also runs for a ServerPlayer whose avatar lookup found nothing, but it
        // only acts when the level's client flag is set.
        if (entity instanceof Player player && player.m_9236_().f_46443_) {
            LivingEntity form = FruitFormClient.rig(player);
            if (form != null) return form;
        }
        return entity;
    }
}
