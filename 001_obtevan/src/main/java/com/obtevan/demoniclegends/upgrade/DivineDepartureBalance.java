/*
 * Halves damage from the Divine Departure skill when Imu is behind it. damage runs at LOWEST
 * priority. When the level's f_46443_ flag is false and the amount is positive, it scales the
 * amount if isDeparture accepts the source's m_7640_ and m_7639_ entities. Imu is either an
 * ImuEntity or a ServerPlayer whose FruitAbility.avatar is one. The owner of a projectile, or of
 * an entity tagged with OWNER_UUID, is also checked.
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

/** Scales damage from Imu's Divine Departure hits. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class DivineDepartureBalance {
    public static final float DAMAGE_MULTIPLIER = 0.5F;

    private static boolean imu(Entity entity) {
        return entity instanceof ImuEntity
                || entity instanceof ServerPlayer player && FruitAbility.avatar(player) instanceof ImuEntity;
    }

    private static Entity owner(Entity entity) {
        // A projectile uses its stored owner first. Other entities fall back to the OWNER_UUID
        // string, resolved through FormSupport.resolve.
        if (entity instanceof Projectile projectile && projectile.m_19749_() != null) return projectile.m_19749_();
        if (!(entity != null && entity.m_9236_() instanceof ServerLevel level)) return null;
        String uuid = entity.getPersistentData().m_128461_("OWNER_UUID");
        // A malformed string makes UUID.fromString throw IllegalArgumentException, which is
        // treated as no owner.
        try {
            return uuid.isEmpty() ? null : FormSupport.resolve(level, UUID.fromString(uuid));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /** True when the direct source, or the attacker, carries the Divine Departure skill id and belongs to Imu. */
    public static boolean isDeparture(Entity source, Entity attacker) {
        if (source == null) return false;
        // There are two routes. Either the source carries the skill id and any of source, attacker
        // or source owner is Imu, or the attacker is Imu and carries the id itself.
        boolean departure = source.getPersistentData().m_128459_("skill") == 1665
                && (imu(source) || imu(attacker) || imu(owner(source)));
        return departure || (attacker != null && imu(attacker)
                && attacker.getPersistentData().m_128459_("skill") == 1665);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent event) {
        // Example: a 40-damage Departure hit becomes 20, while zero or negative amounts are left
        // unchanged.
        if (!event.getEntity().m_9236_().f_46443_ && event.getAmount() > 0F
                && isDeparture(event.getSource().m_7640_(), event.getSource().m_7639_()))
            event.setAmount(event.getAmount() * DAMAGE_MULTIPLIER);
    }
}
