/*
 * Forge game-bus handlers that stop entities in the Nika form from targeting or damaging players
 * in creative or spectator mode. New targets pointing at such players are cleared. Attack, hurt
 * and damage events from a Nika source against them are cancelled. Nika mobs already targeting one
 * drop the target, their stored target tags and their active combat. Nika server players whose
 * stored NikaTarget127 points at such a player have it cleared, and the living tick also
 * repositions gomu arm entities through NikaArms150.attachNative.
 */
package com.obtevan.demoniclegends.update19878;

import com.obtevan.demoniclegends.combat19538.Gear5Player19538;
import com.obtevan.demoniclegends.expansion.ExpansionCombat;
import com.obtevan.demoniclegends.gear5.GumGumBarrages;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.update19822.GearFive81;
import com.obtevan.demoniclegends.update19867.FormState127;

import net.mcreator.minepiece.entity.EntityGomuArmEntity;
import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class NikaTargets150 {

    private NikaTargets150() {
    }

    /**
     * A player counts as protected only in creative or spectator mode. Non-players and null always
     * return false.
     */
    public static boolean protectedPlayer(

            Entity candidate
    ) {

        return candidate instanceof Player player

                && (player.m_7500_()

                || player.m_5833_());
    }

    /**
     * Damage is refused only when the target is a protected player and FormState127 resolves the
     * damage source to an entity in the Nika form.
     */
    private static boolean denied(

            LivingEntity target,

            DamageSource source
    ) {

        return protectedPlayer(target)

                && FormState127.nika(

                FormState127.source(source)
        );
    }

    /**
     * Lowest priority lets this handler run after others that may change the new target, so its
     * null stands as the final target.
     */
    @SubscribeEvent(

            priority = EventPriority.LOWEST
    )
    public static void target(

            LivingChangeTargetEvent event
    ) {

        if (FormState127.nika(

                event.getEntity()

        ) && protectedPlayer(

                event.getNewTarget()
        )) {

            event.setNewTarget(null);
        }
    }

    @SubscribeEvent(

            priority = EventPriority.LOWEST
    )
    public static void tick(

            LivingEvent.LivingTickEvent event
    ) {

        if (event.getEntity()

                instanceof EntityGomuArmEntity native_) {

            NikaArms150.attachNative(

                    native_
            );

            return;
        }

        if (!(event.getEntity()

                instanceof Mob mob)) {

            return;
        }

        if (mob.m_9236_()

                .f_46443_) {

            return;
        }

        if (!FormState127.nika(mob)

                || !protectedPlayer(

                mob.m_5448_()
        )) {

            return;

        }

        // Clearing the target alone would leave the mob walking its current path, so navigation is
        // stopped as well.
        mob.m_6710_(null);

        mob.m_21573_()

                .m_26573_();

        CompoundTag persistent =

                mob.getPersistentData();

        // Removes both stored target tags so Nika logic reading them does not pick the protected
        // player again.
        persistent.m_128473_(

                "NikaTarget127"
        );

        persistent.m_128473_(

                "NewEraFightTarget127"
        );

        // Wano Luffy entities also have their Gear Five and standalone gear states finished before
        // the general combat finish.
        if (mob instanceof

                LuffyWanoCountryEntity gear) {

            GearFive81.finish(

                    gear
            );

            StandaloneGears.finish(

                    gear
            );

        }

        ExpansionCombat.finish(

                mob
        );

    }

    /**
     * Cancellation is applied at attack, hurt and damage, at highest priority, so a Nika hit on a
     * protected player is blocked at each stage of the damage pipeline.
     */
    @SubscribeEvent(

            priority = EventPriority.HIGHEST
    )
    public static void attack(

            LivingAttackEvent event
    ) {

        if (denied(

                event.getEntity(),

                event.getSource()
        )) {

            event.setCanceled(true);

        }

    }

    @SubscribeEvent(

            priority = EventPriority.HIGHEST
    )
    public static void hurt(

            LivingHurtEvent event
    ) {

        if (denied(

                event.getEntity(),

                event.getSource()
        )) {

            event.setCanceled(true);

        }

    }

    @SubscribeEvent(

            priority = EventPriority.HIGHEST
    )
    public static void damage(

            LivingDamageEvent event
    ) {

        if (denied(

                event.getEntity(),

                event.getSource()
        )) {

            event.setCanceled(true);

        }

    }

    /**
     * Runs once per server tick for Nika players at tick start. A target UUID that does not
     * resolve in the player's level yields null, fails protectedPlayer and leaves the tag in
     * place.
     */
    @SubscribeEvent(

            priority = EventPriority.HIGHEST
    )
    public static void player(

            TickEvent.PlayerTickEvent event
    ) {

        if (event.phase !=

                TickEvent.Phase.START

                || !(event.player instanceof

                ServerPlayer player

        ) || !FormState127.nika(

                player
        )) {

            return;

        }

        CompoundTag persistent =

                player.getPersistentData();

        if (!persistent.m_128403_(

                "NikaTarget127"
        )) {

            return;

        }

        Entity target =

                player.m_284548_()

                        .m_8791_(

                                persistent.m_128342_(

                                        "NikaTarget127"
                                )
                        );

        if (!protectedPlayer(

                target
        )) {

            return;

        }

        // The stored target and its scan tag are removed before the three combat systems are
        // finished, so they do not resume against the same player.
        persistent.m_128473_(

                "NikaTarget127"
        );

        persistent.m_128473_(

                "NikaTargetScan127"
        );

        Gear5Player19538.finish(

                player
        );

        GumGumBarrages.finish(

                player
        );

        ExpansionCombat.finish(

                player
        );

    }

}
