/*
 * Finds the player credited for damage that traces back to a NativeRagnirEntity. On a server-side,
 * uncancelled death event, it passes that player to the dying mob's m_6710_ unless the two are
 * allies.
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
    public static ServerPlayer owner(DamageSource source) {
        // Three candidates are tried in order: the m_7639_ entity, the owner of an m_7640_
        // projectile, then the m_7640_ entity itself. The first NativeRagnirEntity found decides
        // the owner; otherwise the result is null.
        Entity direct = source.m_7639_();
        Entity projectileSource = source.m_7640_();
        if (!(direct instanceof NativeRagnirEntity)
                && projectileSource instanceof Projectile projectile)
            direct = projectile.m_19749_();
        if (!(direct instanceof NativeRagnirEntity)
                && projectileSource instanceof NativeRagnirEntity)
            direct = projectileSource;
        return direct instanceof NativeRagnirEntity ragnir
                ? PlayerRagnir.owner(ragnir)
                : null;
    }

    public static void prepare(Event event, Entity entity) {
        // Returns early for other event types, cancelled deaths, and levels whose f_46443_ flag is
        // set.
        if (!(event instanceof LivingDeathEvent death) || event.isCanceled()
                || entity.m_9236_().f_46443_)
            return;
        ServerPlayer owner = owner(death.getSource());
        if (owner == null) return;
        // Only a Mob in the owner's own level that is not an ally is affected.
        if (entity instanceof Mob mob && owner.m_9236_() == mob.m_9236_()
                && !LegendDamage.ally(owner, mob))
            mob.m_6710_(owner);
    }

    private RagnirCredit() {}
}
