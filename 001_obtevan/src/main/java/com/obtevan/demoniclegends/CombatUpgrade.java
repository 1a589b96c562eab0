/*
 * Runs the server-side combat of legend bosses with the Loki and Rocks profiles, and hands Imuko
 * to flight combat. Each tick, tick picks a target and either keeps a running upgrade action going
 * through action or, when idle and the attack timer allows, chooses a new one and starts it with
 * begin. action fires timed impacts through strike, then calls end, which clears the action and
 * sets a short delay. All shared state lives in the entity's persistent tag: ready times,
 * UpgradeImpacts, UpgradeNextAttack, the dragon timers and several counters. formChanged and the
 * death handler keep the dragon form's attribute modifier and its Ragnir helper in step.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.hak19525.procedures.SkillRocksProcedure;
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

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CombatUpgrade {
    /**
     * Action ids handled by this class. tick and action treat any action at or above BARRAGE as
     * one of these, so new ids here must stay at or above 40.
     */
    public static final int BARRAGE = 40, ICE = 41, COMBO = 43, PANDEMONIUM = 44, ROCKS_HAMMER = 45, SWORD = 46;
    private static final UUID DRAGON_DEFENCE = UUID.fromString("090229ff-e781-4d47-8542-020005050101");

    /**
     * Maps the current action id to an animation clip name. Action 21 picks a left or right
     * scratch from a stored flag, and ids not listed here are passed on to ExpansionCombat.
     */
    public static String clip(LegendEntity entity) {
        return switch (entity.action()) {
            case BARRAGE -> "loki_hammer_barrage";
            case ICE -> "loki_ice_prison";
            case COMBO -> "loki_hammer_combo";
            case PANDEMONIUM -> "rocks_pandemonium";
            case ROCKS_HAMMER -> "rocks_gigantic_hammer";
            case SWORD -> "rocks_sword_combo";
            case 21 -> entity.getPersistentData().m_128471_("PlayerScratchLeft") ? "nidhogg_scratch_left" : "nidhogg_scratch_right";
            default -> ExpansionCombat.clip(entity.action());
        };
    }

    /**
     * Returns false and changes nothing if the equipment can't be used, another action is running,
     * the entity is frozen or stunned, or the barrage or ice cooldown hasn't passed. The
     * IceThawOnly29 flag both skips the ice cooldown check and stops a new ice cooldown from being
     * stored.
     */
    public static boolean begin(LegendEntity entity, int id) {
        if (!LokiEquipment.canUse(entity) || entity.action() != 0 || IcePrison.frozen(entity) || entity.m_21023_(MinePieceBridge.effect("stun"))) return false;
        // Barrage and ice prison refuse to start while still on cooldown.
        if (id == BARRAGE && entity.m_9236_().m_46467_() < entity.getPersistentData().m_128454_("LokiBarrageReady")) return false;
        if (id == ICE && !entity.getPersistentData().m_128471_("IceThawOnly29") && entity.m_9236_().m_46467_() < entity.getPersistentData().m_128454_("IceHammerReady")) return false;
        // Any leftover action state is cleared before the new action starts.
        MinePieceBridge.clearAction(entity);
        entity.startAction(id);
        // action counts hits from this counter, so it must start at zero for every new action.
        entity.getPersistentData().m_128405_("UpgradeImpacts", 0);
        if (id == BARRAGE) {
            entity.getPersistentData().m_128405_("HammerBarrageLimit", 8);
            // The barrage allows 8 slams, and its cooldown runs 300 ticks from the start. Starting
            // at tick 1000, for example, gives a ready time of 1300.
            entity.getPersistentData().m_128356_("LokiBarrageReady", entity.m_9236_().m_46467_() + 300L);
        }
        // The ice prison cooldown is 2400 ticks; a cast at tick 500 can't repeat before tick 2900.
        if (id == ICE && !entity.getPersistentData().m_128471_("IceThawOnly29")) entity.getPersistentData().m_128356_("IceHammerReady", entity.m_9236_().m_46467_() + 2400L);
        return true;
    }

    /**
     * Returns false on the client, when the entity is dead, for profiles other than Loki and
     * Rocks, during the dragon form, and while an action below BARRAGE is running. Otherwise it
     * returns true once it has handled the tick.
     */
    public static boolean tick(LegendEntity entity) {
        if (entity.m_9236_().f_46443_ || !entity.m_6084_()) return false;
        if (IcePrison.frozen(entity)) return true;
        // Imuko only runs flight combat and then returns false.
        if (entity.profile() == Profile.IMUKO) { FlightUpgrade.combat(entity); return false; }
        if (entity.profile() != Profile.LOKI && entity.profile() != Profile.ROCKS) return false;
        if (!entity.avatar()) entity.initializeEquipment();
        MinePieceBridge.applyBossBuffs(entity);
        // A sea-weakened or unequipped boss drops its action at once.
        if (SeaWeakness.blocked(entity)) { MinePieceBridge.clearAction(entity); entity.finishExpansionAction(); return true; }
        GiantMovement.prepare(entity);
        if (!LokiEquipment.canUse(entity)) { entity.finishExpansionAction(); MinePieceBridge.clearAction(entity); return true; }
        // Avatars and possessed entities skip targeting and attack choice and only carry on an
        // upgrade action already started. When idle with a clip still set but not animating, they
        // send "cancel" to clear the pose.
        if (entity.avatar() || Possession.controlled(entity)) {
            if (entity.action() >= BARRAGE) return action(entity);
            if (entity.action() == 0) {
                if (!entity.combatAnimating() && !entity.combatClip().isEmpty()) entity.triggerAnim("combat", "cancel");
                return true;
            }
            return false;
        }
        if (entity.m_21525_() || IcePrison.frozen(entity)) return true;
        CompoundTag data = entity.getPersistentData();
        long now = entity.m_9236_().m_46467_();
        // The dragon form ends once its stored timer has run out.
        if (entity.profile() == Profile.LOKI && entity.dragon()) {
            // Both checks are needed because an absent key reads as 0. Without the presence check,
            // a dragon with no stored end time would end on the spot.
            if (now >= data.m_128454_("UpgradeDragonUntil") && data.m_128441_("UpgradeDragonUntil")) {
                entity.finishExpansionAction(); MinePieceBridge.clearAction(entity); entity.setDragonForm(false); return true;
            }
            HelperRagnir.ensure(entity);
            return false;
        }
        // Target fallback order: the current target, then the last attacker, then the nearest
        // living faction enemy within 48 blocks. That search runs at most once every 20 ticks, and
        // a stored time of 0 allows the first one. Between searches the target stays null.
        LivingEntity target = entity.m_5448_();
        if (target == null || !target.m_6084_() || entity.m_7307_(target)) {
            target = entity.m_21188_();
            if (target == null || !target.m_6084_() || entity.m_7307_(target)) {
                long last = data.m_128454_("NewEraSearchCooldown");
                if (now - last >= 20L || last == 0L) {
                    data.m_128356_("NewEraSearchCooldown", now);
                    target = entity.m_9236_().m_6443_(LivingEntity.class, entity.m_20191_().m_82400_(48.0),
                            candidate -> candidate.m_6084_() && entity.isFactionEnemy(candidate) && !entity.m_7307_(candidate)).stream()
                            .min(Comparator.comparingDouble(entity::m_20280_)).orElse(null);
                } else target = null;
            }
            if (target != null) entity.m_6710_(target);
        }
        // A running upgrade action is continued. Other nonzero actions are left to their own code,
        // and false is returned.
        if (entity.action() >= BARRAGE) return action(entity);
        if (entity.action() != 0) return false;
        if (target == null) return true;
        entity.face(target);
        pursue(entity, target);
        // Facing and pursuit go on every tick, but a new attack waits for UpgradeNextAttack.
        if (now < data.m_128454_("UpgradeNextAttack")) return true;
        double distance = target.m_20191_().m_82399_().m_82554_(entity.m_20182_());
        // Loki builds a pool of choices and picks one uniformly. COMBO is always in the pool.
        // Barrage and ice join within 110 blocks if off cooldown, the beam (6) joins within 160 if
        // ready, and -1 (dragon transformation) joins once UpgradeNextDragon has passed. At
        // distance 130 with the beam and dragon both ready, the pool is {COMBO, 6, -1}, a
        // one-in-three chance each.
        if (entity.profile() == Profile.LOKI) {
            List<Integer> available = new ArrayList<>();
            available.add(COMBO);
            if (distance < 110.0) {
                if (now >= data.m_128454_("LokiBarrageReady")) available.add(BARRAGE);
                if (now >= data.m_128454_("IceHammerReady")) available.add(ICE);
            }
            if (distance < 160.0 && LokiHaki.beamReady(entity)) available.add(6);
            if (now >= data.m_128454_("UpgradeNextDragon")) available.add(-1);
            int choice = available.get(entity.m_217043_().m_188503_(available.size()));
            if (choice == -1) {
                entity.startTransformation(true);
                // The transformation returns before UpgradeNextAttack is set, so no attack delay
                // follows it.
                return true;
            } else if (choice == 6) {
                // If the beam fails to start, a barrage is tried in its place. That still passes
                // through begin's cooldown checks.
                if (!entity.startRagnirBeam()) begin(entity, BARRAGE);
            } else begin(entity, choice);
        } else {
            // The roll is 0 to 3, and both 0 and 3 give SWORD, so Rocks uses the sword combo half
            // the time.
            int rand = entity.m_217043_().m_188503_(4);
            if (rand == 1) begin(entity, PANDEMONIUM);
            else if (rand == 2) begin(entity, ROCKS_HAMMER);
            else begin(entity, SWORD);
        }
        // The next choice comes 10 to 20 ticks later. The delay is set even when begin refused to
        // start.
        data.m_128356_("UpgradeNextAttack", now + 10L + entity.m_217043_().m_188503_(11));
        return true;
    }

    /**
     * Moves the entity horizontally toward the target. Inside its preferred distance it strafes
     * sideways at half speed instead. A Loki at distance 20, under 26, strafes at 0.525 rather
     * than closing in at 1.05.
     */
    public static void pursue(LegendEntity entity, LivingEntity target) {
        if (entity.avatar() || target == null || entity.m_21525_() || IcePrison.frozen(entity) || entity.m_21023_(MinePieceBridge.effect("stun"))) return;
        Vec3 direction = target.m_20182_().m_82546_(entity.m_20182_()).m_82542_(1.0, 0.0, 1.0);
        double distance = direction.m_82553_();
        // Below 0.1 blocks the direction can't be normalised in a useful way, so the entity
        // doesn't move.
        if (distance < 0.1) return;
        double preferred = entity.dragon() ? 28.0 : entity.profile() == Profile.LOKI ? 26.0
                : entity.profile() == Profile.ROCKS ? 7.0 : entity.reach();
        double speed = entity.profile() == Profile.LOKI ? 1.05 : entity.profile() == Profile.ROCKS ? .9 : .7;
        Vec3 move = direction.m_82541_();
        if (distance < preferred) {
            // Integer division flips the strafe side every 30 ticks: ticks 0 to 29 give +1 and
            // ticks 30 to 59 give -1.
            double strafe = entity.f_19797_ / 30 % 2 == 0 ? 1.0 : -1.0;
            // Turning (x, z) into (z, -x) gives a vector at a right angle to the line toward the
            // target.
            move = new Vec3(move.f_82481_ * strafe, 0.0, -move.f_82479_ * strafe);
            speed *= .5;
        }
        // Only entities that are neither Loki nor in dragon form also get a navigation request
        // toward the target, sent every 10 ticks at speed 1.7.
        if (entity.profile() != Profile.LOKI && !entity.dragon() && entity.f_19797_ % 10 == 0) entity.m_21573_().m_5624_(target, 1.7);
        Vec3 velocity = move.m_82490_(speed);
        entity.m_6858_(true);
        // Horizontal movement only; the current vertical velocity is kept.
        entity.m_20256_(new Vec3(velocity.f_82479_, entity.m_20184_().f_82480_, velocity.f_82481_));
        entity.getPersistentData().m_128405_("UpgradePursuitTicks", entity.getPersistentData().m_128451_("UpgradePursuitTicks") + 1);
    }

    /**
     * Chooses where an attack lands. The target's position is used if there is one. Otherwise the
     * point lies 27 blocks (Loki) or 6 blocks ahead along the horizontal facing. For a
     * player-driven avatar, the player's aim within 110 or 40 blocks overrides both. An index
     * above 0 moves the point 4 blocks out on a circle in 2.4-radian steps, and the result is then
     * dropped to the ground.
     */
    private static Vec3 impactPoint(LegendEntity entity, int index) {
        LivingEntity target = entity.m_5448_();
        Vec3 origin = target == null ? entity.m_20182_().m_82549_(entity.m_20154_().m_82542_(1.0, 0.0, 1.0).m_82541_().m_82490_(entity.profile() == Profile.LOKI ? 27.0 : 6.0)) : target.m_20182_();
        if (entity.avatarOwner() instanceof ServerPlayer player) {
            LivingEntity aimed = Aim.target(player, entity, entity.profile() == Profile.LOKI ? 110.0 : 40.0, 14.0);
            origin = aimed != null ? aimed.m_20182_() : Aim.point(player, entity.profile() == Profile.LOKI ? 110.0 : 40.0);
        }
        if (index > 0) origin = origin.m_82520_(Math.sin(index * 2.4) * 4.0, 0.0, Math.cos(index * 2.4) * 4.0);
        return ground(entity, origin);
    }

    /**
     * Casts a ray from 8 blocks above to 64 blocks below, hitting block colliders and ignoring
     * fluids. A hit returns the surface raised by 0.08 so effects sit on top of it. A miss returns
     * the point unchanged.
     */
    public static Vec3 ground(LivingEntity entity, Vec3 point) {
        Vec3 high = point.m_82520_(0, 8, 0), low = point.m_82520_(0, -64, 0);
        BlockHitResult result = entity.m_9236_().m_45547_(new ClipContext(high, low, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, entity));
        return result.m_6662_() == HitResult.Type.MISS ? point : result.m_82450_().m_82520_(0, .08, 0);
    }

    /**
     * Deals area damage, and for a player-driven avatar the damage is credited to the player.
     * Allies of that owner and the entity itself are never hit.
     */
    public static void strike(LegendEntity entity, Vec3 point, float radius, float damage, float blastPower) {
        LivingEntity owner = entity.avatarOwner() != null ? entity.avatarOwner() : entity;
        LokiHaki.impact(entity, point, radius);
        for (LivingEntity victim : entity.m_9236_().m_6443_(LivingEntity.class, new AABB(point, point).m_82400_(radius),
                candidate -> candidate.m_6084_() && !LegendDamage.ally(owner, candidate) && candidate != entity)) {
            // The victim's bounding box is clamped to the point, and the nearest spot is tested
            // against the radius. Large bodies whose box reaches into the sphere are hit even when
            // their centre lies outside. With a box from x 10 to 12 and the point at x 15, the
            // clamped x is 12.
            AABB bounds = victim.m_20191_();
            double x = Math.max(bounds.f_82288_, Math.min(bounds.f_82291_, point.f_82479_));
            double y = Math.max(bounds.f_82289_, Math.min(bounds.f_82292_, point.f_82480_));
            double z = Math.max(bounds.f_82290_, Math.min(bounds.f_82293_, point.f_82481_));
            // f_19802_ is zeroed just before each hit, so repeated slams in quick succession still
            // go through LegendDamage.hit.
            if (new Vec3(x, y, z).m_82557_(point) <= radius * radius) { victim.f_19802_ = 0; LegendDamage.hit(victim, entity, owner, damage); }
        }
        if (entity.m_9236_() instanceof ServerLevel level) {
            // There is no explosion when blastPower is 0. The second power is 1.6 times the first:
            // 11 gives 17.6.
            if (blastPower > 0.0F) ImpactExplosion.detonate(level, entity, entity.m_269291_().m_269104_(entity, entity), point, blastPower, blastPower * 1.6F, true, false);
            // Loki strikes also call a grounded lightning bolt and ring the point with 7 particle
            // bursts 5 blocks out.
            if (entity.profile() == Profile.LOKI) {
                LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
                if (bolt != null) { bolt.m_146884_(ground(entity, point)); bolt.m_20874_(true); level.m_7967_(bolt); }
                for (int i = 0; i < 7; i++) {
                    double angle = i * Math.PI * 2.0 / 7.0;
                    level.m_8767_(ParticleTypes.f_123796_, point.f_82479_ + Math.cos(angle) * 5.0, point.f_82480_,
                            point.f_82481_ + Math.sin(angle) * 5.0, 10, .4, 1.5, .4, .1);
                }
            }
            level.m_8767_(ParticleTypes.f_175830_, point.f_82479_, point.f_82480_, point.f_82481_, 48, radius * .3, 1.0, radius * .3, .3);
        }
    }

    private static boolean action(LegendEntity entity) {
        // actionTime is scaled by 20 and rounded into the tick age that the thresholds below are
        // checked against.
        int age = Math.round(entity.actionTime(0.0F) * 20.0F);
        int id = entity.action();
        CompoundTag data = entity.getPersistentData();
        int hits = data.m_128451_("UpgradeImpacts");
        LivingEntity target = entity.m_5448_();
        if (!entity.avatar() && target != null) {
            entity.face(target);
            // During the barrage the body stays planted; other actions keep pursuing.
            if (id != BARRAGE) pursue(entity, target); else { entity.m_20256_(entity.m_20184_().m_82542_(0, 1, 0)); entity.m_6858_(false); }
        }
        if (id == BARRAGE) {
            int maximum = data.m_128451_("HammerBarrageLimit");
            // Slam n, counting from 0, lands at age 24 + 22n until the limit is reached. With the
            // limit of 8, slams land at 24, 46 and so on up to 178, and the action ends at 24 +
            // 154 + 18 = 196. Only one slam fires per tick, so a skipped threshold is caught up on
            // the next tick.
            if (age >= 24 + hits * 22 && hits < maximum) {
                strike(entity, ground(entity, entity.rigPoint("loki", "loki_hammer_barrage", entity.actionTime(0.0F), "hammer_contact")), 30.0F, 12.0F, 11.0F);
                data.m_128405_("UpgradeImpacts", hits + 1);
                data.m_128405_("HammerBarrageSlams", data.m_128451_("HammerBarrageSlams") + 1);
            }
            if (age >= 24 + 22 * (maximum - 1) + 18) end(entity);
        } else if (id == COMBO || id == SWORD) {
            // Up to 3 hits: the combo lands at ages 4, 9 and 14 and the sword at 4, 8 and 12. Both
            // end at age 20. The combo hits harder and wider.
            if (age >= 4 + hits * (id == COMBO ? 5 : 4) && hits < 3) { strike(entity, impactPoint(entity, 0), id == COMBO ? 25.0F : 8.0F, id == COMBO ? 28.0F : 22.0F, id == COMBO ? 7.0F : 3.0F); data.m_128405_("UpgradeImpacts", hits + 1); }
            if (age >= 20) end(entity);
        } else if (id == ICE) {
            // Ice casts once at age 12 and ends at age 32. The impact counter guards against
            // casting again.
            if (age >= 12 && hits == 0) { RagnirIceTargets.cast(entity); data.m_128405_("UpgradeImpacts", 1); data.m_128405_("IceHammerCasts", data.m_128451_("IceHammerCasts") + 1); }
            if (age >= 32) end(entity);
        } else if (id == PANDEMONIUM || id == ROCKS_HAMMER) {
            // The skill value is rewritten on every tick of these actions. Pandemonium also runs
            // the rocks procedure on every tick, not only once.
            data.m_128347_("skill", id == PANDEMONIUM ? 61865.0 : 61860.0);
            if (id == PANDEMONIUM) SkillRocksProcedure.execute(entity.m_9236_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
            // A single strike lands at age 10 and the action ends at 26. Pandemonium has a larger
            // radius, more damage and a bigger blast than the gigantic hammer.
            if (age >= 10 && hits == 0) {
                strike(entity, impactPoint(entity, 0), id == PANDEMONIUM ? 24.0F : 16.0F, id == PANDEMONIUM ? 65.0F : 52.0F,
                        id == PANDEMONIUM ? 11.0F : 9.0F);
                data.m_128405_("UpgradeImpacts", 1);
                data.m_128405_(id == PANDEMONIUM ? "PandemoniumCasts" : "GiganticSwordHammerCasts", data.m_128451_(id == PANDEMONIUM ? "PandemoniumCasts" : "GiganticSwordHammerCasts") + 1);
            }
            if (age >= 26) end(entity);
        }
        return true;
    }

    /**
     * Finishing an action sets only a 7-tick gap before the next choice, shorter than the 10 to 20
     * ticks set when an attack is chosen.
     */
    private static void end(LegendEntity entity) {
        entity.finishExpansionAction(); MinePieceBridge.clearAction(entity);
        entity.getPersistentData().m_128356_("UpgradeNextAttack", entity.m_9236_().m_46467_() + 7L);
    }

    /**
     * Swaps the Loki modifier when the dragon form changes. The modifier is always removed first
     * so it never stacks, and the nidhogg form adds 0.5 as MULTIPLY_TOTAL. Health is then set back
     * to the fraction it held before. With a ratio of 0.5 and a maximum of 900 read afterwards,
     * health becomes 450. Math.max guards against dividing by zero.
     */
    public static void formChanged(LegendEntity entity, boolean nidhogg) {
        if (entity.profile() != Profile.LOKI || entity.m_9236_().f_46443_) return;
        var defence = entity.m_21051_(Attributes.f_22276_); float ratio = entity.m_21223_() / Math.max(1.0F, entity.m_21233_());
        defence.m_22120_(DRAGON_DEFENCE);
        if (nidhogg) defence.m_22125_(new AttributeModifier(DRAGON_DEFENCE, "Nidhogg durability", 0.5, AttributeModifier.Operation.MULTIPLY_TOTAL));
        entity.m_21153_(entity.m_21233_() * ratio);
        CompoundTag data = entity.getPersistentData();
        if (nidhogg) {
            // Entering the form sets its end time from dragonDurationTicks and makes sure the
            // helper exists. Leaving it deletes that time, schedules the next transformation 100
            // to 300 ticks later and removes the helper.
            data.m_128356_("UpgradeDragonUntil", entity.m_9236_().m_46467_() + entity.dragonDurationTicks());
            HelperRagnir.ensure(entity);
        } else { data.m_128473_("UpgradeDragonUntil"); data.m_128356_("UpgradeNextDragon", entity.m_9236_().m_46467_() + 100L + entity.m_217043_().m_188503_(201)); HelperRagnir.remove(entity); }
    }


    /**
     * Server side only. Raises the ThrudheimExplosions counter, then calls lightning at the ground
     * in a ring of radius 24. It spreads particles over about 40 blocks, adds the dark thunder
     * particle only when the registry returns a SimpleParticleType for it, and then detonates.
     */
    public static void thrudheim(LegendEntity entity, Vec3 center) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        entity.getPersistentData().m_128405_("ThrudheimExplosions", entity.getPersistentData().m_128451_("ThrudheimExplosions") + 1);
        // A ring of sixteen lightning bolts around the centre.
        for (int i = 0; i < 16; i++) {
            // Steps of pi/8 give 16 bolts evenly spaced, 22.5 degrees apart.
            double angle = i * Math.PI / 8.0;
            Vec3 point = center.m_82520_(Math.cos(angle) * 24.0, 0.0, Math.sin(angle) * 24.0);
            LightningBolt bolt = EntityType.f_20465_.m_20615_(level); bolt.m_146884_(ground(entity, point));
            bolt.m_20874_(true); level.m_7967_(bolt);
        }
        level.m_8767_(ParticleTypes.f_175830_, center.f_82479_, center.f_82480_ - 0.5, center.f_82481_,
                120, 40.0, 0.5, 40.0, 0.8);
        if (ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece",
                "particle_thunder_black")) instanceof SimpleParticleType dark)
            level.m_8767_(dark, center.f_82479_, center.f_82480_, center.f_82481_, 160, 40.0, 0.4, 40.0, 0.1);
        ThrudheimExplosion.detonate(level, entity, entity.m_269291_().m_269104_(entity, entity), center, 7.7F, 13.2F, true, true, null);
    }

    /**
     * When a Loki dies, its Ragnir helper is removed so it doesn't outlive the boss.
     */
    @SubscribeEvent public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof LegendEntity entity && entity.profile() == Profile.LOKI) HelperRagnir.remove(entity);
    }

}
