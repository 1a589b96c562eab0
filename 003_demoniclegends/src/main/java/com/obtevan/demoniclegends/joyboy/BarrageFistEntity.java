/*
 * A server-driven fist projectile for a barrage attack. launch stores start and end points and a
 * flight length in ticks, and places the entity at the end point. Each server tick re-aims the end
 * at a locked target and advances age from world time. After travel ticks the fist deals one hit
 * through BajrangStrike or RangeAttackProcedure, then retries BarrageImpact until it reports done.
 * Clients draw the fist along BajrangTrajectory from start toward the entity position, using the
 * start, end, travel and launchTick sent in the spawn data.
 */
package com.obtevan.demoniclegends.joyboy;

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

public final class BarrageFistEntity extends Entity implements GeoEntity, IEntityAdditionalSpawnData {
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	private Vec3 start = new Vec3(0.0, 0.0, 0.0);
	private Vec3 end = new Vec3(0.0, 0.0, 0.0);
	private int age = 0;
	/**
	 * Flight length in ticks. It is kept at least 1 wherever it is set, because visualPosition
	 * divides by it.
	 */
	private int travel = 24;
	private int fist;
	/**
	 * World time at launch; the server recomputes age from it each tick, and clients use it
	 * directly because they never update age.
	 */
	private long launchTick;
	/**
	 * hit makes the strike happen only once; terrainDone stays false until BarrageImpact.impact
	 * returns true.
	 */
	private boolean hit = false;
	private boolean terrainDone = false;
	/**
	 * When null the fist has no locked target and strikes the area at end instead.
	 */
	private UUID targetId;

	public BarrageFistEntity(EntityType<BarrageFistEntity> type, Level level) {
		super(type, level);
		this.m_20242_(true);
		this.m_6210_();
	}

	public void launch(JoyboyEntity joyboy, Vec3 start, Vec3 end, int flightTicks) {
		launch((LivingEntity) joyboy, start, end, flightTicks);
	}

	/**
	 * The entity is placed at end, not start; start serves only as the origin of the drawn path.
	 * Damage, Range and attack are written again at the moment of the hit.
	 */
	public void launch(LivingEntity owner, Vec3 start, Vec3 end, int flightTicks) {
		this.start = start;
		this.end = end;
		this.travel = Math.max(1, flightTicks);
		this.age = 0;
		this.hit = false;
		this.terrainDone = false;
		this.launchTick = this.m_9236_().m_46467_();
		this.m_6034_(end.f_82479_, end.f_82480_, end.f_82481_);
		face();
		CompoundTag data = this.getPersistentData();
		data.m_128359_("OWNER_UUID", owner.m_20149_());
		data.m_128347_("Damage", 64.0D);
		data.m_128347_("Range", 10.0D);
		data.m_128347_("knockback", 1.6D);
		data.m_128347_("projectile_type", 1.0D);
		data.m_128379_("attack", true);
	}

	public void track(LivingEntity target, int fistSide) {
		this.targetId = target.m_20148_();
		this.fist = fistSide;
	}

	/**
	 * Progress is tick divided by travel: with travel 24, a server age of 12 and partial 0, it is
	 * 0.5. Clients use world time minus launchTick plus partial, since the server tick returns
	 * before setting age on the client.
	 */
	public Vec3 visualPosition(float partial) {
		double tick = this.m_9236_().f_46443_ ? this.m_9236_().m_46467_() - this.launchTick + partial : this.age + partial;
		return BajrangTrajectory.position(this.start, this.m_20182_(), tick / this.travel);
	}

	public Vec3 flightDirection(float partial) {
		Vec3 velocity = this.m_20182_().m_82546_(this.visualPosition(partial));
		// If the entity position and the drawn point nearly coincide (m_82556_ at most 1e-9), the
		// direction falls back to position minus start.
		return velocity.m_82556_() > 1.0E-9 ? velocity : this.m_20182_().m_82546_(this.start);
	}

	/**
	 * Yaw is the negative atan2 of x over z, and pitch is the negative angle above horizontal:
	 * direction (0,0,1) gives yaw 0, (1,0,0) gives yaw -90, and straight up gives pitch -90. A
	 * near-zero direction leaves the rotation unchanged.
	 */
	private void face() {
		Vec3 direction = this.flightDirection(0.0F);
		double x = direction.f_82479_, y = direction.f_82480_, z = direction.f_82481_;
		if (direction.m_82556_() < 1.0E-9)
			return;
		this.m_146922_((float) -Math.toDegrees(Math.atan2(x, z)));
		this.m_146926_((float) -Math.toDegrees(Math.atan2(y, Math.hypot(x, z))));
	}

	/**
	 * The write order must match readSpawnData: start, end, travel, then launchTick.
	 */
	@Override
	public void writeSpawnData(FriendlyByteBuf buffer) {
		buffer.writeDouble(this.start.f_82479_);
		buffer.writeDouble(this.start.f_82480_);
		buffer.writeDouble(this.start.f_82481_);
		buffer.writeDouble(this.end.f_82479_);
		buffer.writeDouble(this.end.f_82480_);
		buffer.writeDouble(this.end.f_82481_);
		buffer.writeInt(this.travel);
		buffer.writeLong(this.launchTick);
	}

	@Override
	public void readSpawnData(FriendlyByteBuf buffer) {
		this.start = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
		this.end = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
		this.travel = Math.max(1, buffer.readInt());
		this.launchTick = buffer.readLong();
		// Clients place the fist at end, as the server does; travel is clamped again in case it
		// arrives as zero.
		this.m_6034_(this.end.f_82479_, this.end.f_82480_, this.end.f_82481_);
	}

	@Override
	public EntityDimensions m_6972_(Pose pose) {
		// Width and height are both 34 / 0.75, about 45.33.
		return EntityDimensions.m_20395_(34.0F / 0.75F, 34.0F / 0.75F);
	}

	@Override
	protected void m_8097_() {
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// All remaining logic runs on the server; clients only interpolate through visualPosition.
		if (this.m_9236_().f_46443_) {
			return;
		}
		if (!(this.m_9236_() instanceof ServerLevel level)) {
			return;
		}
		// The owner is looked up from the stored OWNER_UUID string every tick. The fist is
		// discarded once that owner is missing, is not a living entity, fails m_6084_ or fails
		// StandaloneGears.five.
		Entity owner = GetEntityByUUIDProcedure.execute(level, this.getPersistentData().m_128461_("OWNER_UUID"));
		if (!(owner instanceof LivingEntity living) || !owner.m_6084_() || !StandaloneGears.five(living)) {
			this.m_146870_();
			return;
		}
		// Before the hit, a locked target must still resolve, be hostile to the owner and have
		// m_20280_ to the owner of at most 16384 (128 squared); otherwise the fist is discarded.
		// While it is valid, end follows the target each tick, offset by fist side.
		if (!this.hit && this.targetId != null) {
			Entity lockedTarget = level.m_8791_(this.targetId);
			if (!(lockedTarget instanceof LivingEntity lockedLiving) || !KrakenArmsEntity.hostile(living, lockedLiving)
					|| living.m_20280_(lockedLiving) > 16384.0D) {
				this.m_146870_();
				return;
			}
			this.end = BajrangTrajectory.impact(lockedLiving.m_20191_().m_82399_(), lockedLiving.m_20205_(),
					this.fist);
			this.face();
		}
		// Age is world time since launch, clamped between 0 and Integer.MAX_VALUE before the int
		// cast, so a clock that goes backwards or a very long gap cannot give a negative or
		// wrapped age.
		this.age = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, level.m_46467_() - this.launchTick));
		this.m_6034_(this.end.f_82479_, this.end.f_82480_, this.end.f_82481_);
		this.face();
		// Smoke is sent on ages divisible by 4, such as 0, 4 and 8, at the drawn point raised by
		// 1.
		if (this.age % 4 == 0) {
			Vec3 center = visualPosition(0.0F);
			CosmeticParticles.send(level, (ParticleOptions) JoyboyRegistry.PARTICLE_SMOKE.get(), center.f_82479_,
					center.f_82480_ + 1.0, center.f_82481_, 3, 1.6, 1.6, 1.6, 0.03);
		}
		// The strike happens once, on the first tick where age is at least travel. A locked
		// hostile target is hit through BajrangStrike, and a landed hit increments
		// BajrangFistHits160 on the owner. Without a locked target, RangeAttackProcedure runs at
		// end. A locked target that is gone or no longer hostile takes no damage but still gets
		// the impact.
		if (!this.hit && this.age >= this.travel) {
			this.hit = true;
			Entity target = this.targetId == null ? null : level.m_8791_(this.targetId);
			if (target instanceof LivingEntity livingTarget && KrakenArmsEntity.hostile(living, livingTarget)) {
				this.getPersistentData().m_128347_("Damage", 64.0D);
				this.getPersistentData().m_128347_("Range", 10.0D);
				this.getPersistentData().m_128379_("attack", true);
				if (BajrangStrike.hit(this, living, livingTarget)) {
					living.getPersistentData().m_128405_("BajrangFistHits160",
							living.getPersistentData().m_128451_("BajrangFistHits160") + 1);
				}
			} else if (this.targetId == null) {
				RangeAttackProcedure.execute(level, this.end.f_82479_, this.end.f_82480_, this.end.f_82481_, this);
			}
			// For a living target the impact height is its m_20186_ plus 0.25, with x and z taken
			// from end.
			Vec3 impact = target instanceof LivingEntity victim ? new Vec3(this.end.f_82479_, victim.m_20186_() + 0.25, this.end.f_82481_)
					: this.end;
			this.terrainDone = BarrageImpact.impact(level, this, this.end, impact, true);
		}
		// Retries the impact on later ticks until it reports done, recomputing the target height
		// each time.
		if (this.hit && !this.terrainDone) {
			Entity resolved = this.targetId == null ? null : level.m_8791_(this.targetId);
			Vec3 impact = resolved instanceof LivingEntity victim ? new Vec3(this.end.f_82479_, victim.m_20186_() + 0.25, this.end.f_82481_)
					: this.end;
			this.terrainDone = BarrageImpact.impact(level, this, this.end, impact, true);
		}
		// The fist lingers 12 ticks after the strike: with travel 24 it is discarded at age 36.
		if (this.hit && this.age >= this.travel + 12) {
			this.m_146870_();
		}
	}

	/**
	 * launchTick is rebuilt as the current world time minus the saved age, so age resumes where it
	 * stopped: age 10 loaded at world time 1000 gives 990.
	 */
	@Override
	protected void m_7378_(CompoundTag tag) {
		this.start = new Vec3(tag.m_128459_("StartX"), tag.m_128459_("StartY"), tag.m_128459_("StartZ"));
		this.end = new Vec3(tag.m_128459_("EndX"), tag.m_128459_("EndY"), tag.m_128459_("EndZ"));
		this.age = tag.m_128451_("Age");
		this.travel = Math.max(1, tag.m_128451_("Travel"));
		this.hit = tag.m_128471_("Hit");
		this.terrainDone = tag.m_128471_("TerrainDone184");
		this.targetId = tag.m_128403_("LockedTarget159") ? tag.m_128342_("LockedTarget159") : null;
		this.fist = tag.m_128451_("Fist159");
		this.launchTick = this.m_9236_().m_46467_() - this.age;
	}

	/**
	 * Keys must match m_7378_. LockedTarget159 is written only when a target is locked, and
	 * loading treats its absence as no target.
	 */
	@Override
	protected void m_7380_(CompoundTag tag) {
		tag.m_128347_("StartX", this.start.f_82479_);
		tag.m_128347_("StartY", this.start.f_82480_);
		tag.m_128347_("StartZ", this.start.f_82481_);
		tag.m_128347_("EndX", this.end.f_82479_);
		tag.m_128347_("EndY", this.end.f_82480_);
		tag.m_128347_("EndZ", this.end.f_82481_);
		tag.m_128405_("Age", this.age);
		tag.m_128405_("Travel", this.travel);
		tag.m_128379_("Hit", this.hit);
		tag.m_128379_("TerrainDone184", this.terrainDone);
		if (this.targetId != null) {
			tag.m_128362_("LockedTarget159", this.targetId);
		}
		tag.m_128405_("Fist159", this.fist);
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	/**
	 * Loops the barrage_fist animation for as long as the fist exists.
	 */
	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController<>(this, "fist", 0, state -> {
			state.setAnimation(RawAnimation.begin().thenLoop("barrage_fist"));
			return PlayState.CONTINUE;
		}));
	}
}
