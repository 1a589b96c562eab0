/*
 * Runs scripted attack casts for mobs whose elder kind is MARS, whether they fight on their own or
 * for an owner found through ZoanForms. begin checks the request, stores a Cast in CASTS, marks
 * the mob's persistent data and sends a first visual snapshot. After that, tick moves the cast
 * forward by one level time step, applying that move's damage, knockback and explosions until its
 * duration runs out. finish then restores the saved flag and sends a snapshot with move -1. The
 * living tick handler, the server tick handler and nativeSkill can each call tick, so
 * Cast.lastTick keeps the same time step from being processed twice.
 */
package com.obtevan.demoniclegends.elders;

import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.balance.CombatBalance;
import com.obtevan.demoniclegends.fenrir.FenrirDamage;
import com.obtevan.demoniclegends.fenrir.FenrirSpace;
import com.obtevan.demoniclegends.systems.GiantCombat;
import com.obtevan.demoniclegends.systems.NativeCooldown;
import com.obtevan.demoniclegends.upgrade.GiantTargets;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.demoniclegends.upgrade.ZoanForms;
import com.obtevan.demoniclegends.wind.WindSpace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class MarsController {
    /**
     * cooldown and duration are counted in the same level time units that tick subtracts from
     * start. cap limits the total damage one target can take from one cast. range is both the
     * farthest distance at which begin will start the move and the length of the initial end
     * point.
     */
    public record Move(String title, String clip, int energy, int cooldown, int duration, float cap, int range) {}

    /**
     * The array index is the move number used by the switch in tick, the persistent keys and the
     * packet. For example, index 4 has duration 136, so its final burst at age 116 fires before
     * tick finishes the cast at age 136.
     */
    public static final Move[] MOVES = {
            new Move("Cinder Mandate", "dl_cinder_mandate", 180, 240, 64, 60, 48),
            new Move("Predator Descent", "dl_predator_descent", 135, 160, 48, 55, 32),
            new Move("Funeral Feathers", "dl_funeral_feathers", 160, 220, 60, 54, 40),
            new Move("Gravewind Cyclone", "dl_gravewind_cyclone", 200, 320, 110, 60, 30),
            new Move("Heavens' Requiem", "dl_heavens_requiem", 320, 800, 136, 85, 48)
    };
    /**
     * Weak keys let an entry vanish when its mob is no longer referenced, without finish running.
     * The living handler then sees MarsScripted188 still set and undoes the cast's changes.
     */
    private static final Map<Mob, Cast> CASTS = new WeakHashMap<>();

    /**
     * Holds the mutable state of one cast. origin, aim and end are rewritten during tick and sent
     * by sync. The damage map adds up the damage dealt per target UUID so hit can enforce the
     * move's cap.
     */
    public static final class Cast {
        public final int move;
        public final long start;
        public final UUID target;
        public final boolean originalNoAi;
        public Vec3 origin, aim, end, center;
        public int hits, lastShot;
        /**
         * Starts at the smallest long so the first tick call always passes the same-time-step
         * guard.
         */
        public long lastTick = Long.MIN_VALUE;
        public final Map<UUID, Float> damage = new HashMap<>();
        public final List<Feather> feathers = new ArrayList<>();

        /**
         * Without a target, center lies 14 units along m_20154_ from the mob and aim follows
         * m_20154_. With a target, aim is the normalized direction from the mouth toward the
         * target's bounds. end is origin plus aim times range, for example 48 units for move 0.
         */
        Cast(Mob mars, int move, LivingEntity target) {
            this.move = move;
            originalNoAi = mars.m_21525_();
            start = mars.m_9236_().m_46467_();
            this.target = target == null ? null : target.m_20148_();
            origin = ElderCombat.mouth(mars);
            center = target == null ? mars.m_20182_().m_82549_(mars.m_20154_().m_82490_(14)) : target.m_20182_();
            aim = target == null ? mars.m_20154_() : GiantCombat.bounds(target).m_82399_().m_82546_(origin).m_82541_();
            end = origin.m_82549_(aim.m_82490_(MOVES[move].range));
        }
    }

    /**
     * A move 2 projectile. Once struck is true, tick stops moving it, but sync still sends it so
     * the client can draw its final position.
     */
    private static final class Feather {
        Vec3 position, direction;
        int age;
        boolean struck;

        Feather(Vec3 position, Vec3 direction) {
            this.position = position;
            this.direction = direction;
        }
    }

    public static boolean mars(Entity entity) {
        return entity instanceof Mob && entity instanceof ElderForm form && form.elderKind() == ElderForm.Kind.MARS;
    }

    public static boolean active(Mob mars) {
        return CASTS.containsKey(mars);
    }

    /**
     * Falling back to the mob itself makes an unowned mob its own fighter. tick and the living
     * handler check for this with fighter == mars and owner(mars) != mars.
     */
    public static LivingEntity owner(Mob mars) {
        LivingEntity owner = ZoanForms.owner(mars);
        return owner == null ? mars : owner;
    }

    /**
     * Rejects null, the mob itself, its owner and anything ElderCombat or LegendDamage count as an
     * ally. Dead targets also fail, which lets tick end a cast whose target has died.
     */
    private static boolean enemy(Mob mars, LivingEntity target) {
        return target != null && target != mars && target.m_6084_() && target != owner(mars)
                && !ElderCombat.ally(mars, target) && !LegendDamage.ally(owner(mars), target);
    }

    /**
     * Every check runs before any state changes, so a false result leaves the mob untouched. A
     * target that is given must be an enemy within the move's range, while a null target starts
     * the cast aimed along the mob's facing.
     */
    public static boolean begin(Mob mars, int move, LivingEntity target) {
        if (!mars(mars) || !(mars.m_9236_() instanceof ServerLevel) || move < 0 || move >= MOVES.length
                || !mars.m_6084_() || active(mars) || SeaWeakness.blocked(owner(mars))
                || IcePrison.frozen(owner(mars))) return false;
        if (target != null && (!enemy(mars, target) || GiantCombat.distance(mars, target) > MOVES[move].range))
            return false;
        LivingEntity owner = owner(mars);
        long now = mars.m_9236_().m_46467_();
        // Players use the shared cooldown; mobs keep a per-move ready time
        if (owner instanceof ServerPlayer player ? !NativeCooldown.ready(player)
                : now < mars.getPersistentData().m_128454_("MarsReady188_" + move)) return false;
        // The per-move ready time is written for players too, even though their check uses
        // NativeCooldown. A move 1 cast at time 1000 stores 1160 in MarsReady188_1.
        MinePieceBridge.clearAction(mars);
        Cast cast = new Cast(mars, move, target);
        CASTS.put(mars, cast);
        // These two keys let the living handler restore the saved flag if the cast disappears from
        // CASTS without finish running.
        mars.getPersistentData().m_128379_("MarsScripted188", true);
        mars.getPersistentData().m_128379_("MarsWasNoAI188", cast.originalNoAi);
        mars.m_21557_(true);
        mars.m_21573_().m_26573_();
        mars.m_20256_(Vec3.f_82478_);
        // tick then keeps cnt1 at age + 1 on every step.
        mars.getPersistentData().m_128347_("skill", 9390 + move);
        mars.getPersistentData().m_128347_("cnt1", 0);
        mars.getPersistentData().m_128356_("MarsReady188_" + move, now + MOVES[move].cooldown);
        // The effect lasts 5 units longer than the move, so it is still present when the cast
        // ends.
        mars.m_7292_(new MobEffectInstance(MinePieceBridge.effect("skill"), MOVES[move].duration + 5, 0, false, false));
        ((ElderForm) mars).elderAnimation(MOVES[move].clip);
        mars.getPersistentData().m_128405_("MarsUses188_" + move,
                mars.getPersistentData().m_128451_("MarsUses188_" + move) + 1);
        sync(mars, cast);
        return true;
    }

    /**
     * Copies the keys first, because finish removes entries from CASTS while the loop runs.
     */
    public static void stopOwner(ServerPlayer player) {
        for (Mob mars : new ArrayList<>(CASTS.keySet()))
            if (owner(mars) == player) finish(mars);
    }

    /**
     * Skill values 9160 to 9162 ask for moves 0 to 2 against the mob's current target, and a
     * failed begin clears the pending action. The method returns true whenever a cast is running,
     * after ticking it, and also returns true for those three values when no cast could be
     * started.
     */
    public static boolean nativeSkill(Entity entity) {
        if (!(entity instanceof Mob mars) || !mars(mars)) return false;
        int skill = (int) mars.getPersistentData().m_128459_("skill");
        if (skill >= 9160 && skill <= 9162 && !active(mars)
                && !begin(mars, skill - 9160, mars.m_5448_()))
            MinePieceBridge.clearAction(mars);
        if (active(mars)) {
            tick(mars);
            return true;
        }
        return skill >= 9160 && skill <= 9162;
    }

    /**
     * A second call finds nothing in CASTS and returns, so death, stopOwner and the tick paths can
     * all call it. Move 1 may have left the owner moving, so its velocity is zeroed.
     */
    private static void finish(Mob mars) {
        Cast cast = CASTS.remove(mars);
        if (cast == null) return;
        if (cast.move == 1) owner(mars).m_20256_(Vec3.f_82478_);
        mars.m_21557_(cast.originalNoAi);
        mars.getPersistentData().m_128473_("MarsScripted188");
        mars.getPersistentData().m_128473_("MarsWasNoAI188");
        ElderCombat.finish(mars);
        // Keeps the living handler from picking a new move for 25 units of level time.
        mars.getPersistentData().m_128356_("MarsDecision188", mars.m_9236_().m_46467_() + 25);
        sync(mars, null);
    }

    /**
     * Damage is added to the per-cast total before FenrirDamage.hit, so even a hit it rejects
     * counts toward the cap. With move 1's cap of 55, if CombatBalance turns 55 into 40, the first
     * hit deals 40, the second is cut to 15, and the third returns without dealing damage.
     * MarsHits188_ goes up only when FenrirDamage.hit returns true.
     */
    private static void hit(Mob mars, Cast cast, LivingEntity target, float requested) {
        if (!enemy(mars, target)) return;
        LivingEntity owner = owner(mars);
        // Damage per target is capped for the whole cast
        float left = MOVES[cast.move].cap - cast.damage.getOrDefault(target.m_20148_(), 0f);
        float amount = Math.min(left, CombatBalance.damage(owner, requested));
        if (amount <= 0f) return;
        cast.damage.merge(target.m_20148_(), amount, Float::sum);
        target.f_19802_ = 0;
        if (FenrirDamage.hit(owner, target, amount, amount))
            mars.getPersistentData().m_128405_("MarsHits188_" + cast.move,
                    mars.getPersistentData().m_128451_("MarsHits188_" + cast.move) + 1);
    }

    /**
     * The search box is 32 larger than the radius, so targets with large bounds whose center is
     * outside the radius are still found, up to 64 of them. The real test is the squared distance
     * from the closest point of their bounds, plus visibility from one unit above the center. With
     * throne set, targets are pulled inward by -0.16 with a lift of 0.08; otherwise they are
     * pushed out by 1.2 with a lift of 0.3. Bosses are never moved.
     */
    private static void area(Mob mars, Cast cast, Vec3 center, double radius, float amount, boolean throne) {
        for (LivingEntity target : GiantTargets.nearby(mars.m_9236_(), LivingEntity.class,
                new AABB(center, center).m_82400_(radius + 32), entity -> enemy(mars, entity)).stream().limit(64).toList()) {
            if (GiantCombat.closest(GiantCombat.bounds(target), center).m_82557_(center) <= radius * radius
                    && WindSpace.visible(owner(mars), center.m_82520_(0, 1, 0), target)) {
                hit(mars, cast, target, amount);
                Vec3 push = target.m_20182_().m_82546_(center).m_82542_(1, 0, 1).m_82541_()
                        .m_82490_(throne ? -0.16 : 1.2);
                if (!FenrirSpace.boss(target)) target.m_5997_(push.f_82479_, throne ? 0.08 : 0.3, push.f_82481_);
            }
        }
    }

    private static void blast(Mob mars, Vec3 at, float strength) {
        // The second strength passed is 1.8 times the first.
        ImpactExplosion.detonate((ServerLevel) mars.m_9236_(), mars, null, at,
                strength, strength * 1.8f, true, true);
    }

    /**
     * The cast ends when either body has died, when age is outside [0, duration), or when a target
     * was set and can no longer be found as a living enemy. A missing UUID lookup hands null to
     * enemy, which ends the cast.
     */
    public static void tick(Mob mars) {
        Cast cast = CASTS.get(mars);
        if (cast == null) return;
        long now = mars.m_9236_().m_46467_();
        if (cast.lastTick == now) return;
        cast.lastTick = now;
        int age = (int) (now - cast.start);
        LivingEntity fighter = owner(mars);
        Entity target = cast.target == null ? null : ((ServerLevel) mars.m_9236_()).m_8791_(cast.target);
        if (!mars.m_6084_() || !fighter.m_6084_() || age < 0 || age >= MOVES[cast.move].duration
                || cast.target != null && !enemy(mars, target instanceof LivingEntity live ? live : null)) {
            finish(mars);
            return;
        }
        mars.m_21573_().m_26573_();
        mars.getPersistentData().m_128347_("cnt1", age + 1);
        cast.origin = ElderCombat.mouth(mars);
        // A player's aim follows the player directly. A mob's aim moves 18% of the way toward the
        // target each step, so a fast target can slip out of the beam.
        if (fighter instanceof ServerPlayer player) cast.aim = player.m_20154_();
        else if (target instanceof LivingEntity live) {
            Vec3 desired = GiantCombat.aim(live, cast.origin).m_82546_(cast.origin).m_82541_();
            cast.aim = cast.aim.m_82490_(0.82).m_82549_(desired.m_82490_(0.18)).m_82541_();
        }
        // Only an unowned mob is turned to face its aim and held still. An owned form leaves the
        // player's movement alone.
        if (fighter == mars) {
            float yaw = FenrirSpace.yaw(cast.aim);
            mars.m_146922_(yaw);
            mars.m_5616_(yaw);
            mars.f_20883_ = yaw;
            mars.m_20256_(Vec3.f_82478_);
        }
        switch (cast.move) {
            case 0 -> {
                // From age 16 to 55 the beam is clipped again each step at length 48. Damage ticks
                // every 4 steps, giving 10 pulses of 6 for a pre-balance total of 60, which
                // matches the cap. Explosions fire at ages 16, 28, 40 and 52.
                if (age >= 16 && age < 56) {
                    cast.end = WindSpace.clip(fighter, cast.origin, cast.origin.m_82549_(cast.aim.m_82490_(48)));
                    if (age % 4 == 0)
                        for (LivingEntity hit : GiantTargets.nearby(mars.m_9236_(), LivingEntity.class,
                                new AABB(cast.origin, cast.end).m_82400_(3), entity -> enemy(mars, entity))
                                .stream().limit(48).toList())
                            if (GiantCombat.bounds(hit).m_82400_(2).m_82371_(cast.origin, cast.end).isPresent())
                                hit(mars, cast, hit, 6);
                    if (age % 12 == 4) blast(mars, cast.end, 3.5f);
                }
            }
            case 1 -> {
                // The dash runs from age 10 to 33 at 1.45 units per step, and the player's body is
                // moved instead of the mob when there is an owner. hits going above zero stops it,
                // so there is only one landing: when within 1.5 of the target, or forced at age
                // 33.
                if (age >= 10 && age < 34 && cast.hits == 0) {
                    Vec3 velocity = (target instanceof LivingEntity live
                            ? GiantCombat.aim(live, mars.m_20182_().m_82520_(0, 2, 0)) : cast.center)
                            .m_82546_(mars.m_20182_()).m_82541_().m_82490_(1.45);
                    Entity body = fighter instanceof ServerPlayer ? fighter : mars;
                    Vec3 clipped = WindSpace.clip(fighter, body.m_20182_().m_82520_(0, 1, 0),
                            body.m_20182_().m_82520_(0, 1, 0).m_82549_(velocity));
                    // Only move when the path is not blocked
                    if (clipped.m_82557_(body.m_20182_().m_82520_(0, 1, 0).m_82549_(velocity)) < 0.02) {
                        if (body == mars) mars.m_6478_(MoverType.SELF, velocity);
                        else body.m_20256_(velocity);
                        body.f_19864_ = true;
                    }
                    cast.end = body.m_20182_();
                    boolean landed = target instanceof LivingEntity live && GiantCombat.distance(body, live) <= 1.5;
                    if (landed || age == 33) {
                        cast.hits++;
                        if (landed) cast.end = GiantCombat.aim((LivingEntity) target, body.m_20182_().m_82520_(0, 1, 0));
                        body.m_20256_(Vec3.f_82478_);
                        area(mars, cast, cast.end, 8, 55, false);
                        blast(mars, cast.end, 5);
                    }
                }
            }
            case 2 -> {
                // Feathers spawn at ages 12, 15, ..., 36, nine in all. The sideways spread cycles
                // through -0.12, 0 and 0.12 with the feather count, and the vertical offset
                // alternates between 0 and 0.035.
                if (age >= 12 && age <= 36 && (age - 12) % 3 == 0) {
                    double spread = (cast.feathers.size() % 3 - 1) * 0.12;
                    Vec3 direction = cast.aim.m_82520_(spread, cast.feathers.size() % 2 * 0.035, -spread).m_82541_();
                    cast.feathers.add(new Feather(cast.origin, direction));
                }
                // Each feather moves 2.1 units per step. It ends on its first hit, when the clip
                // falls short, or at age 20, and explodes once because struck then causes it to be
                // skipped.
                for (Feather feather : cast.feathers) {
                    if (feather.struck) continue;
                    feather.age++;
                    Vec3 previous = feather.position;
                    Vec3 desired = previous.m_82549_(feather.direction.m_82490_(2.1));
                    feather.position = WindSpace.clip(fighter, previous, desired);
                    for (LivingEntity hit : GiantTargets.nearby(mars.m_9236_(), LivingEntity.class,
                            new AABB(previous, feather.position).m_82400_(2), entity -> enemy(mars, entity))
                            .stream().limit(32).toList())
                        if (GiantCombat.bounds(hit).m_82400_(1).m_82371_(previous, feather.position).isPresent()) {
                            hit(mars, cast, hit, 6);
                            feather.struck = true;
                            break;
                        }
                    if (feather.struck || feather.position.m_82557_(desired) > 0.02 || feather.age >= 20) {
                        feather.struck = true;
                        blast(mars, feather.position, 2.2f);
                    }
                }
            }
            case 3 -> {
                // Nine inward pulls of 5 at ages 20 to 100 and a final push of 15 at age 101 add
                // up to 60, the cap.
                if (age >= 20 && age <= 100 && age % 10 == 0)
                    area(mars, cast, cast.center, 10, 5, true);
                if (age == 101) {
                    area(mars, cast, cast.center, 12, 15, false);
                    blast(mars, cast.center, 6);
                }
            }
            case 4 -> {
                // Pulses come at ages 40, 56, 72, 88 and 104, each with an explosion on a circle
                // of radius 9 at angle age times 0.14. Five pulses of 10 plus the final 35 equal
                // the cap of 85.
                if (age >= 40 && age <= 104 && age % 16 == 8) {
                    area(mars, cast, cast.center, 18, 10, false);
                    double angle = age * 0.14;
                    blast(mars, cast.center.m_82520_(Math.cos(angle) * 9, 0,
                            Math.sin(angle) * 9), 4);
                }
                if (age == 116) {
                    area(mars, cast, cast.center, 18, 35, false);
                    blast(mars, cast.center, 9);
                }
            }
        }
        // Besides the snapshots sent by begin and finish, the client gets one every 4 steps.
        if (age % 4 == 0) sync(mars, cast);
    }

    /**
     * The packet carries the fighter's id, so an owned cast's visuals attach to the player. It
     * goes to everyone tracking the fighter and to the fighter itself. A null cast sends Move -1,
     * Start 0 and no points.
     */
    public static void sync(Mob mars, Cast cast) {
        CompoundTag data = new CompoundTag();
        LivingEntity fighter = owner(mars);
        data.m_128405_("Entity", fighter.m_19879_());
        data.m_128405_("Move", cast == null ? -1 : cast.move);
        data.m_128356_("Start", cast == null ? 0 : cast.start);
        if (cast != null) {
            point(data, "Origin", cast.origin);
            point(data, "End", cast.end);
            point(data, "Center", cast.center);
            ListTag list = new ListTag();
            for (Feather feather : cast.feathers) {
                CompoundTag tag = new CompoundTag();
                point(tag, "At", feather.position);
                point(tag, "Dir", feather.direction);
                tag.m_128379_("Hit", feather.struck);
                list.add(tag);
            }
            data.m_128365_("Feathers", list);
        }
        MarsNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> fighter),
                new MarsNetwork.MarsVisual(data));
    }

    /**
     * Stores the vector as three doubles named prefix plus X, Y and Z.
     */
    private static void point(CompoundTag tag, String prefix, Vec3 value) {
        tag.m_128347_(prefix + "X", value.f_82479_);
        tag.m_128347_(prefix + "Y", value.f_82480_);
        tag.m_128347_(prefix + "Z", value.f_82481_);
    }

    @SubscribeEvent
    public static void living(LivingEvent.LivingTickEvent event) {
        // Runs on the server only.
        if (!(event.getEntity() instanceof Mob mars) || !mars(mars) || mars.m_9236_().f_46443_) return;
        // Restore state left over from a cast that is no longer tracked
        if (!active(mars) && mars.getPersistentData().m_128471_("MarsScripted188")) {
            mars.m_21557_(mars.getPersistentData().m_128471_("MarsWasNoAI188"));
            mars.getPersistentData().m_128473_("MarsScripted188");
            mars.getPersistentData().m_128473_("MarsWasNoAI188");
            MinePieceBridge.clearAction(mars);
            ((ElderForm) mars).elderAnimation("empty");
        }
        // Mobs with a running cast are ticked here and skip choosing a move.
        if (active(mars)) {
            tick(mars);
            return;
        }
        // Only an unowned, living mob with a target and m_21525_ false picks moves by itself.
        if (mars.m_21525_() || owner(mars) != mars || mars.m_5448_() == null || !mars.m_6084_()) return;
        long now = mars.m_9236_().m_46467_();
        if (now < mars.getPersistentData().m_128454_("MarsDecision188") || MinePieceBridge.busy(mars)) return;
        // Decisions happen at most once every 20 units of level time, and none happen while
        // MinePieceBridge reports the mob busy.
        mars.getPersistentData().m_128356_("MarsDecision188", now + 20);
        List<Integer> choices = new ArrayList<>();
        // A move qualifies when its ready time has passed and the target is within its range. Move
        // 4 also needs m_21223_ below half of m_21233_ or a boss target. One qualifying move is
        // chosen uniformly at random.
        for (int move = 0; move < MOVES.length; move++)
            if (now >= mars.getPersistentData().m_128454_("MarsReady188_" + move)
                    && GiantCombat.distance(mars, mars.m_5448_()) <= MOVES[move].range
                    && (move != 4 || mars.m_21223_() < mars.m_21233_() * 0.5f
                    || FenrirSpace.boss(mars.m_5448_()))) choices.add(move);
        if (!choices.isEmpty())
            begin(mars, choices.get(mars.m_217043_().m_188503_(choices.size())), mars.m_5448_());
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof Mob mars && mars(mars)) finish(mars);
    }

    @SubscribeEvent
    public static void server(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase. It covers casts whose mob gets no living tick, and skips
        // mobs that belong to a different server.
        if (event.phase != TickEvent.Phase.END) return;
        for (Mob mars : new ArrayList<>(CASTS.keySet()))
            if (!(mars.m_9236_() instanceof ServerLevel level) || level.m_7654_() != event.getServer())
                continue;
            else if (mars.m_213877_() || !mars.m_6084_()) finish(mars);
            else tick(mars);
    }

    private MarsController() {}
}
