/*
 * On every living tick, a LegendEntity whose profile is CERBERUS and whose persistent data passes
 * the Summoner check gets a follow goal installed once, and may also be sent toward its owner
 * directly. The goal and the tick handler both move the pet through request, which allows one
 * approach per game tick, so the two paths never double a move within a tick. The owner is
 * resolved through PetCerberus first, with a fallback lookup by the stored Summoner value in the
 * server level.
 */
package com.obtevan.demoniclegends.companions;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.cerberus.PetCerberus;
import com.obtevan.demoniclegends.fenrir.FenrirMovement;
import com.obtevan.demoniclegends.mixin.KidGoalAccess;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Makes a summoned Cerberus companion follow its owner when it has no target
 * and has drifted too far away.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CompanionFollow {
    private CompanionFollow() {
    }

    @SubscribeEvent
    public static void npc(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof LegendEntity pet)) return;
        if (pet.profile() != Profile.CERBERUS || !pet.getPersistentData().m_128403_("Summoner"))
            return;

        // This runs every tick, but install does nothing after the first call for the same mob.
        install(pet);

        // Squared distance: more than 8 blocks from the owner.
        LivingEntity owner = owner(pet);
        if (owner != null && pet.m_5448_() == null && pet.m_20280_(owner) > 64.0) {
            request(pet, owner);
        }
    }

    /**
     * Weak keys let an unloaded mob drop out without removal code. A duplicate add returns false,
     * which is how install stays one-shot.
     */
    private static final Set<Mob> INSTALLED = Collections.newSetFromMap(new WeakHashMap<>());

    public static void install(Mob pet) {
        if (!INSTALLED.add(pet)) return;

        ((KidGoalAccess) pet).newEraGoals().m_25352_(0, new Goal() {
            {
                m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
            }

            @Override
            public boolean m_8036_() {
                LivingEntity owner = owner(pet);
                // This override needs a squared distance over 64 (8 blocks), while the next
                // accepts anything over 36 (6 blocks). Only this one adds the m_21525_ test.
                return owner != null
                        && owner.m_6084_()
                        && pet.m_5448_() == null
                        && pet.m_20280_(owner) > 64.0
                        && !pet.m_21525_();
            }

            @Override
            public boolean m_8045_() {
                LivingEntity owner = owner(pet);
                return owner != null
                        && owner.m_6084_()
                        && pet.m_5448_() == null
                        && pet.m_20280_(owner) > 36.0;
            }

            @Override
            public void m_8037_() {
                LivingEntity owner = owner(pet);
                if (owner != null) request(pet, owner);
            }

            @Override
            public void m_8041_() {
                pet.m_21573_().m_26573_();
            }
        });
    }

    private static LivingEntity owner(Mob pet) {
        LivingEntity exact = PetCerberus.owner(pet);
        if (exact != null) return exact;

        CompoundTag tag = pet.getPersistentData();
        if (pet.m_9236_() instanceof ServerLevel level && tag.m_128403_("Summoner") &&
                level.m_8791_(tag.m_128342_("Summoner")) instanceof LivingEntity entity) {
            return entity;
        }
        return null;
    }

    /** Requests one movement update per game tick across multiple follow goals. */
    public static void request(Mob pet, LivingEntity owner) {
        long gameTime = pet.m_9236_().m_46467_();
        CompoundTag tag = pet.getPersistentData();
        // Dedupes on game time: if the tick handler and the goal both call at time 1000, the first
        // stores 1000 and moves, and the second sees 1000 and returns.
        if (tag.m_128454_("CompanionFollowTick183") == gameTime) return;
        tag.m_128356_("CompanionFollowTick183", gameTime);
        FenrirMovement.approach(pet, owner.m_20182_(), 1.25);
    }
}
