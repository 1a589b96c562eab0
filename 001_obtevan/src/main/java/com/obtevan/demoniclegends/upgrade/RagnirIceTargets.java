/*
 * Chooses the point an avatar's ice cast is centred on, and applies the cast to living, non-allied
 * entities within RADIUS of it. Each such entity is thawed if already frozen or trapped otherwise,
 * and ground ice is placed at the centre. Avatars with a player owner aim from that player up to
 * RANGE; other avatars fall back to their m_5448_ entity or a ground point ahead.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.CombatUpgrade;
import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.LegendEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RagnirIceTargets {
    public static final double RANGE = 768.0D;
    public static final double RADIUS = 24.0D;

    public static Vec3 point(LegendEntity avatar) {
        // With a player owner, an aimed entity's position is preferred over the plain aimed point.
        // Without one, a ground spot 27 blocks along m_20154_ is used when there is no m_5448_
        // entity.
        if (avatar.avatarOwner() instanceof ServerPlayer player) {
            LivingEntity target = Aim.target(player, avatar, RANGE, 1.5);
            return target != null ? target.m_20182_() : Aim.point(player, RANGE);
        }
        return avatar.m_5448_() != null ? avatar.m_5448_().m_20182_()
                : CombatUpgrade.ground(avatar, avatar.m_20182_()
                        .m_82549_(avatar.m_20154_().m_82490_(27.0D)));
    }

    public static boolean canThaw(ServerPlayer player, LegendEntity avatar) {
        // Uses the same aim as point, so true means a cast would thaw the aimed entity rather than
        // trap it.
        LivingEntity target = Aim.target(player, avatar, RANGE, 1.5);
        return target != null && IcePrison.ordinary(target) && IcePrison.frozen(target);
    }

    public static void cast(LegendEntity avatar) {
        Vec3 center = point(avatar);
        // Allies are judged against the owner when one exists, and the owner is also passed to
        // trap and groundIce.
        LivingEntity owner = avatar.avatarOwner() != null ? avatar.avatarOwner() : avatar;
        boolean thawOnly = avatar.getPersistentData().m_128471_("IceThawOnly29");
        // The box is a cube of half-width RADIUS. The check below trims it to a sphere by
        // comparing squared distances to each bounding box: 576 for a radius of 24.
        for (LivingEntity target : avatar.m_9236_().m_6443_(LivingEntity.class,
                new AABB(center, center).m_82400_(RADIUS),
                entity -> entity != avatar && entity.m_6084_()
                        && !LegendDamage.ally(owner, entity))) {
            if (ThorBullet.distance(target.m_20191_(), center) > RADIUS * RADIUS)
                continue;
            // Frozen ordinary targets are thawed either way; IceThawOnly29 only stops new traps.
            if (IcePrison.ordinary(target) && IcePrison.frozen(target)) {
                IcePrison.thaw(target);
            } else if (!thawOnly) {
                IcePrison.trap(target, owner);
            }
        }
        IcePrison.groundIce(owner, center);
        // The thaw-only flag is cleared after every cast, so it covers a single cast.
        avatar.getPersistentData().m_128473_("IceThawOnly29");
    }
}
