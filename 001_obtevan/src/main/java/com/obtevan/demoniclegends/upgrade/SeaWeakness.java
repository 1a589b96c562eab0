/*
 * Applies the devil fruit water weakness on each server tick. Entities that user recognises always
 * carry a devil_fruit_user effect. While blocked reports them in water, their current action is
 * cleared, and players also have flying and no-gravity switched off and get a periodic action-bar
 * notice.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.cthulhu19518.CthulhuController19518;
import com.obtevan.neronaimu.ImuEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class SeaWeakness {

    /**
     * Counts Imu, Loki and Nidhogg legends, and server players whose FruitAbility kind is 1 or 2
     * or whose LokiStyle is active; any other entity, null included, returns false.
     */
    public static boolean user(LivingEntity entity) {
        return entity instanceof ImuEntity
                || entity instanceof LegendEntity legend
                        && (legend.profile() == Profile.LOKI || legend.profile() == Profile.NIDHOGG)
                || entity instanceof ServerPlayer player
                        && (FruitAbility.kind(player) == 1
                                || FruitAbility.kind(player) == 2
                                || LokiStyle.active(player));
    }

    public static boolean blocked(Entity entity) {
        // Aquatic entities are never blocked by water.
        if (CthulhuController19518.aquatic(entity))
            return false;
        // Non-living entities are never blocked.
        if (!(entity instanceof LivingEntity living))
            return false;
        // Avatars are judged by their owner.
        LivingEntity effective = entity instanceof ImuEntity imu
                ? imu.avatarOwner()
                : entity instanceof LegendEntity legend ? legend.avatarOwner() : null;
        // When an avatar has an owner, the owner's water state decides; with a null owner the
        // avatar itself is tested.
        if (effective != null)
            living = effective;
        return user(living) && living.m_20069_();
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_ || !user(entity))
            return;
        // Added only when missing, with the largest possible duration and no particles, so it is
        // not reapplied on every tick.
        if (!entity.m_21023_(MinePieceBridge.effect("devil_fruit_user")))
            entity.m_7292_(new MobEffectInstance(MinePieceBridge.effect("devil_fruit_user"),
                    Integer.MAX_VALUE, 0, false, false));
        if (blocked(entity)) {
            MinePieceBridge.clearAction(entity);
            if (entity instanceof ServerPlayer player) {
                // The flying state and no-gravity are forced off on every blocked tick.
                player.m_150110_().f_35935_ = false;
                player.m_20242_(false);
                // The message goes to the action bar at most once every 40 ticks, roughly every
                // two seconds.
                if (player.f_19797_ % 40 == 0)
                    player.m_5661_(Component.m_237113_("Devil Fruit abilities are disabled in water."), true);
            }
        }
    }

}
