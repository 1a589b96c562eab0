/*
 * Halves server-side damage whose direct or causing entity carries skill 1665 and traces back to
 * Imu, meaning an ImuEntity itself or a player whose avatar is one. Owners are found through a
 * projectile's owner or an OWNER_UUID tag.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FormSupport;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.neronaimu.ImuEntity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Scales damage dealt by Divine Departure (skill 1665) from an Imu source. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class DivineDepartureBalance {
    /** 0.5 = 50% reduction. */
    public static final float DAMAGE_MULTIPLIER = 0.50F;

    private static boolean imu(Entity entity) {
        return entity instanceof ImuEntity || entity instanceof ServerPlayer player
                && FruitAbility.avatar(player) instanceof ImuEntity;
    }

    /** Resolves the owner of a projectile or of an entity tagged with an owner UUID. */
    private static Entity owner(Entity entity) {
        if (entity instanceof Projectile projectile && projectile.m_19749_() != null)
            return projectile.m_19749_();
        if (entity == null || !(entity.m_9236_() instanceof ServerLevel level))
            return null;
        String id = entity.getPersistentData().m_128461_("OWNER_UUID");
        try {
            // An empty or malformed id gives null instead of throwing out of the damage event.
            return id.isEmpty() ? null : FormSupport.resolve(level, UUID.fromString(id));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public static boolean isDeparture(Entity direct, Entity source) {
        if (direct == null)
            return false;
        boolean skill = direct.getPersistentData().m_128459_("skill") == 1665.0;
        // The skill value is read from the direct entity; the direct entity, the causing entity or
        // the direct entity's owner may supply the Imu link.
        if (skill && (imu(direct) || imu(source) || imu(owner(direct)))) {
            return true;
        }
        // Otherwise, an Imu causing entity that carries the skill value itself also counts.
        return source != null && imu(source) && source.getPersistentData().m_128459_("skill") == 1665.0;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent event) {
        // The negated comparison also skips NaN amounts.
        if (event.getEntity().m_9236_().f_46443_
                || !(event.getAmount() > 0.0F))
            return;
        // For example, 20 damage becomes 10; lowest priority applies the cut after other handlers
        // have adjusted the amount.
        if (isDeparture(event.getSource().m_7640_(),
                event.getSource().m_7639_()))
            event.setAmount(event.getAmount() * DAMAGE_MULTIPLIER);
    }
}
