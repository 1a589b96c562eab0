/*
 * Runs a short-lived cast entity whose server tick advances a synced age, keeps aiming at a stored
 * target and fires up to three shells from alternating muzzles, then removes itself once age
 * reaches LIFETIME. The caster and target are held as UUIDs and resolved again on every tick. The
 * entity removes itself once the caster no longer resolves to a living IMUKO LegendEntity. The
 * synced age, yaw, pitch, facing and caster id feed the pose curves used by gunOrigin,
 * localToWorld and muzzle. The server calls muzzle(0) to place each shell. initialize must run
 * before the first tick, or the null caster UUID removes the entity at once.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.performance.CosmeticParticles;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Pentagram Shotgun cast. The server tracks the aim, fires the shells and
 * plays the effects; the synced data lets the client place the gun model.
 */
public final class ShotgunPentagram extends Entity {
	/**
	 * Measured in ticks: tick removes the entity at age 120, loading clamps age to 0..120, and
	 * emergence fades out between ages 86 and 102.
	 */
	public static final int LIFETIME = 120;
	public static final int PORTAL_LIFETIME = 64;
	/**
	 * Applied to local offsets before rotation, so model-space distances shrink to 55% in world
	 * space.
	 */
	public static final float GUN_SCALE = 0.55F;
	/** Portal center in the caster's facing-aligned space (right, up, forward). */
	public static final Vec3 PORTAL_CENTER = new Vec3(-0.34D, 1.16D, -0.60D);
	/** Grip point in the gun model's local space. */
	public static final Vec3 GUN_GRIP = new Vec3(0.0D, -0.60D, 0.48D);

	/**
	 * Holds the caster's numeric entity id, -1 until initialize, so the client can find the caster
	 * without the UUID.
	 */
	private static final EntityDataAccessor<Integer> CASTER =
			SynchedEntityData.m_135353_(ShotgunPentagram.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Float> FACING =
			SynchedEntityData.m_135353_(ShotgunPentagram.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Integer> AGE =
			SynchedEntityData.m_135353_(ShotgunPentagram.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Float> YAW =
			SynchedEntityData.m_135353_(ShotgunPentagram.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> PITCH =
			SynchedEntityData.m_135353_(ShotgunPentagram.class, EntityDataSerializers.f_135029_);

	/**
	 * Caster and target UUIDs are not synced; only the server and saved data see them.
	 */
	private UUID caster;
	private UUID target;
	/**
	 * Counts fire slots used, not shells spawned; a slot skipped for a bad target still increments
	 * it.
	 */
	private int shots;

	public ShotgunPentagram(EntityType<? extends ShotgunPentagram> type, Level level) {
		super(type, level);
		m_20242_(true);
		this.f_19794_ = true;
	}

	@Override
	protected void m_8097_() {
		f_19804_.m_135372_(AGE, 0);
		f_19804_.m_135372_(CASTER, -1);
		f_19804_.m_135372_(FACING, 0.0F);
		f_19804_.m_135372_(YAW, 0.0F);
		f_19804_.m_135372_(PITCH, 0.0F);
	}

	public int age() { return f_19804_.m_135370_(AGE); }
	public float gunYaw() { return f_19804_.m_135370_(YAW); }
	public float gunPitch() { return f_19804_.m_135370_(PITCH); }
	public int shotsFired() { return shots; }

	/**
	 * Tries the synced id first, which also works on the client, and falls back to the UUID only
	 * on a server level; anything that is not a LegendEntity gives null.
	 */
	public LegendEntity caster() {
		Entity resolved = FormSupport.resolveId(m_9236_(), f_19804_.m_135370_(CASTER));
		if (resolved == null && caster != null && m_9236_() instanceof ServerLevel serverLevel) {
			resolved = FormSupport.resolve(serverLevel, caster);
		}
		return resolved instanceof LegendEntity legend ? legend : null;
	}

	public float portalYaw() { return f_19804_.m_135370_(FACING); }

	/**
	 * Moves the entity to air before aimAt, because aimAt measures the delta from the entity's
	 * current position.
	 */
	public void initialize(LegendEntity owner, LivingEntity enemy, Vec3 air) {
		this.caster = owner.m_20148_();
		this.target = enemy.m_20148_();
		f_19804_.m_135381_(CASTER, owner.m_19879_());
		f_19804_.m_135381_(FACING, owner.f_20883_);
		m_146884_(air);
		aimAt(enemy);
	}

	/**
	 * Quintic ease on an input clamped to 0..1, with flat ends: 0 gives 0, 0.5 gives
	 * 0.125*(10-6)=0.5, and 1 gives 1.
	 */
	private static float smooth(float value) {
		value = Mth.m_14036_(value, 0.0F, 1.0F);
		return value * value * value * (10.0F + value * (-15.0F + 6.0F * value));
	}

	/**
	 * Converts ticks to animation seconds with an 18-tick lead: age 0 gives 0.9 and age 18 gives
	 * 1.8.
	 */
	public float castTime(float partialTick) { return (age() + partialTick + 18.0F) / 20.0F; }

	/**
	 * Rises over ages 6 to 18 and falls over ages 86 to 102; at age 12 it is smooth(0.5)*1 = 0.5.
	 */
	public float emergence(float partialTick) {
		float age = age() + partialTick;
		return smooth((age - 6.0F) / 12.0F)
				* Mth.m_14036_((LIFETIME - 18.0F - age) / 16.0F, 0.0F, 1.0F);
	}

	/**
	 * Starts 90 degrees behind gunYaw and swings onto it between castTime 1.8 and 2.7 (ages 18 to
	 * 36); at age 27 the offset is -45.
	 */
	public float drawingYaw(float partialTick) {
		return gunYaw() - 90.0F * (1.0F - smooth((castTime(partialTick) - 1.8F) / 0.9F));
	}

	/**
	 * Applies pitch first, then yaw; the two rotations do not commute, so swapping them would
	 * misplace every rotated point.
	 */
	private Vec3 rotateGun(Vec3 local, float partialTick) {
		return local.m_82496_((float) Math.toRadians(-gunPitch()))
				.m_82524_((float) Math.toRadians(180.0F - drawingYaw(partialTick)));
	}

	/** Current world origin of the shotgun model for this exact render phase. */
	public Vec3 gunOrigin(float partialTick) {
		LegendEntity owner = caster();
		// With no caster the model falls back to the entity's own position.
		if (owner == null) return m_20182_();
		Vec3 palm = owner.rigPoint("imuko", "pentagram_shotgun", castTime(partialTick),
				"shotgun_grip");
		// Subtracts the rotated, scaled grip offset so the model's grip point lands on the palm.
		Vec3 origin = palm.m_82546_(rotateGun(GUN_GRIP.m_82490_(GUN_SCALE), partialTick));
		// Before age 18 the origin is interpolated from a fixed point in front of the caster
		// toward the hand origin, using the same curve as the emergence rise; at age 12 it is
		// halfway.
		if (castTime(partialTick) < 1.8F) {
			Vec3 guided = owner.m_20182_().m_82549_(new Vec3(-0.34D, 1.292D, -2.20D)
					.m_82524_((float) Math.toRadians(180.0F - owner.f_20883_)));
			float travel = smooth((age() + partialTick - 6.0F) / 12.0F);
			origin = guided.m_165921_(origin, travel);
		}
		return origin;
	}

	public Vec3 localToWorld(Vec3 local, float partialTick) {
		return gunOrigin(partialTick).m_82549_(rotateGun(local.m_82490_(GUN_SCALE), partialTick));
	}

	/** Alternating barrel left/right in the model's local facing space. */
	public Vec3 muzzle(float partialTick) {
		// An even shot count uses the -0.65 barrel and an odd count uses +0.65, so shots 0, 1 and
		// 2 go left, right, left.
		return localToWorld(new Vec3(shots % 2 == 0 ? -0.65D : 0.65D, 0.65D, -5.40D), partialTick);
	}

	private void aimAt(LivingEntity enemy) {
		Vec3 delta = enemy.m_20191_().m_82399_().m_82546_(m_20182_());
		// Subtracting 90 from atan2(z, x) makes a target straight along +z give yaw 0.
		f_19804_.m_135381_(YAW, (float) (Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90.0D));
		// Pitch is atan2(dy, horizontal distance), so a target level with the entity gives 0.
		f_19804_.m_135381_(PITCH, (float) Math.toDegrees(
				Math.atan2(delta.f_82480_, delta.m_165924_())));
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// All state changes and firing happen only on the server; clients just read the synced
		// values.
		if (!(m_9236_() instanceof ServerLevel server)) return;
		// Age is advanced and synced before the caster checks, so the tick that removes the entity
		// still counts.
		int age = age() + 1;
		f_19804_.m_135381_(AGE, age);
		Entity owner = caster == null ? null : FormSupport.resolve(server, caster);
		Entity enemy = target == null ? null : FormSupport.resolve(server, target);
		if (!(owner instanceof LegendEntity legend) || !legend.m_6084_()
				|| legend.profile() != Profile.IMUKO) {
			m_146870_();
			return;
		}
		// Rewrites the synced id each tick from the freshly resolved caster.
		f_19804_.m_135381_(CASTER, legend.m_19879_());
		// Aim tracking stops at age 94; after that yaw and pitch keep their last values.
		if (enemy instanceof LivingEntity living && living.m_6084_() && !legend.m_7307_(living)
				&& age < 94) {
			aimAt(living);
		}
		// Sends bursts at ages 8, 16 and so on up to 56, which is seven in all.
		if (age % 8 == 0 && age < 64) {
			CosmeticParticles.send(server, ParticleTypes.f_123789_,
					m_20185_(), m_20186_(), m_20189_(), 8, 0.50D, 0.50D, 0.10D, 0.03D);
		}
		// Fire slots fall at ages 50, 64 and 78; shots increments even when the target check or
		// the block check fails, so a missed slot is skipped rather than retried.
		if (shots < 3 && age >= 50 + shots * 14) {
			if (enemy instanceof LivingEntity living && living.m_6084_() && !legend.m_7307_(living)
					&& m_20280_(living) <= 160.0D * 160.0D) {
				// Reads the barrel for the current shot before shots increments.
				Vec3 start = muzzle(0.0F);
				Vec3 end = living.m_20191_().m_82399_();
				if (server.m_46805_(BlockPos.m_274446_(start))) {
					PentagramShell shell = DemonicLegends.PENTAGRAM_SHELL.get().m_20615_(server);
					shell.m_5602_(legend);
					shell.m_146884_(start);
					// Sets the launch velocity to the unit direction toward the target's box
					// center, scaled to 3.6.
					shell.m_20256_(end.m_82546_(start).m_82541_().m_82490_(3.6D));
					server.m_7967_(shell);
					// Adds one to a running total kept in the caster's persistent data for each
					// shell actually spawned.
					legend.getPersistentData().m_128405_("PentagramShotgunShells",
							legend.getPersistentData().m_128451_("PentagramShotgunShells") + 1);
					CosmeticParticles.send(server, ParticleTypes.f_123747_,
							start.f_82479_, start.f_82480_, start.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
					CosmeticParticles.send(server, ParticleTypes.f_123755_,
							start.f_82479_, start.f_82480_, start.f_82481_, 12, 0.90D, 0.90D, 0.90D, 0.15D);
					server.m_6263_(null, start.f_82479_, start.f_82480_, start.f_82481_,
							SoundEvents.f_11913_, SoundSource.HOSTILE, 8.0F, 0.70F);
				}
			}
			shots++;
		}
		if (age >= LIFETIME) m_146870_();
	}

	@Override public AABB m_6921_() { return m_20191_().m_82400_(12.0D); }
	@Override public boolean m_6783_(double distance) { return distance < 512.0D * 512.0D; }

	@Override
	protected void m_7380_(CompoundTag tag) {
		tag.m_128405_("Age", age());
		tag.m_128405_("Shots", shots);
		tag.m_128350_("PortalYaw", portalYaw());
		tag.m_128350_("GunYaw", gunYaw());
		tag.m_128350_("GunPitch", gunPitch());
		if (caster != null) tag.m_128362_("Caster", caster);
		if (target != null) tag.m_128362_("Target", target);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		f_19804_.m_135381_(FACING, tag.m_128457_("PortalYaw"));
		// Clamps loaded values so that bad data cannot push age past LIFETIME or shots past 3.
		f_19804_.m_135381_(AGE, Mth.m_14045_(tag.m_128451_("Age"), 0, LIFETIME));
		shots = Mth.m_14045_(tag.m_128451_("Shots"), 0, 3);
		f_19804_.m_135381_(YAW, tag.m_128457_("GunYaw"));
		f_19804_.m_135381_(PITCH, tag.m_128457_("GunPitch"));
		// A missing Caster tag leaves the UUID null, so the next tick removes the entity.
		caster = tag.m_128403_("Caster") ? tag.m_128342_("Caster") : null;
		target = tag.m_128403_("Target") ? tag.m_128342_("Target") : null;
	}

	@Override public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}
}
