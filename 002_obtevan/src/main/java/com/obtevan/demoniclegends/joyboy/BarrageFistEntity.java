/*
 * Drives one falling fist as an entity that always sits at its landing point, while the descent is
 * drawn from a start point above it. launch fills start, end, travel and the launch game time. It
 * must run before spawning, because writeSpawnData sends exactly those values to the client; track
 * may follow to lock onto a target. Each server tick checks the owner, follows any tracked target
 * and advances age. When age reaches travel, the fist deals its damage once, and the entity is
 * removed two ticks later. visualPosition feeds BajrangTrajectory.position either the server age
 * or the client's elapsed game time, so both sides trace the same curve.
 */
package com.obtevan.demoniclegends.joyboy;

import com.obtevan.demoniclegends.gear5.BarrageHitScope;
import com.obtevan.demoniclegends.gear5.BarrageImpact;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;
import com.obtevan.demoniclegends.performance.CosmeticParticles;

import java.util.UUID;

import net.mcreator.minepiece.procedures.GetEntityByUUIDProcedure;
import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/** One Joyboy Bajrang barrage fist descending onto its landing point; movement and damage are
 *  handled on the server, the client only draws the descent. */
public final class BarrageFistEntity extends Entity implements GeoEntity, IEntityAdditionalSpawnData {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Top of the descent. Together with end, travel and launchTick it is all the flight state a
     * client receives.
     */
    private Vec3 start = new Vec3(0.0D, 0.0D, 0.0D);
    private Vec3 end = new Vec3(0.0D, 0.0D, 0.0D);
    /**
     * Server tick count since launch. It is saved but not sent in spawn data, which is why the
     * client works from launchTick instead.
     */
    private int age = 0;
    private int travel = BajrangTrajectory.TRAVEL;
    /**
     * Index passed to BajrangTrajectory.impact, which ignores it. It is saved under Fist159.
     */
    private int fist;
    private long launchTick;
    /**
     * Set when the impact fires, so damage is dealt at most once, even after a save and reload.
     */
    private boolean hit = false;
    // The target this fist follows down; null for an untracked fist.
    private UUID targetId;

    public BarrageFistEntity(EntityType<BarrageFistEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.m_6210_();
    }

    /**
     * Overload that only widens the owner type to LivingEntity.
     */
    public void launch(JoyboyEntity owner, Vec3 start, Vec3 end, int travel) { this.launch((LivingEntity)owner, start, end, travel); }

    public void launch(LivingEntity owner, Vec3 start, Vec3 end, int travel) {
        this.start = start;
        this.end = end;
        // travel is clamped to at least 1 because visualPosition divides by it.
        this.travel = Math.max(1, travel);
        this.age = 0;
        this.hit = false;
        // The client-side descent is counted from this tick.
        this.launchTick = this.m_9236_().m_46467_();
        // The entity itself is placed on the landing point; only the drawn fist moves.
        this.m_6034_(end.f_82479_, end.f_82480_, end.f_82481_);
        this.face();

        // The owner's UUID stored here is read back on every tick to find the owner. Damage, Range
        // and attack are written again just before a tracked hit.
        CompoundTag data = this.getPersistentData();
        data.m_128359_("OWNER_UUID", owner.m_20149_());
        data.m_128347_("Damage", 64.0D);
        data.m_128347_("Range", 10.0D);
        data.m_128347_("knockback", 1.6D);
        data.m_128347_("projectile_type", 1.0D);
        data.m_128379_("attack", true);
    }

    /** Locks this fist onto a target; fist is the index passed on to the impact point. */
    public void track(LivingEntity target, int fist) {
        this.targetId = target.m_20148_();
        this.fist = fist;
    }

    /**
     * The client uses world time minus launchTick because age is never synced. For example, with
     * travel 18, nine ticks in, and partialTick 0.5, t is about 0.528: 47% of the drop height is
     * left, but about 98% of the horizontal offset is still left.
     */
    public Vec3 visualPosition(float partialTick) {
        double age = this.m_9236_().f_46443_
                ? (this.m_9236_().m_46467_() - this.launchTick) + partialTick
                : (double) this.age + partialTick;
        return BajrangTrajectory.position(this.start, this.m_20182_(), age / this.travel);
    }

    /**
     * Points from the drawn fist to the landing point. Once they meet at t of 1, it falls back to
     * the straight start-to-end vector.
     */
    public Vec3 flightDirection(float partialTick) {
        Vec3 between = this.m_20182_().m_82546_(this.visualPosition(partialTick));
        return between.m_82556_() > 1.0E-9D ? between : this.m_20182_().m_82546_(this.start);
    }

    /**
     * Yaw comes from the horizontal direction and pitch from the rise over the horizontal length.
     * A zero direction leaves the rotation unchanged.
     */
    private void face() {
        Vec3 direction = this.flightDirection(0.0F);
        double horizontal = Math.hypot(direction.f_82479_, direction.f_82481_);
        if (direction.m_82556_() < 1.0E-9D) return;
        this.m_146922_((float)(-Math.toDegrees(Math.atan2(direction.f_82479_, direction.f_82481_))));
        this.m_146926_((float)(-Math.toDegrees(Math.atan2(direction.f_82480_, horizontal))));
    }

    /**
     * The write order here must match readSpawnData exactly. targetId, age and hit are not sent.
     */
    @Override public void writeSpawnData(FriendlyByteBuf buffer) {
        buffer.writeDouble(this.start.f_82479_); buffer.writeDouble(this.start.f_82480_); buffer.writeDouble(this.start.f_82481_);
        buffer.writeDouble(this.end.f_82479_); buffer.writeDouble(this.end.f_82480_); buffer.writeDouble(this.end.f_82481_);
        buffer.writeInt(this.travel);
        buffer.writeLong(this.launchTick);
    }

    @Override public void readSpawnData(FriendlyByteBuf buffer) {
        this.start = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        this.end = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        this.travel = Math.max(1, buffer.readInt());
        this.launchTick = buffer.readLong();
        // Puts the client copy on the landing point, as launch does on the server.
        this.m_6034_(this.end.f_82479_, this.end.f_82480_, this.end.f_82481_);
    }

    /**
     * Uses a 68 by 68 box taken from BajrangTrajectory.WIDTH, whatever the pose.
     */
    @Override public EntityDimensions m_6972_(Pose pose) { return EntityDimensions.m_20395_((float)BajrangTrajectory.WIDTH, (float)BajrangTrajectory.WIDTH); }
    @Override protected void m_8097_() {}
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client only draws the descent, so everything below runs on the server.
        if (this.m_9236_().f_46443_) return;
        if (!(this.m_9236_() instanceof ServerLevel level)) return;

        Entity owner = GetEntityByUUIDProcedure.execute(level, this.getPersistentData().m_128461_("OWNER_UUID"));
        // The fist is removed as soon as its owner is missing, not a living entity, dead, or fails
        // StandaloneGears.five.
        if (!(owner instanceof LivingEntity living) || !living.m_6084_() || !StandaloneGears.five(living)) { this.m_146870_(); return; }

        // While in flight, keep the landing point on the tracked target's centre; the fist is
        // dropped if the target is gone, no longer hostile or too far from the owner.
        if (!this.hit && this.targetId != null) {
            Entity alive = level.m_8791_(this.targetId);
            if (!(alive instanceof LivingEntity target) || !KrakenArmsEntity.hostile(living, target)
                    || living.m_20280_(target) > 16384.0D) {
                this.m_146870_();
                return;
            }
            this.end = BajrangTrajectory.impact(target.m_20191_().m_82399_(), target.m_20205_(), this.fist);
            this.face();
        }
        this.age++;
        this.m_6034_(this.end.f_82479_, this.end.f_82480_, this.end.f_82481_);
        this.face();
        // Smoke is sent one block above the drawn fist every fourth tick. With travel 18, that
        // gives puffs at ages 4, 8, 12, 16 and 20.
        if (this.age % 4 == 0) {
            Vec3 head = this.visualPosition(0.0F);
            CosmeticParticles.send(level, (ParticleOptions) JoyboyRegistry.PARTICLE_SMOKE.get(), head.f_82479_, head.f_82480_ + 1.0D, head.f_82481_, 3, 1.6D, 1.6D, 1.6D, 0.03D);
        }

        // Fires on the first tick where age reaches travel, then never again because hit is now
        // true.
        if (!this.hit && this.age >= this.travel) {
            this.hit = true;
            Entity target = this.targetId == null ? null : level.m_8791_(this.targetId);
            // A tracked hit counts only if the target still exists and is still hostile to the
            // owner at the moment of impact. Each such hit adds one to the owner's
            // BajrangFistHits160 counter.
            if (target instanceof LivingEntity impacted && KrakenArmsEntity.hostile(living, impacted)) {
                this.getPersistentData().m_128347_("Damage", 64.0D);
                this.getPersistentData().m_128347_("Range", 10.0D);
                this.getPersistentData().m_128379_("attack", true);
                BarrageHitScope.run(impacted, 1.0D, () -> RangeAttackProcedure.execute(level, this.end.f_82479_, this.end.f_82480_, this.end.f_82481_, this));
                living.getPersistentData().m_128405_("BajrangFistHits160", living.getPersistentData().m_128451_("BajrangFistHits160") + 1);
            } else if (this.targetId == null) {
                // An untracked fist deals area damage at its landing point; a tracked fist that
                // lost its target deals none.
                RangeAttackProcedure.execute(level, this.end.f_82479_, this.end.f_82480_, this.end.f_82481_, this);
            }
            // Impact burst at the landing point.
            BarrageImpact.impact(level, this, this.end, true);
        }
        // The entity lingers two ticks after impact. For example, with travel 18 it is removed at
        // age 20.
        if (this.hit && this.age >= this.travel + 2) this.m_146870_();
    }

    @Override protected void m_7378_(CompoundTag tag) {
        this.start = new Vec3(tag.m_128459_("StartX"), tag.m_128459_("StartY"), tag.m_128459_("StartZ"));
        this.end = new Vec3(tag.m_128459_("EndX"), tag.m_128459_("EndY"), tag.m_128459_("EndZ"));
        // Missing keys read as zero. Travel is then clamped to 1, so a tag without it makes an
        // unlanded fist strike on the next tick.
        this.age = tag.m_128451_("Age"); this.travel = Math.max(1, tag.m_128451_("Travel")); this.hit = tag.m_128471_("Hit");
        // A tag without LockedTarget159 restores an untracked fist, which deals area damage on
        // landing.
        this.targetId = tag.m_128403_("LockedTarget159") ? tag.m_128342_("LockedTarget159") : null;
        this.fist = tag.m_128451_("Fist159");
        // launchTick is not saved; rebuild it from the saved age so the descent stays aligned.
        this.launchTick = this.m_9236_().m_46467_() - this.age;
    }

    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128347_("StartX", this.start.f_82479_); tag.m_128347_("StartY", this.start.f_82480_); tag.m_128347_("StartZ", this.start.f_82481_);
        tag.m_128347_("EndX", this.end.f_82479_); tag.m_128347_("EndY", this.end.f_82480_); tag.m_128347_("EndZ", this.end.f_82481_);
        tag.m_128405_("Age", this.age); tag.m_128405_("Travel", this.travel); tag.m_128379_("Hit", this.hit);
        // The target is written only when present, matching the presence check on load.
        if (this.targetId != null) tag.m_128362_("LockedTarget159", this.targetId);
        tag.m_128405_("Fist159", this.fist);
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        // A single controller loops barrage_fist for the whole life of the entity.
        registrar.add(new AnimationController<>(this, "fist", 0, state -> {
            state.setAnimation(RawAnimation.begin().thenLoop("barrage_fist"));
            return PlayState.CONTINUE;
        }));
    }
}
