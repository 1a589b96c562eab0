/*
 * A projectile beam that stores its velocity in synced entity data and keeps its per-beam settings
 * (damage, lifetime, terrain flag, rain group) and the UUIDs it has hit. shoot aims from ZazaRig's
 * left-palm point, and shootFrom clamps settings, spawns the entity and reports it to
 * ZazaBudget19536. On each server tick, after AbilityHealth151 allows it, the beam hands its state
 * to ZazaBudget19536.beam and increments its age. Its state round-trips through NBT, and health,
 * damage and picking are delegated to AbilityHealth151.
 */
package com.obtevan.demoniclegends.nightmares;

import com.obtevan.demoniclegends.abyss19536.ZazaBudget19536;
import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityCleanup151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class ZazaWaterBeam extends Projectile implements AbilityActor151 {
    /**
     * AGE counts server ticks. X, Y and Z hold the velocity vector that delta() rebuilds, with
     * defaults of 0 and (0,0,1) set in m_8097_.
     */
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(ZazaWaterBeam.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> X = SynchedEntityData.m_135353_(ZazaWaterBeam.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> Y = SynchedEntityData.m_135353_(ZazaWaterBeam.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> Z = SynchedEntityData.m_135353_(ZazaWaterBeam.class, EntityDataSerializers.f_135029_);
    /**
     * UUIDs already struck. The set is handed to ZazaBudget19536.beam, checked by canHit, and kept
     * across save and load.
     */
    private final Set<UUID> hit = new HashSet<>();
    /**
     * These defaults match what shoot passes and what loading falls back to when a key is missing.
     */
    private float damage = 24.0F;
    private int maxAge = 40;
    private boolean terrain = true;
    private UUID rainGroup;
    /**
     * A synced pair holding health and maximum for AbilityActor151. Health starts at -1 and the
     * maximum at 0 until newera$set151 writes them.
     */
    private static final EntityDataAccessor<Float> newera$HP151 = SynchedEntityData.m_135353_(ZazaWaterBeam.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> newera$MAX151 = SynchedEntityData.m_135353_(ZazaWaterBeam.class, EntityDataSerializers.f_135029_);

    public ZazaWaterBeam(EntityType<? extends ZazaWaterBeam> type, Level level) {
        super(type, level);
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(AGE, 0);
        this.f_19804_.m_135372_(X, 0.0F);
        this.f_19804_.m_135372_(Y, 0.0F);
        this.f_19804_.m_135372_(Z, 1.0F);
        this.m_20088_().m_135372_(newera$HP151, -1.0F);
        this.m_20088_().m_135372_(newera$MAX151, 0.0F);
    }

    public int age() {
        return this.f_19804_.m_135370_(AGE);
    }

    public Vec3 delta() {
        return new Vec3(this.f_19804_.m_135370_(X), this.f_19804_.m_135370_(Y), this.f_19804_.m_135370_(Z));
    }

    public static ZazaWaterBeam shoot(NightmareEntity entity, LivingEntity target) {
        // Samples the water_beam animation at tick 18 to get the hand position the beam leaves
        // from.
        Vec3 origin = ZazaRig.palm(entity, "water_beam", 18, "upper_left_hand");
        // With no target, the focus is 120 units along the shooter's m_20154_ vector. Otherwise it
        // is the point m_82399_ gives for the target's m_20191_ box.
        Vec3 focus = target == null ? origin.m_82549_(entity.m_20154_().m_82490_(120.0)) : target.m_20191_().m_82399_();
        return shootFrom(entity, origin, focus, 24.0F, 40, true, null);
    }

    public static ZazaWaterBeam shootFrom(NightmareEntity entity, Vec3 origin, Vec3 focus, float damage, int lifetime, boolean terrain, UUID rainGroup) {
        // Both failure paths call register(null) before returning null, so callers must handle a
        // null beam.
        if (!ZazaBudget19536.room(entity)) {
            ZazaBudget19536.register(null);
            return null;
        }
        ServerLevel level = (ServerLevel) entity.m_9236_();
        ZazaWaterBeam beam = NightmareRegistry.WATER_BEAM.get().m_20615_(level);
        if (beam == null) {
            ZazaBudget19536.register(null);
            return null;
        }
        beam.m_5602_(entity);
        Vec3 direction = focus.m_82546_(origin);
        // Direction is kept, but its length is clamped to between 1 and 170: a focus 300 away
        // gives speed 170, and one 0.5 away gives 1. A near-zero offset falls back to the
        // shooter's m_20154_ vector times 80.
        Vec3 velocity = direction.m_82556_() < 1.0E-4 ? entity.m_20154_().m_82490_(80.0)
                : direction.m_82541_().m_82490_(Math.min(170.0, Math.max(1.0, direction.m_82553_())));
        // Damage is clamped to 0–24 and lifetime to 8–40, so a lifetime of 100 becomes 40 and 3
        // becomes 8.
        beam.damage = Math.max(0.0F, Math.min(24.0F, damage));
        beam.maxAge = Math.max(8, Math.min(40, lifetime));
        beam.terrain = terrain;
        beam.rainGroup = rainGroup;
        beam.m_146884_(origin);
        beam.f_19804_.m_135381_(X, (float) velocity.f_82479_);
        beam.f_19804_.m_135381_(Y, (float) velocity.f_82480_);
        beam.f_19804_.m_135381_(Z, (float) velocity.f_82481_);
        // The beam is added to the level before being registered with the budget.
        level.m_7967_(beam);
        ZazaBudget19536.register(beam);
        return beam;
    }

    @Override
    public void m_8119_() {
        // When AbilityHealth151.tick returns false, the whole tick is skipped, including the
        // superclass tick.
        if (!AbilityHealth151.tick(this)) return;
        super.m_8119_();
        // On the client, only the superclass tick runs. The beam effect and the age increment
        // happen on the server.
        if (this.m_9236_().f_46443_) return;
        ZazaBudget19536.beam(this, this.hit, this.damage, this.maxAge, this.terrain, this.rainGroup);
        this.f_19804_.m_135381_(AGE, this.age() + 1);
    }

    @Override
    protected void m_7380_(CompoundTag data) {
        super.m_7380_(data);
        data.m_128350_("Damage", this.damage);
        data.m_128405_("Lifetime", this.maxAge);
        data.m_128379_("Terrain", this.terrain);
        if (this.rainGroup != null) {
            data.m_128362_("RainGroup", this.rainGroup);
        }
        // Velocity is saved as three floats, and the hit set as a list of UUID strings.
        data.m_128405_("Age", this.age());
        data.m_128350_("X", (float) this.delta().f_82479_);
        data.m_128350_("Y", (float) this.delta().f_82480_);
        data.m_128350_("Z", (float) this.delta().f_82481_);
        ListTag hitIds = new ListTag();
        for (UUID id : this.hit) {
            hitIds.add(StringTag.m_129297_(id.toString()));
        }
        data.m_128365_("Hit", hitIds);
        AbilityHealth151.save(this, data);
    }

    @Override
    protected void m_7378_(CompoundTag data) {
        super.m_7378_(data);
        // Missing keys fall back to the defaults: Terrain is true when absent and Lifetime is
        // clamped back into 8–40.
        this.damage = data.m_128441_("Damage") ? data.m_128457_("Damage") : 24.0F;
        this.maxAge = data.m_128441_("Lifetime") ? Math.max(8, Math.min(40, data.m_128451_("Lifetime"))) : 40;
        this.terrain = !data.m_128441_("Terrain") || data.m_128471_("Terrain");
        this.rainGroup = data.m_128403_("RainGroup") ? data.m_128342_("RainGroup") : null;
        this.f_19804_.m_135381_(AGE, data.m_128451_("Age"));
        this.f_19804_.m_135381_(X, data.m_128457_("X"));
        this.f_19804_.m_135381_(Y, data.m_128457_("Y"));
        this.f_19804_.m_135381_(Z, data.m_128457_("Z"));
        // Tag type 8 is the string tag. Malformed UUID strings are skipped, and parsed ones are
        // added to whatever the set already holds.
        for (Tag id : data.m_128437_("Hit", 8)) {
            try {
                this.hit.add(UUID.fromString(id.m_7916_()));
            } catch (IllegalArgumentException ignored) {
            }
        }
        AbilityHealth151.load(this, data);
    }

    @Override
    public AABB m_6921_() {
        // The render box spans the current position to that position plus the velocity, with a 7.0
        // margin.
        return new AABB(this.m_20182_(), this.m_20182_().m_82549_(this.delta())).m_82400_(7.0);
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is compared against 1024 squared, so the threshold is 1024 blocks.
        return distance < 1024.0 * 1024.0;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * A target qualifies only if m_6084_ is true, the shooter's m_7307_ check is false, and its
     * UUID is not yet in hit.
     */
    private boolean canHit(NightmareEntity entity, LivingEntity target) {
        return target.m_6084_() && !entity.m_7307_(target) && !this.hit.contains(target.m_20148_());
    }

    @Override
    public float newera$hp151() {
        return this.m_20088_().m_135370_(newera$HP151);
    }

    @Override
    public float newera$max151() {
        return this.m_20088_().m_135370_(newera$MAX151);
    }

    /**
     * Writes both synced values together so readers see a matching pair.
     */
    @Override
    public void newera$set151(float health, float max) {
        this.m_20088_().m_135381_(newera$HP151, health);
        this.m_20088_().m_135381_(newera$MAX151, max);
    }

    @Override
    public Entity newera$owner151() {
        return this.m_19749_();
    }

    @Override
    public int newera$variant151() {
        // This beam always reports variant 0.
        return 0;
    }

    @Override
    public void newera$break151() {
        AbilityCleanup151.destroy(this);
    }

    /**
     * Incoming damage goes to AbilityHealth151 instead of the superclass, and its result is
     * returned.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return AbilityHealth151.hurt(this, source, amount);
    }

    @Override
    public boolean m_6087_() {
        return AbilityHealth151.pickable(this);
    }
}
