/*
 * Runs one live venom effect of an owner on the server, with its kind held as a synced integer: 1
 * and 2 follow the owner as coats, 3 is a three-headed hydra at the owner's back, 4 is a ground
 * pool, 5 is a thrown ball and 6 is the red outline. Static methods spawn instances, record them
 * in a per-level registry that enforces caps and answers owner lookups, and discard them. Each
 * tick follows the owner, drops the effect when its conditions fail, then runs the kind's
 * behaviour. Visual state travels as synced entity data; birth tick, lifetime and velocity are
 * sent once in spawn data.
 */
package com.obtevan.demoniclegends.venom1980;

import com.obtevan.demoniclegends.crewfruit19537.CrewFruitDamage19537;
import com.obtevan.demoniclegends.crewfruit19537.FruitScope19537;
import com.obtevan.demoniclegends.races1960.RaceScale;
import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityCleanup151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Health, damage and pick checks go through AbilityHealth151, and animation through a single
 * GeckoLib controller.
 */
public final class VenomEffect extends Projectile implements GeoEntity, IEntityAdditionalSpawnData, AbilityActor151 {
    /**
     * All are int accessors made by key(); their defaults are set in m_8097_, where OWNER and each
     * target slot start at -1, meaning none.
     */
    private static final EntityDataAccessor<Integer> KIND = key(), OWNER = key(), RADIUS = key(), RED = key(),
        ACTION = key(), START = key(), HITX = key(), HITY = key(), HITZ = key();
    /**
     * One target slot per hydra head, indexed 0 to 2, filled by hydra() and read back through
     * target(index).
     */
    private static final List<EntityDataAccessor<Integer>> TARGET = IntStream.range(0, 3)
        .mapToObj(i -> key()).toList();
    /**
     * Server registry of live instances per level, keyed by identity. spawn adds to it, room and
     * the removal hook prune it, unload drops a level's set and shutdown clears all of it.
     */
    private static final Map<ServerLevel, Set<VenomEffect>> LIVE = new IdentityHashMap<>();
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Bite record for the hydra: a target is bitten by a head only when strike returns true for
     * that head and age.
     */
    private final HydraHits<UUID> lastBite = new HydraHits<>();
    /**
     * Makes the judgment impact fire once per strike; startStrike resets it.
     */
    private boolean strikeHit;
    /**
     * Level clock tick at spawn, the zero point for age(); pool() resets it to restart a pool's
     * lifetime.
     */
    private long born;
    /**
     * Lifetime in ticks from VenomRules.duration; the server tick discards the effect once age
     * reaches it.
     */
    private int life;
    /**
     * Set when the entity is loaded from saved data, so the next server tick discards it.
     */
    private boolean recovered;
    /**
     * Owner UUID used by owned(); only spawn sets it and it is not in the spawn data, so clients
     * never hold it.
     */
    private UUID caster;
    /**
     * Per-tick movement of a kind 5 ball, set in spawn and sent to clients in the spawn data.
     */
    private Vec3 velocity = Vec3.f_82478_;

    private static EntityDataAccessor<Integer> key() {
        return SynchedEntityData.m_135353_(VenomEffect.class, EntityDataSerializers.f_135028_);
    }

    public VenomEffect(EntityType<VenomEffect> type, Level level) {
        super(type, level);
        m_20242_(true);
        f_19794_ = true;
    }

    /**
     * Every synced accessor has to be defined here, including the two health floats declared near
     * the end of the class.
     */
    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(KIND, 4);
        f_19804_.m_135372_(OWNER, -1);
        f_19804_.m_135372_(RADIUS, 170);
        f_19804_.m_135372_(RED, 0);
        for (EntityDataAccessor<Integer> target : TARGET) f_19804_.m_135372_(target, -1);
        for (EntityDataAccessor<Integer> key : List.of(ACTION, START, HITX, HITY, HITZ)) {
            f_19804_.m_135372_(key, 0);
        }
        f_19804_.m_135372_(newera$HP151, -1.0F);
        f_19804_.m_135372_(newera$MAX151, 0.0F);
    }

    /**
     * Zero means no judgment strike is running; startStrike sets the pose variant and the server
     * tick sets it back to 0.
     */
    public int action() {
        return f_19804_.m_135370_(ACTION);
    }

    /**
     * Ticks since START plus the partial-tick fraction; the clock is cast to int to match the
     * synced int START. Start 1000, now 1003, partial 0.5 gives 3.5.
     */
    public double strikeAge(float partial) {
        return (int) m_9236_().m_46467_() - f_19804_.m_135370_(START) + partial;
    }

    // The strike target is synced in sixteenths of a block.
    public Vec3 strikeTarget() {
        return new Vec3(f_19804_.m_135370_(HITX) / 16.0, f_19804_.m_135370_(HITY) / 16.0,
            f_19804_.m_135370_(HITZ) / 16.0);
    }

    /**
     * Server-only. Each coordinate is stored rounded to sixteenths: x 12.34 becomes round(197.44)
     * = 197 and reads back as 12.3125. ACTION is written last, after the timing and target it
     * depends on.
     */
    public void startStrike(int variant, Vec3 target) {
        if (m_9236_().f_46443_) return;
        strikeHit = false;
        f_19804_.m_135381_(START, (int) m_9236_().m_46467_());
        f_19804_.m_135381_(HITX, (int) Math.round(target.f_82479_ * 16.0));
        f_19804_.m_135381_(HITY, (int) Math.round(target.f_82480_ * 16.0));
        f_19804_.m_135381_(HITZ, (int) Math.round(target.f_82481_ * 16.0));
        f_19804_.m_135381_(ACTION, variant);
    }

    /**
     * Returns the owner's first live kind 2 effect, or null when there is none or when called on a
     * client.
     */
    public static VenomEffect judgment(LivingEntity owner) {
        return owned(owner).stream().filter(actor -> actor.kind() == 2).findFirst().orElse(null);
    }

    public int kind() {
        return f_19804_.m_135370_(KIND);
    }

    // The radius is synced in hundredths of a block.
    public double radius() {
        // The default 170 reads as 1.7 blocks.
        return f_19804_.m_135370_(RADIUS) / 100.0;
    }

    public boolean red() {
        return f_19804_.m_135370_(RED) != 0;
    }

    /**
     * Clamped at zero, so a clock behind born gives 0 rather than a negative age.
     */
    public double age(float partial) {
        return Math.max(0F, m_9236_().m_46467_() - born + partial);
    }

    /**
     * Uses the reference set by m_5602_ when present, otherwise looks up the synced OWNER id;
     * anything that is not a LivingEntity gives null.
     */
    public LivingEntity owner() {
        Entity owner = m_19749_();
        if (owner == null) owner = m_9236_().m_6815_(f_19804_.m_135370_(OWNER));
        return owner instanceof LivingEntity living ? living : null;
    }

    /**
     * Null when the slot holds -1, the id is unknown, the entity is not living or it fails
     * m_6084_.
     */
    public LivingEntity target(int index) {
        return m_9236_().m_6815_(f_19804_.m_135370_(TARGET.get(index))) instanceof LivingEntity living && living.m_6084_()
            ? living : null;
    }

    private static Set<VenomEffect> live(ServerLevel level) {
        return LIVE.computeIfAbsent(level, key -> new LinkedHashSet<>());
    }

    /**
     * Skips removed entities and matches on caster. On a client it returns an empty list, so every
     * static query that relies on it finds nothing there.
     */
    private static List<VenomEffect> owned(LivingEntity owner) {
        return owner.m_9236_() instanceof ServerLevel level
            ? live(level).stream().filter(actor -> !actor.m_213877_() && owner.m_20148_().equals(actor.caster)).toList()
            : List.of();
    }

    /**
     * Prunes removed entries before counting, then checks both caps: with 95 live in the level and
     * extra 1, 96 passes, but 96 live fails. The owner's effects plus extra must also stay at 18
     * or under.
     */
    public static boolean room(ServerLevel level, LivingEntity owner, int extra) {
        Set<VenomEffect> live = live(level);
        live.removeIf(Entity::m_213877_);
        return live.size() + extra <= 96 && owned(owner).size() + extra <= 18;
    }

    /**
     * An existing coat counts as allowed even when the caps are full, since no new entity is
     * needed.
     */
    public static boolean canCoat(LivingEntity owner) {
        return owner.m_9236_() instanceof ServerLevel level && (hasCoat(owner) || room(level, owner, 1));
    }

    /**
     * Applies only to players in form 2 and adds at most one kind 6 outline; the tick discards it
     * once the form changes.
     */
    public static void ensureRedOutline(LivingEntity owner) {
        if (!(owner instanceof Player) || VenomController.form(owner) != 2) return;
        if (owned(owner).stream().noneMatch(actor -> actor.kind() == 6)) {
            spawn(owner, 6, owner.m_20182_(), null, 1.0);
        }
    }

    public static boolean hasCoat(LivingEntity owner) {
        return owned(owner).stream().anyMatch(actor -> actor.kind() == 1 || actor.kind() == 2);
    }

    /**
     * Removes kinds 1, 2 and 6, so the red outline goes with the coat.
     */
    public static void removeCoat(LivingEntity owner) {
        owned(owner).stream().filter(actor -> actor.kind() == 1 || actor.kind() == 2 || actor.kind() == 6)
            .forEach(VenomEffect::m_146870_);
    }

    /**
     * Fails when called off the server, when the caps are full, when the entity cannot be created
     * or when the level refuses it. Size is clamped to 0.4..8 and stored in hundredths: 2.8
     * becomes 280, and 10 becomes 800. Kind 3 ignores where and spawns at attachment(owner).
     */
    public static boolean spawn(LivingEntity owner, int variant, Vec3 where, LivingEntity target, double size) {
        if (!(owner.m_9236_() instanceof ServerLevel level) || !room(level, owner, 1)) return false;
        VenomEffect actor = VenomContent.ACTOR.get().m_20615_(level);
        if (actor == null) return false;
        actor.m_5602_(owner);
        actor.caster = owner.m_20148_();
        actor.f_19804_.m_135381_(OWNER, owner.m_19879_());
        actor.f_19804_.m_135381_(KIND, variant);
        actor.f_19804_.m_135381_(RADIUS, (int) (Math.max(0.4, Math.min(8.0, size)) * 100.0));
        actor.f_19804_.m_135381_(RED, VenomController.form(owner) == 2 ? 1 : 0);
        actor.born = level.m_46467_();
        actor.life = VenomRules.duration(variant);
        actor.m_146884_(variant == 3 ? attachment(owner) : where);
        actor.getPersistentData().m_128362_("OWNER_UUID", owner.m_20148_());
        if (target != null) actor.f_19804_.m_135381_(TARGET.get(0), target.m_19879_());
        // A ball flies at 1.2 blocks per tick, aimed at a point on the target up to 1.3 above its
        // feet (height 1.8 gives 0.99) or along the owner's look vector if there is no target.
        if (variant == 5) {
            actor.velocity = (target == null ? owner.m_20154_()
                : target.m_20182_().m_82520_(0, Math.min(1.3, target.m_20206_() * 0.55), 0).m_82546_(where)).m_82541_().m_82490_(1.2);
            actor.m_20256_(actor.velocity);
        }
        // The scope stays open while the level adds the actor and is closed by try-with-resources
        // even on the failure return. A refused actor is discarded and never enters the registry.
        try (FruitScope19537.Scope ignored = CrewFruitDamage19537.open(owner, true)) {
            if (!level.m_7967_(actor)) {
                actor.m_146870_();
                return false;
            }
        }
        live(level).add(actor);
        return true;
    }

    /**
     * Casts from 2 above to 10 below pos and returns on a miss, so no pool appears over a drop
     * deeper than that. A pool lies 0.025 above the hit point.
     */
    public static void pool(LivingEntity owner, Vec3 pos, double radius) {
        if (!(owner.m_9236_() instanceof ServerLevel level) || !level.m_46805_(BlockPos.m_274446_(pos))) return;
        BlockHitResult hit = level.m_45547_(new ClipContext(pos.m_82520_(0, 2, 0), pos.m_82520_(0, -10, 0),
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
        if (hit.m_6662_() == HitResult.Type.MISS) return;
        Vec3 ground = hit.m_82450_().m_82520_(0, 0.025, 0);
        List<VenomEffect> pools = owned(owner).stream().filter(actor -> actor.kind() == 4).toList();
        // An owned pool less than 1.5 blocks away (2.25 squared) and within 0.8 vertically is
        // refreshed rather than duplicated: its lifetime restarts and its radius can grow but
        // never shrinks.
        for (VenomEffect actor : pools) {
            if (actor.m_20182_().m_82557_(ground) < 2.25 && Math.abs(actor.m_20186_() - ground.f_82480_) < 0.8) {
                actor.born = level.m_46467_();
                actor.f_19804_.m_135381_(RADIUS, Math.max(actor.f_19804_.m_135370_(RADIUS), (int) (radius * 100.0)));
                return;
            }
        }
        // At 12 or more owned pools the oldest by born is discarded before a new one is spawned;
        // the spawn still has to pass room().
        if (pools.size() >= 12) pools.stream().min(Comparator.comparingLong(actor -> actor.born))
            .ifPresent(Entity::m_146870_);
        spawn(owner, 4, ground, null, radius);
    }

    public static void cancel(LivingEntity owner) {
        owned(owner).forEach(Entity::m_146870_);
    }

    /**
     * The set is taken out of the map first, so the removal hook finds nothing to edit; iteration
     * runs over a copy.
     */
    public static void unload(ServerLevel level) {
        Set<VenomEffect> live = LIVE.remove(level);
        if (live != null) new ArrayList<>(live).forEach(Entity::m_146870_);
    }

    /**
     * Forgets every registry without discarding any entity.
     */
    public static void shutdown() {
        LIVE.clear();
    }

    /**
     * Keeps the registry in step with entities removed for any reason.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (m_9236_() instanceof ServerLevel level) {
            Set<VenomEffect> live = LIVE.get(level);
            if (live != null) live.remove(this);
        }
        super.m_142687_(reason);
    }

    /**
     * Health ticking can stop the tick before anything else. Following the owner also runs on
     * clients; all later checks and actions are server-only.
     */
    @Override
    public void m_8119_() {
        if (!AbilityHealth151.tick(this)) return;
        super.m_8119_();
        LivingEntity owner = owner();
        if (owner != null && (kind() == 1 || kind() == 2 || kind() == 3 || kind() == 6)) {
            m_146884_(kind() == 3 ? attachment(owner) : owner.m_20182_());
        }
        if (!(m_9236_() instanceof ServerLevel)) return;
        // A single failed condition discards the effect. Coats must match the owner's current
        // form, and the outline requires form 2.
        if (recovered || owner == null || !owner.m_6084_()
                || !VenomController.fruit(owner) || age(0) >= life
                || ((kind() == 1 || kind() == 2) && VenomController.form(owner) != kind())
                || (kind() == 6 && VenomController.form(owner) != 2)
                || VenomController.blocked(owner)) { m_146870_(); return; }
        // The colour flag of the hydra and the ball follows the owner's form throughout their
        // lives.
        if (kind() == 3 || kind() == 5) f_19804_.m_135381_(RED, VenomController.form(owner) == 2 ? 1 : 0);
        // Impact fires once, when the strike age reaches the pose's impact tick; ACTION returns to
        // 0 after the pose duration.
        if (kind() == 2 && action() > 0) {
            if (!strikeHit && strikeAge(0) >= JudgmentPose1983.impact(action())) {
                strikeHit = true;
                VenomJudgment1983.impact(owner, this);
            }
            if (strikeAge(0) >= JudgmentPose1983.duration(action())) f_19804_.m_135381_(ACTION, 0);
        }
        // Hydras and balls act every tick; other kinds except 6 poison on contact every 10 ticks.
        if (kind() == 3) hydra(owner);
        else if (kind() == 5) ball(owner);
        else if (kind() != 6 && f_19797_ % 10 == 0) contact(owner);
    }

    /**
     * Results are sorted by squared distance to the owner, not to this entity, and capped at the
     * nearest 24.
     */
    private List<LivingEntity> nearby(LivingEntity owner, AABB box) {
        return m_9236_().m_6443_(LivingEntity.class, box, target -> VenomController.enemy(owner, target))
            .stream().sorted(Comparator.comparingDouble(owner::m_20280_)).limit(24).toList();
    }

    /**
     * Retargeting runs every 8 ticks. Candidates are enemies within 44 of the owner's box for
     * which VenomKinematics.goal finds a path.
     */
    private void hydra(LivingEntity owner) {
        if (f_19797_ % 8 == 0) {
            List<LivingEntity> legal = nearby(owner, owner.m_20191_().m_82400_(44)).stream()
                .filter(target -> VenomKinematics.goal(m_20182_(), target.m_20182_(), Math.toRadians(owner.f_20883_)) != null)
                .toList();
            // The current focus is kept only while it is still an enemy, within 44 blocks (1936
            // squared) and reachable.
            LivingEntity focus = target(0);
            if (focus == null || !VenomController.enemy(owner, focus) || owner.m_20280_(focus) > 1936
                || VenomKinematics.goal(m_20182_(), focus.m_20182_(), Math.toRadians(owner.f_20883_)) == null) {
                focus = legal.isEmpty() ? null : legal.get(0);
            }
            List<LivingEntity> order = new ArrayList<>();
            if (focus != null) order.add(focus);
            for (LivingEntity target : legal) if (target != focus) order.add(target);
            // Slots are filled cyclically from the focus-first order: targets A and B give A, B,
            // A, and no targets give -1 in every slot.
            for (int index = 0; index < 3; index++) f_19804_.m_135381_(TARGET.get(index),
                order.isEmpty() ? -1 : order.get(index % order.size()).m_19879_());
        }
        // Each head bites only during its striking windows from VenomRules. Damage is 30 in red
        // form and 24 otherwise; poison follows only a landed hit, while a 2.8 pool is placed
        // under every bitten target.
        for (int index = 0; index < 3; index++) {
            if (!VenomRules.striking(age(0), index)) continue;
            Vec3 mouth = head(index, 0);
            for (LivingEntity target : nearby(owner, new AABB(mouth, mouth).m_82400_(5.5))) {
                if (!lastBite.strike(target.m_20148_(), index, age(0))) continue;
                if (VenomController.hit(owner, target, red() ? 30F : 24F)) {
                    VenomController.poison(owner, target, 200);
                }
                pool(owner, target.m_20182_(), 2.8);
            }
        }
    }

    /**
     * Pools use their synced radius and a box 0.65 high, kind 2 uses 3 blocks and 7 high, and
     * others 2.2 high. Every box starts 0.2 below the entity.
     */
    private void contact(LivingEntity owner) {
        if (kind() == 1) return;
        double radius = kind() == 2 ? 3.0 : kind() == 1 ? 1.1 : radius();
        for (LivingEntity target : nearby(owner, new AABB(m_20185_() - radius, m_20186_() - 0.2, m_20189_() - radius,
            m_20185_() + radius, m_20186_() + (kind() == 4 ? 0.65 : kind() == 2 ? 7 : 2.2), m_20189_() + radius))) {
            VenomController.poison(owner, target, 100);
        }
    }

    /**
     * The ball is discarded if any chunk column crossed by this step is not loaded: a step from x
     * 15.5 to 16.7 checks chunk columns 0 and 1.
     */
    private void ball(LivingEntity owner) {
        Vec3 from = m_20182_(), to = from.m_82549_(velocity);
        for (int x = (int) Math.floor(Math.min(from.f_82479_, to.f_82479_)) >> 4; x <= (int) Math.floor(Math.max(from.f_82479_, to.f_82479_)) >> 4; x++) {
            for (int z = (int) Math.floor(Math.min(from.f_82481_, to.f_82481_)) >> 4; z <= (int) Math.floor(Math.max(from.f_82481_, to.f_82481_)) >> 4; z++) {
                if (!m_9236_().m_46805_(new BlockPos(x * 16, (int) from.f_82480_, z * 16))) { m_146870_(); return; }
            }
        }
        BlockHitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // A block hit shortens the step to the hit point and sets off the explosion.
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        boolean boom = hit.m_6662_() != HitResult.Type.MISS;
        // An enemy whose box, grown by 0.6, meets the path segment also triggers the explosion.
        for (LivingEntity target : nearby(owner, new AABB(from, to).m_82400_(1))) {
            if (target.m_20191_().m_82400_(0.6).m_82371_(from, to).isPresent()) { boom = true; break; }
        }
        m_146884_(to);
        // With no hit, the ball explodes at age 58; until then it keeps its motion and puffs mist
        // every 4 ticks.
        if (boom || age(0) >= 58) explode(owner);
        else { m_20256_(velocity); if (f_19797_ % 4 == 0) mist(2); }
    }

    /**
     * Enemies within 5 of the ball's box are handled by the loop. Its key is kept in each target's
     * persistent data, per owner and shared by all that owner's balls, and stores the next tick a
     * hit is allowed, so damage lands at most once per 10 ticks. Poison and a pool are applied
     * every time.
     */
    private void explode(LivingEntity owner) {
        for (LivingEntity target : nearby(owner, m_20191_().m_82400_(5))) {
            String key = "VenomBallHit1980_" + owner.m_20149_();
            long now = m_9236_().m_46467_();
            if (now >= target.getPersistentData().m_128454_(key)) {
                target.getPersistentData().m_128356_(key, now + 10);
                VenomController.hit(owner, target, red() ? 38F : 30F);
            }
            VenomController.poison(owner, target, 140);
            pool(owner, target.m_20182_(), 3.2);
        }
        // After the loop comes a larger pool at the ball, then mist, then the explosion sound if
        // it is registered, and finally the ball is discarded.
        pool(owner, m_20182_(), 3.8);
        mist(18);
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(
            new ResourceLocation("minecraft", "entity.generic.explode"));
        if (sound != null) m_9236_().m_5594_(null, m_20183_(), sound, SoundSource.HOSTILE, 0.9F, 1.25F);
        m_146870_();
    }

    /**
     * The second burst uses a third of amount but at least 2 particles: amount 9 gives 3, and
     * amount 3 gives 2.
     */
    public static void burst(LivingEntity owner, Vec3 where, int amount) {
        if (!(owner.m_9236_() instanceof ServerLevel level)) return;
        level.m_8767_(new DustParticleOptions(new Vector3f(0.73F, 0.18F, 0.38F), 2.7F),
            where.f_82479_, where.f_82480_ + 0.3, where.f_82481_, amount, 2.5, 0.7, 2.5, 0.04);
        if (ForgeRegistries.PARTICLE_TYPES.getValue(
                new ResourceLocation("minecraft", "poof"))
                instanceof SimpleParticleType poof) {
            level.m_8767_(poof, where.f_82479_, where.f_82480_ + 0.6, where.f_82481_, Math.max(2, amount / 3),
                1.2, 0.7, 1.2, 0.02);
        }
    }

    private void mist(int amount) {
        if (m_9236_() instanceof ServerLevel level) level.m_8767_(
            new DustParticleOptions(new Vector3f(0.53F, 0.12F, 0.77F), 1.5F),
            m_20185_(), m_20186_() + 0.3, m_20189_(), amount, 0.7, 0.35, 0.7, 0.03);
    }

    /**
     * Returns a point at the larger of 1.15 and 0.7 of owner height (1.8 gives 1.26), moved 0.18
     * back along the forward vector of the f_20883_ yaw.
     */
    public static Vec3 attachment(LivingEntity owner) {
        double yaw = Math.toRadians(owner.f_20883_);
        return owner.m_20182_().m_82520_(0, Math.max(1.15, owner.m_20206_() * 0.7), 0)
            .m_82546_(VenomKinematics.forward(yaw).m_82490_(0.18));
    }

    /**
     * Aims at most 2 above the target's feet, at 0.6 of its height.
     */
    private Vec3 aim(int index) {
        LivingEntity target = target(index);
        return target == null ? null : target.m_20182_().m_82520_(0, Math.min(2, target.m_20206_() * 0.6), 0);
    }

    public Vec3 headDirection(int index) { return headDirection(index, 0); }
    /**
     * Falls back to yaw 0 when there is no owner.
     */
    public Vec3 headDirection(int index, float partial) {
        LivingEntity owner = owner();
        return VenomKinematics.headDirection(m_20182_(), aim(index), index, age(partial),
            owner == null ? 0 : Math.toRadians(owner.f_20883_));
    }

    /**
     * Computes the aim point the same way aim() does.
     */
    public Vec3 head(int index, float partial) {
        LivingEntity owner = owner();
        LivingEntity target = target(index);
        Vec3 aim = target == null ? null : target.m_20182_().m_82520_(0, Math.min(2, target.m_20206_() * 0.6), 0);
        return VenomKinematics.head(m_20182_(), aim, index, age(partial),
            owner == null ? 0 : Math.toRadians(owner.f_20883_));
    }

    public Vec3 stem(double progress) {
        return VenomKinematics.stem(m_20182_(), progress, owner() == null ? 0 : Math.toRadians(owner().f_20883_));
    }

    /**
     * Places the neck using both this head's position and its direction.
     */
    public Vec3 neck(int index, double progress, float partial) {
        return VenomKinematics.neck(m_20182_(), head(index, partial), headDirection(index, partial),
            index, progress, owner() == null ? 0 : Math.toRadians(owner().f_20883_));
    }

    /**
     * Reach depends on the kind. For kind 6 it grows with RaceScale but has floors: factor 2 gives
     * reach max(3, 5) = 5 and height max(4, 4.4) = 4.4.
     */
    public AABB visualBounds() {
        double scale = kind() == 6 && owner() != null ? RaceScale.factor(owner()) : 1.0;
        double reach = kind() == 6 ? Math.max(3, 2.5 * scale) : kind() == 3 ? 65 : kind() == 2 ? 9 : kind() == 4 ? radius() + 1 : 3;
        return new AABB(m_20185_() - reach, m_20186_() - 0.2, m_20189_() - reach, m_20185_() + reach,
            m_20186_() + (kind() == 6 ? Math.max(4, 2.2 * scale) : kind() == 3 ? 70 : kind() == 2 ? 14 : 4), m_20189_() + reach);
    }

    @Override
    public boolean m_6783_(double distance) {
        // The threshold 25,600 is 160 squared.
        return distance < 25_600;
    }

    /**
     * Marks the entity recovered, so a reloaded effect is discarded on its next server tick.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        recovered = true;
        AbilityHealth151.load(this, tag);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        AbilityHealth151.save(this, tag);
    }

    /**
     * Uses the Forge spawn packet so writeSpawnData and readSpawnData run.
     */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Write order must match readSpawnData: long, int, then three doubles.
     */
    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        buffer.writeLong(born);
        buffer.writeInt(life);
        buffer.writeDouble(velocity.f_82479_);
        buffer.writeDouble(velocity.f_82480_);
        buffer.writeDouble(velocity.f_82481_);
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buffer) {
        born = buffer.readLong();
        life = buffer.readInt();
        velocity = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    /**
     * Holds a single looping idle animation with no transitions.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "venom", 0,
            state -> state.setAndContinue(RawAnimation.begin().thenLoop("venom_idle"))));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Float accessors for the ability health; m_8097_ gives them defaults of -1 and 0.
     */
    private static final EntityDataAccessor<Float> newera$HP151 = SynchedEntityData
            .m_135353_(VenomEffect.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> newera$MAX151 = SynchedEntityData
            .m_135353_(VenomEffect.class, EntityDataSerializers.f_135029_);

    @Override
    public float newera$hp151() {
        return f_19804_.m_135370_(newera$HP151);
    }

    @Override
    public float newera$max151() {
        return f_19804_.m_135370_(newera$MAX151);
    }

    /**
     * Writes current and maximum health together.
     */
    @Override
    public void newera$set151(float hp, float max) {
        f_19804_.m_135381_(newera$HP151, hp);
        f_19804_.m_135381_(newera$MAX151, max);
    }

    @Override
    public Entity newera$owner151() {
        return owner();
    }

    @Override
    public int newera$variant151() {
        return kind();
    }

    @Override
    public void newera$break151() {
        AbilityCleanup151.destroy(this);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return AbilityHealth151.hurt(this, source, amount);
    }

    @Override
    public boolean m_6087_() {
        return AbilityHealth151.pickable(this);
    }
}
