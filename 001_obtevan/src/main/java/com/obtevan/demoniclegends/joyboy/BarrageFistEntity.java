/*
 * Entity for one Joyboy fist. launch records its start, end, travel length and launch tick, and
 * track locks a target and a fist index. Each server tick it discards itself unless its owner is a
 * live Joyboy that passes the StandaloneGears check, re-aims at the locked target, and takes its
 * age from elapsed world time. When travel ends it strikes once, then retries the terrain impact
 * until that reports done. The entity itself sits at the end point, and only the drawn position
 * moves. Spawn data and saved NBT carry the flight fields, while health and removal go to the
 * AbilityHealth151 and AbilityCleanup151 helpers.
 */
package com.obtevan.demoniclegends.joyboy;

import com.obtevan.demoniclegends.gear5.BarrageImpact;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;
import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityCleanup151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;

import java.util.UUID;

import net.mcreator.minepiece.procedures.GetEntityByUUIDProcedure;
import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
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

/** Giant Bajrang fist that flies from its start point onto a locked target and strikes on arrival. */
public final class BarrageFistEntity extends Entity implements GeoEntity, IEntityAdditionalSpawnData, AbilityActor151 {
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * start is only where the fist is drawn from; end is where the entity actually sits and
	 * strikes.
	 */
	private Vec3 start = new Vec3(0, 0, 0), end = new Vec3(0, 0, 0);
	private int age = 0;
	/**
	 * Flight length in ticks; every place that sets it clamps it to at least 1, so dividing by
	 * travel never divides by zero.
	 */
	private int travel = BajrangTrajectory.TRAVEL;
	/**
	 * Index passed to BajrangTrajectory.impact, so each fist keeps its own scatter offset around
	 * the target.
	 */
	private int fist;
	/**
	 * World game time at launch; both the server age and the client's drawn position count from
	 * it.
	 */
	private long launchTick;
	/**
	 * Set once the strike has been attempted, so damage is dealt at most once per fist.
	 */
	private boolean hit = false;
	/**
	 * Stays false until BarrageImpact.impact reports the terrain impact done, which may take
	 * several ticks.
	 */
	private boolean terrainDone = false;
	private UUID targetId;
	/**
	 * Synced health and max health, registered with defaults -1 and 0 below.
	 */
	private static final EntityDataAccessor<Float> newera$HP151 = SynchedEntityData.m_135353_(BarrageFistEntity.class,
			EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> newera$MAX151 = SynchedEntityData.m_135353_(BarrageFistEntity.class,
			EntityDataSerializers.f_135029_);

	public BarrageFistEntity(EntityType<BarrageFistEntity> type, Level level) {
		super(type, level);
		m_20242_(true);
		m_6210_();
	}

	public void launch(JoyboyEntity joyboy, Vec3 position, Vec3 trajectoryTarget, int ticks) {
		launch((LivingEntity) joyboy, position, trajectoryTarget, ticks);
	}

	/**
	 * Any owner that is not a JoyboyEntity discards the fist at once. The entity is placed at end
	 * straight away. The attack keys are stored in persistent data so that procedures handed this
	 * entity, such as the range attack in the tick, can read them.
	 */
	public void launch(LivingEntity owner, Vec3 position, Vec3 trajectoryTarget, int ticks) {
		if (!(owner instanceof JoyboyEntity)) {
			m_146870_();
			return;
		}
		start = position;
		end = trajectoryTarget;
		travel = Math.max(1, ticks);
		age = 0;
		hit = false;
		terrainDone = false;
		launchTick = m_9236_().m_46467_();
		m_6034_(end.f_82479_, end.f_82480_, end.f_82481_);
		face();
		CompoundTag data = getPersistentData();
		data.m_128359_("OWNER_UUID", owner.m_20149_());
		data.m_128347_("Damage", 50);
		data.m_128347_("Range", 10);
		data.m_128347_("knockback", 1.6);
		data.m_128347_("projectile_type", 1);
		data.m_128379_("attack", true);
	}

	/**
	 * Without this call targetId stays null, so the tick never re-aims and the arrival falls back
	 * to a range attack at end.
	 */
	public void track(LivingEntity target, int ordinal) {
		targetId = target.m_20148_();
		fist = ordinal;
	}

	/** Host-time and smoothed-client visual position for packet, render, and trail. */
	public Vec3 visualPosition(float partial) {
		// On the client, time comes from world time since launchTick, because age only advances on
		// the server. With travel 24, 12 ticks after launch and partial 0.5, the fist is drawn at
		// 12.5/24 ≈ 0.52 of the eased path toward the entity's current position.
		double time = m_9236_().f_46443_ ? (m_9236_().m_46467_() - launchTick + partial) : age + partial;
		return BajrangTrajectory.position(start, m_20182_(), time / travel);
	}

	public Vec3 flightDirection(float partial) {
		// Points from the drawn position to the entity; once these meet (squared length at most
		// 1e-9) it falls back to the full start-to-entity vector, so the heading is kept on
		// arrival.
		Vec3 delta = m_20182_().m_82546_(visualPosition(partial));
		return delta.m_82556_() > 1.0e-9 ? delta : m_20182_().m_82546_(start);
	}

	private void face() {
		Vec3 d = flightDirection(0);
		double x = d.f_82479_, y = d.f_82480_, z = d.f_82481_;
		if (d.m_82556_() < 1.0e-9)
			return;
		// Yaw from atan2(x, z) and pitch from the vertical part against the horizontal distance,
		// both negated.
		m_146922_((float) -Math.toDegrees(Math.atan2(x, z)));
		m_146926_((float) -Math.toDegrees(Math.atan2(y, Math.hypot(x, z))));
	}

	@Override
	public void writeSpawnData(FriendlyByteBuf b) {
		b.writeDouble(start.f_82479_);
		b.writeDouble(start.f_82480_);
		b.writeDouble(start.f_82481_);
		b.writeDouble(end.f_82479_);
		b.writeDouble(end.f_82480_);
		b.writeDouble(end.f_82481_);
		b.writeInt(travel);
		b.writeLong(launchTick);
	}

	@Override
	public void readSpawnData(FriendlyByteBuf b) {
		start = new Vec3(b.readDouble(), b.readDouble(), b.readDouble());
		end = new Vec3(b.readDouble(), b.readDouble(), b.readDouble());
		travel = Math.max(1, b.readInt());
		launchTick = b.readLong();
		// The client places the entity at end, as the server does, so only the drawn position
		// moves.
		m_6034_(end.f_82479_, end.f_82480_, end.f_82481_);
	}

	@Override
	public EntityDimensions m_6972_(Pose pose) {
		// Hitbox is 45.333332 on both axes, the float form of BajrangTrajectory.WIDTH.
		return EntityDimensions.m_20395_(45.333332F, 45.333332F);
	}

	@Override
	protected void m_8097_() {
		m_20088_().m_135372_(newera$HP151, -1f);
		m_20088_().m_135372_(newera$MAX151, 0f);
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public void m_8119_() {
		// AbilityHealth151.tick decides whether this tick runs at all; when it returns false even
		// the base entity tick is skipped.
		if (!AbilityHealth151.tick(this))
			return;
		super.m_8119_();
		if (m_9236_().f_46443_)
			return;
		if (m_9236_() instanceof ServerLevel level) {
			Entity ownerEntity = GetEntityByUUIDProcedure.execute(level, getPersistentData().m_128461_("OWNER_UUID"));
			// The owner is looked up by its stored UUID string each tick; a missing or dead owner,
			// or one failing the StandaloneGears check, ends the fist.
			if (!(ownerEntity instanceof JoyboyEntity joyboy) || !ownerEntity.m_6084_() || !StandaloneGears.five(joyboy)) {
				m_146870_();
				return;
			}
			if (!hit && targetId != null) {
				// The lock breaks, and the fist is discarded, when the target is gone, no longer
				// hostile to the owner, or beyond the 16_384 distance limit from the owner.
				if (!(level.m_8791_(targetId) instanceof LivingEntity target) || !KrakenArmsEntity.hostile(joyboy, target) || joyboy.m_20280_(target) > 16_384) {
					m_146870_();
					return;
				}
				// Re-aims every tick until the hit, so the fist follows a moving target.
				end = BajrangTrajectory.impact(target.m_20191_().m_82399_(), target.m_20205_(), fist);
				face();
			}
			// Age comes from elapsed world time rather than a counter, clamped to
			// 0..Integer.MAX_VALUE so the int cast cannot wrap.
			age = (int) Math.max(0, Math.min(Integer.MAX_VALUE, level.m_46467_() - launchTick));
			m_6034_(end.f_82479_, end.f_82480_, end.f_82481_);
			face();
			// Every fourth tick sends smoke at the drawn position, raised by one block.
			if (age % 4 == 0) {
				Vec3 position = visualPosition(0);
				CosmeticParticles.send(level, JoyboyRegistry.PARTICLE_SMOKE.get(), position.f_82479_, position.f_82480_ + 1, position.f_82481_, 3, 1.6,
						1.6, 1.6, 0.03);
			}
			// The strike happens on the first tick where age reaches travel; with travel 24 that
			// is age 24.
			if (!hit && age >= travel) {
				hit = true;
				Entity victim = targetId == null ? null : level.m_8791_(targetId);
				// A locked target that has vanished or is no longer hostile takes no damage; only
				// a fist with no lock falls back to RangeAttackProcedure at end.
				if (victim instanceof LivingEntity target && KrakenArmsEntity.hostile(joyboy, target)) {
					getPersistentData().m_128347_("Damage", 50);
					getPersistentData().m_128347_("Range", 10);
					getPersistentData().m_128379_("attack", true);
					// Only a hit that BajrangStrike reports as landed raises the owner's
					// BajrangFistHits160 counter.
					if (BajrangStrike.hit(this, joyboy, target))
						joyboy.getPersistentData().m_128405_("BajrangFistHits160",
								joyboy.getPersistentData().m_128451_("BajrangFistHits160") + 1);
				} else if (targetId == null)
					RangeAttackProcedure.execute(level, end.f_82479_, end.f_82480_, end.f_82481_, this);
				// For a living victim the block reference is at the target's Y plus 0.25, under
				// the end point, rather than at end itself.
				Vec3 blockReference = victim instanceof LivingEntity target ? new Vec3(end.f_82479_, target.m_20186_() + 0.25, end.f_82481_) : end;
				terrainDone = BarrageImpact.impact(level, this, end, blockReference, true);
			}
			// An unfinished terrain impact is retried on each later tick until it returns true or
			// the fist is removed.
			if (hit && !terrainDone) {
				Entity victim = targetId == null ? null : level.m_8791_(targetId);
				Vec3 blockReference = victim instanceof LivingEntity target ? new Vec3(end.f_82479_, target.m_20186_() + 0.25, end.f_82481_) : end;
				terrainDone = BarrageImpact.impact(level, this, end, blockReference, true);
			}
			// Lingers CONTACT_HOLD ticks after arrival; with travel 24 the fist is removed at age
			// 26.
			if (hit && age >= travel + BajrangTrajectory.CONTACT_HOLD)
				m_146870_();
		}
	}

	@Override
	protected void m_7378_(CompoundTag t) {
		start = new Vec3(t.m_128459_("StartX"), t.m_128459_("StartY"), t.m_128459_("StartZ"));
		end = new Vec3(t.m_128459_("EndX"), t.m_128459_("EndY"), t.m_128459_("EndZ"));
		age = t.m_128451_("Age");
		travel = Math.max(1, t.m_128451_("Travel"));
		hit = t.m_128471_("Hit");
		terrainDone = t.m_128471_("TerrainDone184");
		// A missing lock key leaves targetId null, which turns the strike into a range attack.
		targetId = t.m_128403_("LockedTarget159") ? t.m_128342_("LockedTarget159") : null;
		fist = t.m_128451_("Fist159");
		// launchTick is not saved; rebuilding it from the current world time minus the saved age
		// keeps age continuous after a load.
		launchTick = m_9236_().m_46467_() - age;
		AbilityHealth151.load(this, t);
	}

	@Override
	protected void m_7380_(CompoundTag t) {
		t.m_128347_("StartX", start.f_82479_);
		t.m_128347_("StartY", start.f_82480_);
		t.m_128347_("StartZ", start.f_82481_);
		t.m_128347_("EndX", end.f_82479_);
		t.m_128347_("EndY", end.f_82480_);
		t.m_128347_("EndZ", end.f_82481_);
		t.m_128405_("Age", age);
		t.m_128405_("Travel", travel);
		t.m_128379_("Hit", hit);
		t.m_128379_("TerrainDone184", terrainDone);
		if (targetId != null)
			t.m_128362_("LockedTarget159", targetId);
		t.m_128405_("Fist159", fist);
		AbilityHealth151.save(this, t);
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// A single looping animation with no transition ticks.
		controllers.add(new AnimationController<>(this, "fist", 0, state -> {
			state.setAnimation(RawAnimation.begin().thenLoop("barrage_fist"));
			return PlayState.CONTINUE;
		}));
	}

	@Override
	public float newera$hp151() {
		return m_20088_().m_135370_(newera$HP151);
	}

	@Override
	public float newera$max151() {
		return m_20088_().m_135370_(newera$MAX151);
	}

	@Override
	public void newera$set151(float health, float max) {
		// Health lives in synced entity data, so both sides read the same numbers through the
		// AbilityActor151 accessors.
		m_20088_().m_135381_(newera$HP151, health);
		m_20088_().m_135381_(newera$MAX151, max);
	}

	@Override
	public Entity newera$owner151() {
		return AbilityHealth151.fallbackOwner(this);
	}

	@Override
	public int newera$variant151() {
		return 0;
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
