/*
 * Short-lived, gravity-free, no-physics entity that stays on its owner and drives eight striking
 * arms. launch binds the owner on the server. Each server tick then checks that the owner is
 * alive, in gear five, running the gatling (players also need PRESS_Z) and that KrakenPolicy keeps
 * the age active; otherwise the entity is discarded. While running, it follows the owner, syncs
 * the clock every four ticks and refreshes a shared aim point and locked target. It hits the lock
 * with each arm whose strike falls on the current age. Clients combine the synced clock and aim
 * with KrakenArmShape to place the arm tips, and AbilityHealth151 gates ticking, damage and
 * picking.
 */
package com.obtevan.demoniclegends.kraken;

import com.obtevan.demoniclegends.DemonConversion;
import com.obtevan.demoniclegends.combat19538.CombatAim19538;
import com.obtevan.demoniclegends.gear5.BarrageImpact;
import com.obtevan.demoniclegends.gear5.DawnGatlingStrike;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.update19867.FormState127;
import com.obtevan.demoniclegends.update19878.NikaArms150;
import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityCleanup151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;

import java.util.UUID;

import net.mcreator.minepiece.procedures.LogicAttackProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public final class KrakenArmsEntity extends Entity implements AbilityActor151 {
    /**
     * The owner's numeric entity id, for clients that cannot resolve the UUID; it is -1 until
     * launch.
     */
    private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.m_135353_(KrakenArmsEntity.class, EntityDataSerializers.f_135028_);
    // Arm animation age, synced to clients.
    private static final EntityDataAccessor<Integer> CLOCK = SynchedEntityData.m_135353_(KrakenArmsEntity.class, EntityDataSerializers.f_135028_);
    /**
     * A single aim point shared by every arm.
     */
    private static final EntityDataAccessor<Vector3f> AIM = SynchedEntityData.m_135353_(KrakenArmsEntity.class, EntityDataSerializers.f_268676_);
    /**
     * HP and MAX carry the ability's health so clients can read it through the newera getters.
     */
    private static final EntityDataAccessor<Float> HP = SynchedEntityData.m_135353_(KrakenArmsEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> MAX = SynchedEntityData.m_135353_(KrakenArmsEntity.class, EntityDataSerializers.f_135029_);
    /**
     * The server-side owner identity, written to and read from save data.
     */
    private UUID ownerId;
    /**
     * The current lock, which stays across ticks until lockedTarget stops accepting it.
     */
    private UUID targetId;
    /**
     * The server-side tick counter that drives KrakenPolicy; clients only see it through CLOCK.
     */
    private int age;
    /**
     * -1 never matches a synced clock, so the first renderClock call always records a start time.
     */
    private int clientClock = -1;
    private long clientClockAt;

    public KrakenArmsEntity(EntityType<KrakenArmsEntity> type, Level level) {
        super(type, level);
        // No gravity and physics off, so it moves only when its position is set to the owner's.
        m_20242_(true);
        this.f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(OWNER, -1);
        this.f_19804_.m_135372_(CLOCK, 0);
        this.f_19804_.m_135372_(AIM, new Vector3f());
        this.f_19804_.m_135372_(HP, -1.0f);
        this.f_19804_.m_135372_(MAX, 0.0f);
    }

    /**
     * Runs on the server before the first tick; without it, owner() finds nothing and the tick
     * discards the entity.
     */
    public void launch(LivingEntity owner) {
        ownerId = owner.m_20148_();
        f_19804_.m_135381_(OWNER, owner.m_19879_());
        m_146884_(owner.m_20182_());
        getPersistentData().m_128359_("OWNER_UUID", owner.m_20149_());
        getPersistentData().m_128347_("projectile_type", 1.0);
        getPersistentData().m_128379_("attack", true);
        // Gives clients an aim point before the first tick syncs one.
        updateAim(owner);
    }

    public LivingEntity owner() {
        // The server resolves the UUID, which survives saving; clients use the synced id. The
        // result is null if nothing is found or the entity is not living.
        Object value = m_9236_() instanceof ServerLevel level && ownerId != null ? level.m_8791_(ownerId) : m_9236_().m_6815_(f_19804_.m_135370_(OWNER));
        return value instanceof LivingEntity living ? living : null;
    }

    public int clock() { return f_19804_.m_135370_(CLOCK); }

    /*
     * The synced age advances every four ticks; the client interpolates from
     * the game time at which it last saw the value change.
     */
    public double renderClock(float partialTick) {
        int syncedClock = clock();
        long now = m_9236_().m_46467_();
        if (clientClock != syncedClock) {
            clientClock = syncedClock;
            clientClockAt = now;
        }
        // For example, if synced 40 is first seen at time 1000, then at 1002 with partial 0.5 this
        // returns 42.5. The catch-up is capped at 5 ticks and the total at 160.
        return Math.min(160.0f, syncedClock + Math.max(0L, Math.min(5L, now - clientClockAt)) + partialTick);
    }

    public Vec3 end(int index) {
        // Every index gets this same point.
        Vector3f aim = f_19804_.m_135370_(AIM);
        return new Vec3(aim.x, aim.y, aim.z);
    }

    public Vec3 tip(LivingEntity owner, int index, float partialTick) {
        // Arm size follows the owner's width relative to 0.6 and never drops below 1; for example,
        // a width of 1.2 gives 2.
        return KrakenArmShape.tip(socket(owner, index), end(index), renderClock(partialTick), index,
                Math.max(1.0f, owner.m_20205_() / 0.6f));
    }

    public static Vec3 socket(LivingEntity owner, int index) {
        // The nika form supplies its own socket layout.
        if (FormState127.nika(owner)) return NikaArms150.socket(owner, index);
        Vec3 look = owner.m_20154_();
        Vec3 right = new Vec3(look.f_82481_, 0.0, -look.f_82479_).m_82541_();
        if (right.m_82556_() < 0.01) right = new Vec3(1.0, 0.0, 0.0);
        // Spread the sockets over a small sphere around the body using golden-angle steps.
        double turn = index * 2.399963;
        // Heights step from 0.875 at index 0 down to -0.875 at index 7, and the ring narrows
        // toward the ends. For example, index 0 sits 0.242 from the axis and 0.4375 above 70% of
        // the owner's height.
        double sphere = 1.0 - 2.0 * (index + 0.5) / 8.0;
        double ring = 0.5 * Math.sqrt(1.0 - sphere * sphere);
        return owner.m_20182_().m_82520_(Math.cos(turn) * ring, owner.m_20206_() * 0.7 + 0.5 * sphere, Math.sin(turn) * ring);
    }

    public static boolean hostile(LivingEntity owner, LivingEntity candidate) {
        // While the owner's form is locked, the form alone decides hostility.
        if (FormState127.locked(owner)) return FormState127.targetDecision(owner, candidate, false);
        // Rejects the owner, dead entities, armor stands, creative or spectator players and
        // allies, then lets LogicAttackProcedure decide.
        return candidate != owner && candidate.m_6084_() && !(candidate instanceof ArmorStand)
                && !(candidate instanceof Player player && (player.m_7500_() || player.m_5833_()))
                && !owner.m_7307_(candidate) && !DemonConversion.allied(owner, candidate)
                && LogicAttackProcedure.execute(owner.m_9236_(), owner, candidate);
    }

    public LivingEntity lockedTarget() {
        // Client copies never have a lock.
        if (!(m_9236_() instanceof ServerLevel level) || targetId == null) return null;
        Entity entity = level.m_8791_(targetId);
        LivingEntity owner = owner();
        // The lock is re-checked on every call; 2304 is 48 squared, so a target more than 48
        // blocks from the owner is dropped.
        return owner != null && entity instanceof LivingEntity living && hostile(owner, living) && owner.m_20280_(living) <= 2304.0
                ? living : null;
    }

    private void updateAim(LivingEntity owner) {
        LivingEntity candidate = null;
        Vec3 fallback;
        if (owner instanceof ServerPlayer player) {
            // Players aim with their cursor, up to 48 blocks away.
            CombatAim19538.Aim aim = CombatAim19538.cursor(player, 48.0, 12.0);
            candidate = aim.target();
            fallback = aim.point();
        } else {
            if (owner instanceof Mob mob) candidate = mob.m_5448_();
            // Mobs aim at their own target, or else at a point 32 blocks along their look from the
            // eyes.
            fallback = owner.m_146892_().m_82549_(owner.m_20154_().m_82490_(32.0));
        }
        // A candidate replaces the lock only if it passes the same checks. A missing or rejected
        // candidate leaves the old lock to be re-checked below.
        if (candidate != null && hostile(owner, candidate) && owner.m_20280_(candidate) <= 2304.0) targetId = candidate.m_20148_();
        LivingEntity locked = lockedTarget();
        // While locked, the aim is the target's center; otherwise the stale id is cleared.
        if (locked != null) fallback = locked.m_20191_().m_82399_();
        else targetId = null;
        Vec3 aimVector = fallback.m_82546_(owner.m_146892_());
        // Without a lock, far points are pulled in along the same direction; for example, one 100
        // blocks away ends up 48 away.
        if (locked == null && aimVector.m_82556_() > 2304.0) fallback = owner.m_146892_().m_82549_(aimVector.m_82541_().m_82490_(48.0));
        f_19804_.m_135381_(AIM, new Vector3f((float) fallback.f_82479_, (float) fallback.f_82480_, (float) fallback.f_82481_));
    }

    @Override
    public void m_8119_() {
        // When the health helper returns false, the whole tick is skipped, including the base
        // entity tick.
        if (!AbilityHealth151.tick(this)) return;
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel level)) return;
        LivingEntity owner = owner();
        if (owner == null || !owner.m_6084_() || !StandaloneGears.five(owner) || !KrakenGatling.running(owner)
                || (owner instanceof Player && !owner.getPersistentData().m_128471_("PRESS_Z")) || !KrakenPolicy.active(age)) {
            m_146870_();
            return;
        }
        m_146884_(owner.m_20182_());
        f_19804_.m_135381_(OWNER, owner.m_19879_());
        // The clock is synced only every four ticks; clients interpolate in renderClock.
        if (age % 4 == 0) f_19804_.m_135381_(CLOCK, age);
        // Aim is refreshed before reading the lock, so a target locked this tick is struck this
        // tick.
        updateAim(owner);
        LivingEntity locked = lockedTarget();
        for (int arm = 0; arm < 8; arm++) {
            // Every arm striking at this age hits the same target's center; nothing is struck
            // without a lock.
            if (!KrakenPolicy.strikes(age, arm) || locked == null) continue;
            Vec3 target = locked.m_20191_().m_82399_();
            DawnGatlingStrike.hit(owner, locked, target, age);
            BarrageImpact.impact(level, this, target, false);
        }
        // Incremented last, so the first tick runs at age 0 and syncs CLOCK as 0.
        age++;
    }

    @Override
    protected void m_7378_(CompoundTag tag) { age = tag.m_128451_("Age");
        ownerId = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        targetId = tag.m_128403_("LockedTarget165") ? tag.m_128342_("LockedTarget165") : null;
        AbilityHealth151.load(this, tag); }

    @Override
    protected void m_7380_(CompoundTag tag) { tag.m_128405_("Age", age);
        if (ownerId != null) tag.m_128362_("Owner", ownerId);
        if (targetId != null) tag.m_128362_("LockedTarget165", targetId);
        AbilityHealth151.save(this, tag); }

    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
    /**
     * 16384 is 128 squared, so the arms render within 128 blocks.
     */
    @Override public boolean m_6783_(double distance) { return distance < 16384.0; }

    public float newera$hp151() {
        return f_19804_.m_135370_(HP);
    }

    public float newera$max151() {
        return f_19804_.m_135370_(MAX);
    }

    public void newera$set151(float hp, float max) {
        f_19804_.m_135381_(HP, hp);
        f_19804_.m_135381_(MAX, max);
    }

    public Entity newera$owner151() {
        return owner();
    }

    public int newera$variant151() {
        return 0;
    }

    public void newera$break151() {
        AbilityCleanup151.destroy(this);
    }

    @Override public boolean m_6469_(DamageSource source, float amount) {
        // All damage goes through the ability health helper, which decides whether the hit counts.
        return AbilityHealth151.hurt(this, source, amount);
    }

    @Override public boolean m_6087_() {
        return AbilityHealth151.pickable(this);
    }
}
