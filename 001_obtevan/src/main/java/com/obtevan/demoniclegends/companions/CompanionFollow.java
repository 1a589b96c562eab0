/*
 * Keeps summoned Cerberus-profile legend entities near their owner. On each living tick the
 * handler installs a priority-0 follow goal, once per mob, and also sends a movement request
 * itself. Both paths go through request, which allows one approach call per game tick by stamping
 * the tick in the mob's persistent data.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CompanionFollow {
    /**
     * Weak keys let unloaded mobs be collected, and add returning false keeps a second goal off
     * the same mob.
     */
    private static final Set<Mob> INSTALLED = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Tries PetCerberus.owner first, then the UUID stored under Summoner, which only resolves on a
     * server level; anything that is not a living entity gives null.
     */
    private static LivingEntity owner(Mob pet) {
        LivingEntity owner = PetCerberus.owner(pet);
        if (owner != null) return owner;
        CompoundTag data = pet.getPersistentData();
        Entity entity = pet.m_9236_() instanceof ServerLevel level && data.m_128403_("Summoner")
                ? level.m_8791_(data.m_128342_("Summoner")) : null;
        return entity instanceof LivingEntity living ? living : null;
    }

    @SubscribeEvent
    public static void npc(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof LegendEntity pet)
                || pet.profile() != Profile.CERBERUS || !pet.getPersistentData().m_128403_("Summoner")) return;
        install(pet);
        LivingEntity owner = owner(pet);
        // A squared distance above 64 means more than 8 blocks, and a pet that has a target is
        // left alone.
        if (owner != null && pet.m_5448_() == null && pet.m_20280_(owner) > 64.0) request(pet, owner);
    }

    public static void install(Mob pet) {
        if (!INSTALLED.add(pet)) return;
        ((KidGoalAccess) pet).newEraGoals().m_25352_(0, new Goal() {
            { m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

            public boolean m_8036_() {
                LivingEntity owner = owner(pet);
                return owner != null && owner.m_6084_() && pet.m_5448_() == null
                        && pet.m_20280_(owner) > 64.0 && !pet.m_21525_();
            }

            // The goal starts beyond 8 blocks but keeps running until the pet is within 6 (36
            // squared), so it does not flick on and off at a single boundary.
            public boolean m_8045_() {
                LivingEntity owner = owner(pet);
                return owner != null && owner.m_6084_() && pet.m_5448_() == null
                        && pet.m_20280_(owner) > 36.0;
            }

            public void m_8037_() {
                LivingEntity owner = owner(pet);
                if (owner != null) request(pet, owner);
            }

            public void m_8041_() {
                pet.m_21573_().m_26573_();
            }
        });
    }

    public static void request(Mob pet, LivingEntity owner) {
        // The tick handler and the goal can both call this in one tick, and the stamp lets only
        // the first call through.
        long tick = pet.m_9236_().m_46467_();
        CompoundTag data = pet.getPersistentData();
        // At most one movement request per game tick
        if (data.m_128454_("CompanionFollowTick183") == tick) return;
        data.m_128356_("CompanionFollowTick183", tick);
        FenrirMovement.approach(pet, owner.m_20182_(), 1.25);
    }

    private CompanionFollow() {
    }
}
