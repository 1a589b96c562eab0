/*
 * Traces a damage source back to the player who owns the Ragnir behind it. When such a Ragnir
 * kills a mob, it points that mob at the owner.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.NativeRagnirEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.Event;

public final class RagnirCredit {
    /**
     * Checks the causing entity first, then the owner of a projectile, then the direct entity.
     * Returns null when none is a NativeRagnirEntity or when PlayerRagnir.owner returns null.
     */
    public static ServerPlayer owner(DamageSource source) {
        Entity attacker = source.m_7639_();
        Entity direct = source.m_7640_();
        if (!(attacker instanceof NativeRagnirEntity) && direct instanceof Projectile projectile)
            attacker = projectile.m_19749_();
        if (!(attacker instanceof NativeRagnirEntity) && direct instanceof NativeRagnirEntity)
            attacker = direct;
        return attacker instanceof NativeRagnirEntity ragnir ? PlayerRagnir.owner(ragnir) : null;
    }

    /** On a death caused by a Ragnir, makes the dying mob target the Ragnir's owner. */
    public static void prepare(Event event, Entity entity) {
        // Runs only for a LivingDeathEvent that is not canceled, and only when the entity's level
        // does not have f_46443_ set.
        if (!(event instanceof LivingDeathEvent death) || event.isCanceled() || entity.m_9236_().f_46443_) return;
        ServerPlayer owner = owner(death.getSource());
        // The owner must be in the mob's level and must not be an ally by LegendDamage.ally;
        // otherwise the mob's target is left alone.
        if (owner == null || !(entity instanceof Mob target) || owner.m_9236_() != target.m_9236_()
            || LegendDamage.ally(owner, target)) return;
        target.m_6710_(owner);
    }

    private RagnirCredit() {}
}
