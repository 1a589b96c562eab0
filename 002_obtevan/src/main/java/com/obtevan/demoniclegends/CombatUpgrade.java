/*
 * Runs the upgraded combat of LegendEntity bosses with the LOKI and ROCKS profiles, and the death
 * cleanup for LOKI. tick picks a target, steers with pursue and rolls a move from a cooldown-gated
 * pool. The move starts through begin, and action later times its hits by action age and the
 * UpgradeImpacts counter. Hits go through strike or a technique caster and land on ground(). State
 * lives in the entity's persistent data as deadline stamps compared against the current time
 * value, plus per-action counters. end, formChanged and the death handler reset state when a move
 * finishes, when the dragon form changes and on death.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.upgrade.Aim;
import com.obtevan.demoniclegends.upgrade.FlightUpgrade;
import com.obtevan.demoniclegends.upgrade.GiantMovement;
import com.obtevan.demoniclegends.upgrade.HelperRagnir;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.LokiEquipment;
import com.obtevan.demoniclegends.upgrade.LokiHaki;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.RagnirIceTargets;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.demoniclegends.upgrade.TerrainRules;
import com.obtevan.demoniclegends.upgrade.ThrudheimExplosion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registered as a static event subscriber so that death() receives LivingDeathEvent.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CombatUpgrade {
    /**
     * Action codes from 40 upward are the ones action() handles; tick hands any code at or above
     * BARRAGE to it.
     */
    public static final int BARRAGE = 40;
    public static final int ICE = 41;
    public static final int COMBO = 43;
    public static final int PANDEMONIUM = 44;
    public static final int ROCKS_HAMMER = 45;
    public static final int SWORD = 46;
    /**
     * Fixed id so formChanged can remove the earlier modifier before adding one, keeping at most
     * one applied.
     */
    private static final UUID DRAGON_DEFENCE = UUID.fromString("090229ff-e781-4d47-8542-020005050101");

    /**
     * Maps the current action code to an animation clip name; codes not listed here fall through
     * to ExpansionCombat.
     */
    public static String clip(LegendEntity e) {
        return switch (e.action()) {
            case BARRAGE -> "loki_hammer_barrage";
            case ICE -> "loki_ice_prison";
            case COMBO -> "loki_hammer_combo";
            case PANDEMONIUM -> "rocks_pandemonium";
            case ROCKS_HAMMER -> "rocks_gigantic_hammer";
            case SWORD -> "rocks_sword_combo";
            // Action 21 chooses its side from the PlayerScratchLeft flag in persistent data.
            case 21 -> e.getPersistentData().m_128471_("PlayerScratchLeft")
                    ? "nidhogg_scratch_left" : "nidhogg_scratch_right";
            default -> ExpansionCombat.clip(e.action());
        };
    }

    /**
     * Returns false without changing anything when equipment is unusable, another action runs, the
     * entity is frozen or stunned, or the action's cooldown stamp is still in the future.
     */
    public static boolean begin(LegendEntity e, int action) {
        if (!LokiEquipment.canUse(e) || e.action() != 0 || IcePrison.frozen(e)
                || e.m_21023_(MinePieceBridge.effect("stun"))) return false;
        if (action == BARRAGE && e.m_9236_().m_46467_()
                < e.getPersistentData().m_128454_("LokiBarrageReady")) return false;
        // The IceThawOnly29 flag skips the ice cooldown check and, below, also skips setting a new
        // cooldown.
        if (action == ICE && !e.getPersistentData().m_128471_("IceThawOnly29")
                && e.m_9236_().m_46467_() < e.getPersistentData().m_128454_("IceHammerReady")) return false;
        // Clears any other action before starting, and resets UpgradeImpacts to 0 so action()
        // counts hits from the first one.
        MinePieceBridge.clearAction(e);
        e.startAction(action);
        e.getPersistentData().m_128405_("UpgradeImpacts", 0);
        if (action == BARRAGE) {
            // Barrage gets 8 slams and a ready stamp 300 past now; ice gets 2400.
            e.getPersistentData().m_128405_("HammerBarrageLimit", 8);
            e.getPersistentData().m_128356_("LokiBarrageReady", e.m_9236_().m_46467_() + 300L);
        }
        if (action == ICE && !e.getPersistentData().m_128471_("IceThawOnly29")) {
            e.getPersistentData().m_128356_("IceHammerReady", e.m_9236_().m_46467_() + 2400L);
        }
        return true;
    }

    /**
     * Returns false for the IMUKO, dragon-form and non-upgrade-action branches and for other
     * profiles. Returns true where it acted or chose to idle.
     */
    public static boolean tick(LegendEntity e) {
        if (e.m_9236_().f_46443_ || !e.m_6084_()) return false;
        if (IcePrison.frozen(e)) return true;
        if (e.profile() == Profile.IMUKO) {
            FlightUpgrade.combat(e);
            return false;
        }
        if (e.profile() != Profile.LOKI && e.profile() != Profile.ROCKS) return false;
        // Sea weakness and unusable equipment both cancel the running action and return true, so
        // no move starts that pass.
        if (!e.avatar()) e.initializeEquipment();
        MinePieceBridge.applyBossBuffs(e);
        if (SeaWeakness.blocked(e)) {
            MinePieceBridge.clearAction(e);
            e.finishExpansionAction();
            return true;
        }
        GiantMovement.prepare(e);
        if (!LokiEquipment.canUse(e)) {
            e.finishExpansionAction();
            MinePieceBridge.clearAction(e);
            return true;
        }
        // Avatar or possessed entities only play out upgrade actions already running; with no
        // action, a leftover combat clip is cancelled.
        if (e.avatar() || Possession.controlled(e)) {
            if (e.action() >= BARRAGE) return action(e);
            if (e.action() != 0) return false;
            if (!e.combatAnimating() && !e.combatClip().isEmpty()) e.triggerAnim("combat", "cancel");
            return true;
        }
        if (e.m_21525_() || IcePrison.frozen(e)) return true;
        CompoundTag data = e.getPersistentData();
        long time = e.m_9236_().m_46467_();
        // In dragon form this method only watches UpgradeDragonUntil; once time reaches it (and
        // the key exists), the form is dropped and any action cleared.
        if (e.profile() == Profile.LOKI && e.dragon()) {
            if (time >= data.m_128454_("UpgradeDragonUntil") && data.m_128441_("UpgradeDragonUntil")) {
                e.finishExpansionAction();
                MinePieceBridge.clearAction(e);
                e.setDragonForm(false);
                return true;
            }
            HelperRagnir.ensure(e);
            return false;
        }
        LivingEntity target = e.m_5448_();
        // Falls back through the stored target, then m_21188_, then a companion enemy or a scan.
        // The scan runs only when f_19797_ is a multiple of 20 and picks the nearest faction enemy
        // within 160 blocks of the bounding box.
        if (target == null || !target.m_6084_() || e.m_7307_(target)) {
            target = e.m_21188_();
            if (DomiCompanions.owned(e)) target = DomiCompanions.enemy(e);
            else if (target == null || !target.m_6084_() || e.m_7307_(target)) {
                target = e.f_19797_ % 20 != 0 ? null : e.m_9236_().m_6443_(LivingEntity.class, e.m_20191_().m_82400_(160.0),
                        t -> t.m_6084_() && e.isFactionEnemy(t) && !e.m_7307_(t)).stream()
                        .min(Comparator.comparingDouble(e::m_20280_)).orElse(null);
            }
            e.m_6710_(target);
        }
        if (e.action() >= BARRAGE) return action(e);
        if (e.action() != 0) return false;
        if (target == null) return true;
        e.face(target);
        pursue(e, target);
        // LOKI's native melee gets the first chance. It rearms after 20 and pushes the next
        // upgrade move to at least 24 past now, so the two don't overlap.
        if (e.profile() == Profile.LOKI && time >= data.m_128454_("NativeM1Ready32")
                && !MinePieceBridge.busy(e)
                && BasicNpcCombat.inReach(e, target, e.reach()) && e.m_7327_(target)) {
            data.m_128356_("NativeM1Ready32", time + 20L);
            data.m_128356_("UpgradeNextAttack", Math.max(data.m_128454_("UpgradeNextAttack"), time + 24L));
            return false;
        }
        if (MinePieceBridge.busy(e)) return false;
        if (time < data.m_128454_("UpgradeNextAttack")) return true;
        double distance = target.m_20191_().m_82399_().m_82554_(e.m_20182_());
        if (e.profile() == Profile.LOKI) {
            List<Integer> pool = new ArrayList<>();
            pool.add(COMBO);
            // Example: at distance 80 with every cooldown ready and beam ready, the pool is COMBO,
            // BARRAGE, ICE, 6 and -1. Each gets a one-in-five pick, and COMBO is always a
            // candidate.
            if (distance < 110.0) {
                if (time >= data.m_128454_("LokiBarrageReady")) pool.add(BARRAGE);
                if (time >= data.m_128454_("IceHammerReady")) pool.add(ICE);
            }
            // 6 stands for the Ragnir beam, -1 for the dragon transformation
            if (distance < 160.0 && LokiHaki.beamReady(e)) pool.add(6);
            if (time >= data.m_128454_("UpgradeNextDragon")) pool.add(-1);
            int chosen = pool.get(e.m_217043_().m_188503_(pool.size()));
            if (chosen == -1) {
                e.startTransformation(true);
                return true;
            }
            if (chosen == 6) {
                // If the beam cannot start, a barrage is attempted instead.
                if (!e.startRagnirBeam()) begin(e, BARRAGE);
            } else begin(e, chosen);
        } else {
            // Values 0 to 3; 1 gives PANDEMONIUM, 2 gives ROCKS_HAMMER, and both 0 and 3 give
            // SWORD, so the sword combo is picked half the time.
            int random = e.m_217043_().m_188503_(4);
            if (random == 1) begin(e, PANDEMONIUM);
            else if (random == 2) begin(e, ROCKS_HAMMER);
            else begin(e, SWORD);
        }
        // The next roll waits 10 to 20 past now, even when begin refused the chosen action.
        data.m_128356_("UpgradeNextAttack", time + 10L + e.m_217043_().m_188503_(11));
        return true;
    }

    /**
     * Moves the entity horizontally toward the target by setting its velocity directly, keeping
     * the vertical component as it was.
     */
    public static void pursue(LegendEntity self, LivingEntity target) {
        if (self.avatar() || target == null || self.m_21525_() || IcePrison.frozen(self)
                || self.m_21023_(MinePieceBridge.effect("stun"))) return;
        Vec3 toward = target.m_20182_().m_82546_(self.m_20182_()).m_82542_(1, 0, 1);
        double distance = toward.m_82553_();
        if (distance < 0.1) return;
        // Inside this standoff distance the entity circles instead of closing in: 28 in dragon
        // form, 26 for LOKI, 7 for ROCKS, otherwise reach().
        double minimum = self.dragon() ? 28.0
                : self.profile() == Profile.LOKI ? 26.0
                : self.profile() == Profile.ROCKS ? 7.0 : self.reach();
        double speed = self.profile() == Profile.LOKI ? 1.05
                : self.profile() == Profile.ROCKS ? 0.9 : 0.7;
        Vec3 direction = toward.m_82541_();
        if (distance < minimum) {
            // The strafe sign flips each time f_19797_ crosses a multiple of 30. The sideways
            // vector is the direction turned a quarter turn, e.g. (1,0,0) gives (0,0,-1) for sign
            // 1, at half speed.
            double strafe = self.f_19797_ / 30 % 2 == 0 ? 1 : -1;
            direction = new Vec3(direction.f_82481_ * strafe, 0, -direction.f_82479_ * strafe);
            speed *= 0.5;
        }
        // Non-LOKI, non-dragon entities also refresh pathfinding toward the target every tenth
        // f_19797_ value.
        if (self.profile() != Profile.LOKI && !self.dragon() && self.f_19797_ % 10 == 0) {
            self.m_21573_().m_5624_(target, 1.7);
        }
        Vec3 motion = direction.m_82490_(speed);
        self.m_6858_(true);
        self.m_20256_(new Vec3(motion.f_82479_, self.m_20184_().f_82480_, motion.f_82481_));
        self.getPersistentData().m_128405_("UpgradePursuitTicks",
                self.getPersistentData().m_128451_("UpgradePursuitTicks") + 1);
    }

    /**
     * Aims at the target, or 27 (LOKI) / 6 (others) ahead along the flattened look vector. Avatar
     * owners override this with their own aim.
     */
    private static Vec3 impactPoint(LegendEntity e, int index) {
        LivingEntity target = e.m_5448_();
        Vec3 point = target == null ? e.m_20182_().m_82549_(e.m_20154_().m_82542_(1, 0, 1).m_82541_()
                .m_82490_(e.profile() == Profile.LOKI ? 27.0 : 6.0)) : target.m_20182_();
        if (e.avatarOwner() instanceof ServerPlayer owner) {
            LivingEntity aimed = Aim.target(owner, e,
                    e.profile() == Profile.LOKI ? 110.0 : 40.0, 14.0);
            point = aimed != null ? aimed.m_20182_()
                    : Aim.point(owner, e.profile() == Profile.LOKI ? 110.0 : 40.0);
        }
        // Index n>0 shifts the point 4 blocks along angle n*2.4 radians; index 1 moves about +2.70
        // in x and -2.95 in z.
        if (index > 0) point = point.m_82520_(Math.sin(index * 2.4) * 4.0, 0,
                Math.cos(index * 2.4) * 4.0);
        return ground(e, point);
    }

    /**
     * Casts a collider ray from 8 above to 64 below the point. On a hit it returns the surface
     * lifted by 0.08; on a miss it returns the point unchanged.
     */
    public static Vec3 ground(LivingEntity entity, Vec3 requested) {
        Vec3 start = requested.m_82520_(0, 8.0, 0);
        Vec3 end = requested.m_82520_(0, -64.0, 0);
        BlockHitResult hit = entity.m_9236_().m_45547_(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        return hit.m_6662_() == HitResult.Type.MISS ? requested : hit.m_82450_().m_82520_(0, 0.08, 0);
    }

    public static void strike(LegendEntity e, Vec3 center, float radius, float damage, float explosion) {
        // Damage is attributed to the avatar owner when one exists, and allies of that attributor
        // are excluded along with the entity itself.
        LivingEntity player = e.avatarOwner() != null ? e.avatarOwner() : e;
        LokiHaki.impact(e, center, radius);
        for (LivingEntity target : e.m_9236_().m_6443_(LivingEntity.class,
                new AABB(center, center).m_82400_(radius),
                t -> t.m_6084_() && !LegendDamage.ally(player, t) && t != e)) {
            AABB box = target.m_20191_();
            // Clamps the center onto the target's box to find its nearest point; the target is hit
            // only if that point lies within radius. With radius 30 the squared limit is 900, so
            // large bodies at the edge of the query box still count.
            double nearestX = Math.max(box.f_82288_, Math.min(box.f_82291_, center.f_82479_));
            double nearestY = Math.max(box.f_82289_, Math.min(box.f_82292_, center.f_82480_));
            double nearestZ = Math.max(box.f_82290_, Math.min(box.f_82293_, center.f_82481_));
            if (new Vec3(nearestX, nearestY, nearestZ).m_82557_(center) > radius * radius) continue;
            // f_19802_ is set to 0 on each target right before LegendDamage.hit.
            target.f_19802_ = 0;
            LegendDamage.hit(target, e, player, damage);
        }
        if (e.m_9236_() instanceof ServerLevel level) {
            if (explosion > 0) {
                ImpactExplosion.detonate(level, e, e.m_269291_().m_269104_(e, e),
                        center, explosion, explosion * 1.6f, true, false);
            }
            if (e.profile() == Profile.LOKI) {
                // LOKI impacts also drop 7 lightning bolts evenly on a 5-block ring, each grounded
                // separately.
                for (int i = 0; i < 7; i++) {
                    LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
                    bolt.m_146884_(ground(e, center.m_82520_(Math.cos(i * Math.PI * 2 / 7) * 5.0, 0,
                            Math.sin(i * Math.PI * 2 / 7) * 5.0)));
                    bolt.m_20874_(true);
                    TerrainRules.addEntity(level, bolt);
                }
            }
            level.m_8767_(ParticleTypes.f_175830_, center.f_82479_, center.f_82480_, center.f_82481_,
                    48, radius * 0.3, 1.0, radius * 0.3, 0.3);
        }
    }

    /**
     * Drives the running upgrade action from its age, actionTime(0)*20 rounded, and the
     * UpgradeImpacts count. It always returns true.
     */
    private static boolean action(LegendEntity e) {
        int age = Math.round(e.actionTime(0) * 20);
        int action = e.action();
        CompoundTag data = e.getPersistentData();
        int done = data.m_128451_("UpgradeImpacts");
        LivingEntity target = e.m_5448_();
        if (!e.avatar() && target != null) {
            e.face(target);
            if (action != BARRAGE) pursue(e, target);
            else {
                // During a barrage horizontal velocity is zeroed and pursuit skipped, so the
                // entity stays put while slamming.
                e.m_20256_(e.m_20184_().m_82542_(0, 1, 0));
                e.m_6858_(false);
            }
        }
        if (action == BARRAGE) {
            int limit = data.m_128451_("HammerBarrageLimit");
            // With the default limit 8, slams land at ages 24, 46, 68 up to 178, and the action
            // ends at 24+22*7+18 = 196.
            if (age >= 24 + done * 22 && done < limit) {
                strike(e, ground(e, e.rigPoint("loki", "loki_hammer_barrage", e.actionTime(0), "hammer_contact")), 30.0f, 12.0f, 11.0f);
                data.m_128405_("UpgradeImpacts", done + 1);
                data.m_128405_("HammerBarrageSlams", data.m_128451_("HammerBarrageSlams") + 1);
            }
            if (age >= 24 + 22 * (limit - 1) + 18) end(e);
        } else if (action == COMBO || action == SWORD) {
            // COMBO hits at ages 4, 9 and 14, SWORD at 4, 8 and 12, and both end at 20. The done<3
            // guard stops extra hits if ages jump.
            if (age >= 4 + done * (action == COMBO ? 5 : 4) && done < 3) {
                strike(e, impactPoint(e, 0), action == COMBO ? 25.0f : 8.0f, action == COMBO ? 28.0f : 22.0f, action == COMBO ? 7.0f : 3.0f);
                data.m_128405_("UpgradeImpacts", done + 1);
            }
            if (age >= 20) end(e);
        } else if (action == ICE) {
            // Single-cast actions use done==0 as a once-only latch and then wait for their end
            // age.
            if (age >= 12 && done == 0) {
                RagnirIceTargets.cast(e);
                data.m_128405_("UpgradeImpacts", 1);
                data.m_128405_("IceHammerCasts", data.m_128451_("IceHammerCasts") + 1);
            }
            if (age >= 32) end(e);
        } else if (action == PANDEMONIUM || action == ROCKS_HAMMER) {
            if (age >= 10 && done == 0) {
                RocksTechniques.cast(e, action, impactPoint(e, 0));
                data.m_128405_("UpgradeImpacts", 1);
                data.m_128405_(action == PANDEMONIUM ? "PandemoniumCasts" : "GiganticSwordHammerCasts",
                        data.m_128451_(action == PANDEMONIUM ? "PandemoniumCasts" : "GiganticSwordHammerCasts") + 1);
            }
            if (age >= 26) end(e);
        }
        return true;
    }

    /**
     * Finishes and clears the action and holds the next upgrade roll for 7.
     */
    private static void end(LegendEntity e) {
        e.finishExpansionAction();
        MinePieceBridge.clearAction(e);
        e.getPersistentData().m_128356_("UpgradeNextAttack", e.m_9236_().m_46467_() + 7L);
    }

    /**
     * Only runs for LOKI outside the client side. It keeps the m_21223_ to m_21233_ proportion
     * across the attribute change, e.g. 0.4 before stays 0.4 after.
     */
    public static void formChanged(LegendEntity e, boolean dragon) {
        if (e.profile() != Profile.LOKI || e.m_9236_().f_46443_) return;
        AttributeInstance armor = e.m_21051_(Attributes.f_22276_);
        float ratio = e.m_21223_() / Math.max(1.0f, e.m_21233_());
        armor.m_22120_(DRAGON_DEFENCE);
        // MULTIPLY_TOTAL with 0.5 scales the attribute's final value by 1.5 while the dragon form
        // lasts.
        if (dragon) armor.m_22125_(new AttributeModifier(DRAGON_DEFENCE, "Nidhogg durability",
                0.5, AttributeModifier.Operation.MULTIPLY_TOTAL));
        e.m_21153_(e.m_21233_() * ratio);
        CompoundTag data = e.getPersistentData();
        if (dragon) {
            data.m_128356_("UpgradeDragonUntil", e.m_9236_().m_46467_() + e.dragonDurationTicks());
            HelperRagnir.ensure(e);
        } else {
            data.m_128473_("UpgradeDragonUntil");
            // Leaving the form clears the expiry stamp and sets the next allowed transformation
            // 100 to 300 past now.
            data.m_128356_("UpgradeNextDragon", e.m_9236_().m_46467_() + 100L + e.m_217043_().m_188503_(201));
            HelperRagnir.remove(e);
        }
    }

    /**
     * Only runs on a ServerLevel. It counts the explosion, rings 16 grounded bolts at radius 24
     * every π/8 around the point, and spreads particles over a 40-block area.
     */
    public static void thrudheim(LegendEntity e, Vec3 fallback) {
        if (!(e.m_9236_() instanceof ServerLevel level)) return;
        e.getPersistentData().m_128405_("ThrudheimExplosions",
                e.getPersistentData().m_128451_("ThrudheimExplosions") + 1);
        for (int i = 0; i < 16; i++) {
            double angle = i * Math.PI / 8;
            Vec3 point = fallback.m_82520_(Math.cos(angle) * 24.0, 0, Math.sin(angle) * 24.0);
            LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
            bolt.m_146884_(ground(e, point));
            bolt.m_20874_(true);
            TerrainRules.addEntity(level, bolt);
        }
        level.m_8767_(ParticleTypes.f_175830_, fallback.f_82479_, fallback.f_82480_ - 0.5, fallback.f_82481_,
                120, 40.0, 0.5, 40.0, 0.8);
        // The black thunder particle is used only when the registry lookup yields a
        // SimpleParticleType; otherwise that burst is skipped.
        if (ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_thunder_black")) instanceof SimpleParticleType sparkle) {
            level.m_8767_(sparkle, fallback.f_82479_, fallback.f_82480_, fallback.f_82481_,
                    160, 40.0, 0.4, 40.0, 0.1);
        }
        ThrudheimExplosion.detonate(level, e, e.m_269291_().m_269104_(e, e),
                fallback, 7.7f, 13.2f, true, true);
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        // Removes the helper Ragnir when a LOKI entity dies.
        if (event.getEntity() instanceof LegendEntity e && e.profile() == Profile.LOKI) HelperRagnir.remove(e);
    }
}
