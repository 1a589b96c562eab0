/*
 * Decides which living entities a model mob may target, and installs the goals that act on that
 * decision. An entity's faction comes from MinePieceFactions first and then from its persistent
 * tags. A mob's policy comes from its CombatProfiles profile, with MARINE when no profile exists.
 * canAttack combines these with ally, player and type checks, and FactionTargetGoal uses it as its
 * target filter.
 */
package com.obtevan.demoniclegends.standalone;

import com.obtevan.demoniclegends.DemonConversion;
import com.obtevan.demoniclegends.MinePieceFactions;
import com.obtevan.demoniclegends.update19831.Allies90;

import java.util.Set;

import net.mcreator.minepiece.procedures.LogicAttackTargetStartProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;

/**
 * Faction membership, targeting rules and target goals for model mobs.
 */
public final class ModelFactions {
    public enum Faction { NONE, MARINE, REVOLUTIONARY, PIRATE }
    /**
     * ROGUE, PEACEFUL and MASTER share an empty faction and friend set. They differ only through
     * the checks in canAttack and registerGoals.
     */
    public enum Policy {
        MARINE(Faction.MARINE, Set.of(Faction.MARINE)),
        PIRATE(Faction.PIRATE, Set.of(Faction.PIRATE)),
        ROGUE(Faction.NONE, Set.of()),
        REVOLUTIONARY(Faction.REVOLUTIONARY, Set.of(Faction.REVOLUTIONARY)),
        PEACEFUL(Faction.NONE, Set.of()),
        MASTER(Faction.NONE, Set.of());

        final Faction own;
        final Set<Faction> friends;
        Policy(Faction own, Set<Faction> friends) {
            this.own = own;
            this.friends = friends;
        }
    }

    /**
     * The government check comes first, so such an entity is MARINE whatever its tags say.
     * Revolutionary is a boolean tag, and any non-zero Pirate number counts.
     */
    public static Faction factionOf(Entity entity) {
        if (MinePieceFactions.government(entity)) {
            return Faction.MARINE;
        }
        CompoundTag tag = entity.getPersistentData();
        if (tag.m_128471_("Revolutionary")) {
            return Faction.REVOLUTIONARY;
        }
        if (tag.m_128459_("Pirate") != 0.0) {
            return Faction.PIRATE;
        }
        return Faction.NONE;
    }

    static Policy policyOf(Entity entity) {
        CombatProfiles.Profile profile = CombatProfiles.getProfile(entity.m_6095_());
        return profile == null ? Policy.MARINE : profile.factionPolicy();
    }

    /**
     * Each check can only refuse. The last line then allows players, and non-players only when
     * they belong to a faction. A MARINE attacker facing a pirate passes, because PIRATE is not in
     * its friends. A ROGUE may attack any faction, marines included.
     */
    public static boolean canAttack(Mob attacker, LivingEntity target) { if (Allies90.ally(attacker, target)) return false;
        Policy attackerPolicy = policyOf(attacker);
        if (target == attacker || !target.m_6084_()
                || attackerPolicy == Policy.MASTER
                || attackerPolicy == Policy.PEACEFUL
                || DemonConversion.allied(attacker, target)) {
            return false;
        }
        if (target instanceof Player player
                && (player.m_7500_() || player.m_5833_())) {
            return false;
        }
        if (target.m_6095_() == attacker.m_6095_()
                || attacker.m_7307_(target)) {
            return false;
        }
        if (attackerPolicy.friends.contains(factionOf(target))) {
            return false;
        }
        return target instanceof Player || factionOf(target) != Faction.NONE;
    }

    /**
     * A MASTER mob keeps its goals untouched. Otherwise every goal matching an always-true
     * predicate is passed to m_262460_ first, then hurt-by targeting is added at priority 1. The
     * faction goal follows at priority 2 unless the mob is PEACEFUL.
     */
    static void registerGoals(PathfinderMob mob, GoalSelector goals) {
        if (policyOf(mob) == Policy.MASTER) return;
        goals.m_262460_(goal -> true);
        goals.m_25352_(1, new HurtByTargetGoal(mob));
        if (policyOf(mob) != Policy.PEACEFUL) {
            goals.m_25352_(2, new FactionTargetGoal(mob));
        }
    }

    /**
     * All three tags are written every time, so old values are overwritten. ROGUE, PEACEFUL and
     * MASTER clear all of them.
     */
    static void applyPolicy(Entity entity, Policy policy) {
        CompoundTag tag = entity.getPersistentData();
        tag.m_128379_("Marine", policy.own == Faction.MARINE);
        tag.m_128379_("Revolutionary",
                policy.own == Faction.REVOLUTIONARY);
        tag.m_128347_("Pirate",
                policy.own == Faction.PIRATE ? 1.0 : 0.0);
    }

    /** Targets entities allowed by canAttack, with the follow distance capped at 24. */
    static final class FactionTargetGoal
            extends NearestAttackableTargetGoal<LivingEntity> {
        /**
         * Candidates are filtered through canAttack for this mob.
         */
        FactionTargetGoal(PathfinderMob mob) {
            super(mob, LivingEntity.class, 10, false, false,
                    target -> ModelFactions.canAttack(mob, target));
        }

        /**
         * Starting a target requires both the base check and LogicAttackTargetStartProcedure to
         * pass.
         */
        @Override
        public boolean m_8036_() {
            return super.m_8036_()
                    && LogicAttackTargetStartProcedure.execute(
                    f_26135_.m_9236_(), f_26135_);
        }

        /**
         * The same procedure is rechecked while targeting continues, so a false result drops the
         * current target.
         */
        @Override
        public boolean m_8045_() {
            return super.m_8045_()
                    && LogicAttackTargetStartProcedure.execute(
                    f_26135_.m_9236_(), f_26135_);
        }

        /**
         * The follow distance is capped: a base of 32 becomes 24, while 16 stays 16.
         */
        @Override
        protected double m_7623_() {
            return Math.min(super.m_7623_(), 24.0);
        }
    }
}
