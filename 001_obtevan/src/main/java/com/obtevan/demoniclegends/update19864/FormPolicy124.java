/*
 * Decides whether an entity counts as a Loki hybrid: a LegendEntity with profile LOKI and
 * lokiHybrid119 set that is not a dragon. An entity qualifies directly, through a server player's
 * PlayerMorphs avatar, or through a projectile's owner. For a hybrid, values and sizes are scaled
 * by 1.25 and damage by 1.5.
 */
package com.obtevan.demoniclegends.update19864;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.PlayerMorphs;
import com.obtevan.demoniclegends.Profile;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.projectile.Projectile;

public final class FormPolicy124 {
    private FormPolicy124() {}

    private static boolean actor(Entity entity) {
        return entity instanceof LegendEntity legend && legend.profile() == Profile.LOKI && legend.lokiHybrid119()
                && !legend.dragon();
    }

    public static boolean hybrid(Entity entity) {
        if (actor(entity)) return true;
        // A player itself never passes actor; only its avatar is checked.
        if (entity instanceof ServerPlayer player) return actor(PlayerMorphs.avatar(player));
        if (entity instanceof Projectile projectile) {
            Entity owner = projectile.m_19749_();
            // A null owner fails both actor and the instanceof test, so an ownerless projectile
            // gives false.
            return actor(owner) || owner instanceof ServerPlayer player && actor(PlayerMorphs.avatar(player));
        }
        return false;
    }

    public static float multiplier(Entity entity) {
        return hybrid(entity) ? 1.25f : 1.0f;
    }

    public static float adjust(float value, Entity entity) {
        return value * multiplier(entity);
    }

    public static double reach(double value, Entity entity) {
        return value * multiplier(entity);
    }

    public static EntityDimensions dimensions(Entity entity, EntityDimensions base) {
        float multiplier = multiplier(entity);
        // Returns base itself when the multiplier is 1; otherwise width and height grow, e.g. 0.6
        // by 1.8 becomes 0.75 by 2.25.
        return multiplier == 1.0f ? base : EntityDimensions.m_20395_(base.f_20377_ * multiplier, base.f_20378_ * multiplier);
    }

    /**
     * The 1.5 factor applies once even if both sides are hybrids: 10 becomes 15, never 22.5.
     */
    public static float damage(float base, Entity attacker, Entity defender) {
        return hybrid(attacker) || hybrid(defender) ? base * 1.5f : base;
    }
}
