package com.obtevan.demoniclegends.update19871;

import com.obtevan.demoniclegends.mixin.KidGoalAccess;
import com.obtevan.demoniclegends.update19817.Prison76;
import com.obtevan.demoniclegends.update19867.FormState127;
import com.obtevan.demoniclegends.venom1980.MagellanEntity;
import com.obtevan.demoniclegends.venom1980.VenomController;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Controls the Magellan prison boss and prison release. hunt tags a live Magellan as the boss when
 * it already carries a boss mark or stands in an Impel Down dimension. It then adds a prison goal
 * once, retargets every 10 ticks and steps the navigation toward a wanted player. size gives every
 * boss a fixed hitbox, and the player tick releases anyone whose Prison76 state is active while
 * Rules131.prison no longer applies.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Prison131 {
    /**
     * Weak keys add the goal once per mob instance without keeping unloaded mobs in memory.
     */
    private static final Set<Mob> GOALS =
            Collections.newSetFromMap(new WeakHashMap<>());

    public static final UUID PRISON_BOSS =
            UUID.fromString("b674f567-6197-4b77-b726-000000000171");

    /**
     * Non-players are always allowed; a player is allowed only when capture holds.
     */
    public static boolean allowDeath(LivingDeathEvent event) {
        return !(event.getEntity() instanceof ServerPlayer player)
                || capture(player);
    }

    public static boolean capture(ServerPlayer player) {
        return Rules131.prison(player) && !Warlord131.member(player);
    }

    /**
     * Either the PRISON_BOSS marker or the PrisonBoss19830 flag makes a MagellanEntity the boss.
     */
    public static boolean boss(Entity entity) {
        return entity instanceof MagellanEntity
                && (FormState127.marker(entity, PRISON_BOSS)
                || entity.getPersistentData().m_128471_("PrisonBoss19830"));
    }

    /**
     * Only the boss is scaled, for example 10 becomes 4.8.
     */
    public static float scale(Entity entity, float base) {
        return boss(entity) ? base * 0.48F : base;
    }

    /**
     * Drives the prison boss toward its current wanted target, its recorded
     * prisoner, or else the nearest wanted player.
     */
    public static void hunt(Mob boss) {
        if (!(boss instanceof MagellanEntity)
                || !(boss.m_9236_() instanceof ServerLevel level)
                || !boss.m_6084_()) {
            return;
        }
        AttributeInstance speed = boss.m_21051_(Attributes.f_22279_);
        // This speed reset runs before the boss check, so it applies to every live MagellanEntity
        // on the server.
        if (speed != null && speed.m_22135_() != 0.16D) {
            speed.m_22100_(0.16D);
        }
        // Inside an Impel Down dimension, any MagellanEntity gets marked as the boss below.
        if (!boss(boss) && !inside(level)) {
            return;
        }
        FormState127.marker(boss, PRISON_BOSS, true);
        if (boss instanceof KidGoalAccess access
                && GOALS.add(boss)) {
            access.newEraGoals().m_25352_(0, new MagellanPrisonGoal131(boss));
        }
        CompoundTag data = boss.getPersistentData();
        long now = level.m_46467_();
        // One-time setup, guarded by a persistent flag so it survives reloads.
        if (!data.m_128471_("PrisonHuntSize131")) {
            data.m_128379_("PrisonHuntSize131", true);
            boss.m_6210_();
            boss.m_21557_(false);
            boss.m_274367_(1.1F);
        }
        // The think step runs at most once every 10 ticks.
        if (now < data.m_128454_("PrisonHuntThink131")) {
            return;
        }
        data.m_128356_("PrisonHuntThink131", now + 10L);
        ServerPlayer chosen = boss.m_5448_() instanceof ServerPlayer current
                && wanted(current, level) ? current : null;
        if (chosen == null && data.m_128403_("Prisoner19817")) {
            ServerPlayer prisoner = level.m_7654_().m_6846_()
                    .m_11259_(data.m_128342_("Prisoner19817"));
            if (wanted(prisoner, level)) {
                chosen = prisoner;
            }
        }
        if (chosen == null) {
            // 25600 is 160 squared, so only wanted players within 160 blocks are considered, and
            // the nearest one wins.
            double best = 25600.0D;
            for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
                if (wanted(player, level)
                        && boss.m_20280_(player) < best) {
                    best = boss.m_20280_(player);
                    chosen = player;
                }
            }
        }
        if (chosen == null) {
            return;
        }
        boss.m_6710_(chosen);
        boss.m_21563_().m_24960_(chosen, 35.0F, 35.0F);
        // The target and look direction are still set while VenomController blocks the boss; only
        // movement is skipped.
        if (VenomController.blocked(boss)) {
            return;
        }
        PathNavigation navigation = boss.m_21573_();
        navigation.m_7008_(true);
        if ((Object) navigation
                instanceof GroundPathNavigation ground) {
            ground.m_26477_(true);
            ground.m_26490_(true);
        }
        // The path goal lies at most 16 blocks toward the target. At a distance of 40 the offset
        // is scaled by 0.4, giving a 16-block step; at 10 the scale is 1, so the goal is the
        // player's own position. Within 3 blocks no path is set, and a path is set only when the
        // level reports that point as loaded.
        Vec3 offset = chosen.m_20182_().m_82546_(boss.m_20182_());
        double distance = offset.m_82553_();
        if (distance > 3.0D) {
            Vec3 next = boss.m_20182_().m_82549_(offset.m_82490_(
                    Math.min(1.0D, 16.0D / Math.max(1.0D, distance))));
            if (level.m_46805_(BlockPos.m_274446_(next))) {
                navigation.m_26519_(next.f_82479_, next.f_82480_,
                        next.f_82481_, 1.0D);
            }
        }
    }

    /**
     * Used to tell whether the boss is pursuing a wanted player right now.
     */
    public static boolean chasing(Mob boss) {
        return boss(boss) && boss.m_9236_() instanceof ServerLevel level
                && boss.m_5448_() instanceof ServerPlayer player
                && wanted(player, level)
                && !VenomController.blocked(boss);
    }

    /**
     * Matches on the path of the dimension id.
     */
    private static boolean inside(ServerLevel level) {
        String id = level.m_46472_().m_135782_().m_135815_();
        return id.contains("impeldown") || id.contains("impel_down");
    }

    /**
     * A wanted player is alive and in the same level, is neither a spectator nor in creative, and
     * is either inside Impel Down or under an active Prison76 state.
     */
    private static boolean wanted(ServerPlayer player, ServerLevel level) {
        return player != null && player.m_9236_() == level
                && player.m_6084_() && !player.m_5833_()
                && !player.m_7500_()
                && (inside(level) || Prison76.active(player));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void size(EntityEvent.Size event) {
        if (!boss(event.getEntity())) {
            return;
        }
        event.setNewSize(EntityDimensions.m_20398_(1.2F, 2.88F));
        event.setNewEyeHeight(2.52F);
    }

    /**
     * At the end of each server player tick, an active Prison76 state is released once
     * Rules131.prison no longer holds.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END
                && event.player instanceof ServerPlayer player
                && !Rules131.prison(player)
                && Prison76.active(player)) {
            Prison76.release(player);
        }
    }
}
