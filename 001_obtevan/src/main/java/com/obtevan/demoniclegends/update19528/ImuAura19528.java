/*
 * Removes Haoshoku haki emitters, found by their entity type id, when the nearest qualifying
 * living entity is an idle player of FruitAbility kind 1. On joining a level the join is
 * cancelled, and on each living tick the emitter is passed to m_146870_. Both paths run only when
 * f_46443_ is false. idle also accepts an ImuEntity and judges its avatar owner.
 */
package com.obtevan.demoniclegends.update19528;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.MinePieceCombat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Suppresses Haoshoku emitters whose nearest living entity is an idle Imu-kind player.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ImuAura19528 {
    public static boolean idle(Entity owner) {
        // A direct Player, or an ImuEntity's avatarOwner that is a Player; any other owner gives
        // null, so the result is false.
        Player player = owner instanceof Player direct ? direct
                : owner instanceof ImuEntity imu && imu.avatarOwner() instanceof Player avatarOwner
                ? avatarOwner : null;
        if (player == null || FruitAbility.kind(player) != 1) return false;
        // The rig is looked up only for a ServerPlayer. If it is null or not an ImuEntity the last
        // test passes; otherwise its action must be 0.
        Entity rig = player instanceof ServerPlayer server ? FruitAbility.avatar(server) : null;
        return !player.getPersistentData().m_128471_("PRESS_Z")
                && !player.f_20911_ && !MinePieceCombat.skillActive(player)
                && (!(rig instanceof ImuEntity imu) || imu.action() == 0);
    }

    private static boolean idleEmitter(Entity entity) {
        String id = EntityType.m_20613_(entity.m_6095_()).m_135815_();
        if (!id.equals("entity_haoshoku_haki") && !id.equals("entity_haoshoku_haki_2"))
            return false;
        LivingEntity nearest = null;
        double distance = Double.MAX_VALUE;
        // Searches the emitter's box inflated by 8.0, leaving out the emitter itself, entities
        // failing m_6084_, anything that is neither Player nor Mob, and other haoshoku_haki types.
        for (LivingEntity candidate : entity.m_9236_().m_6443_(LivingEntity.class,
                entity.m_20191_().m_82400_(8.0),
                other -> other != entity && other.m_6084_()
                        && (other instanceof Player || other instanceof Mob)
                        && !EntityType.m_20613_(other.m_6095_()).m_135815_()
                        .contains("haoshoku_haki"))) {
            double measured = entity.m_20280_(candidate);
            if (measured < distance) {
                nearest = candidate;
                distance = measured;
            }
        }
        // A Mob nearer than the player makes this false however close the player is; a Player
        // counts only when its m_20280_ value is below 16.0 and idle holds.
        return nearest instanceof Player && distance < 16.0 && idle(nearest);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void joined(EntityJoinLevelEvent event) {
        if (!event.getLevel().f_46443_ && idleEmitter(event.getEntity()))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (!event.getEntity().m_9236_().f_46443_ && idleEmitter(event.getEntity()))
            event.getEntity().m_146870_();
    }
}
