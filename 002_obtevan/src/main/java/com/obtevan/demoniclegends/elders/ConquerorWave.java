/*
 * An expanding shock wave, created by emit around a Mob owner, whose radius grows from zero to a
 * synched maximum over 32 ticks before it removes itself at age 42. Each server tick it scans
 * nearby entities and damages, stuns and pushes every non-allied one once. The UUIDs it has struck
 * are kept in a set that is saved and reloaded along with damage, push, radius and age. Radius and
 * age are synched data, so clients can size the ring with radius(partialTick).
 */
package com.obtevan.demoniclegends.elders;

import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.performance.CosmeticParticles;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

public final class ConquerorWave extends Projectile {
	private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.m_135353_(ConquerorWave.class,
			EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(ConquerorWave.class,
			EntityDataSerializers.f_135028_);
	/**
	 * UUIDs already struck, so no entity is hit twice by one wave.
	 */
	private final Set<UUID> hit = new HashSet<>();
	private float damage = 80f;
	private float push = 3f;

	public ConquerorWave(EntityType<? extends ConquerorWave> type, Level level) {
		super(type, level);
		// No block collision and no gravity, so the wave stays where it was placed.
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	@Override
	protected void m_8097_() {
		this.f_19804_.m_135372_(RADIUS, 48f);
		this.f_19804_.m_135372_(AGE, 0);
	}

	public float maxRadius() {
		return this.f_19804_.m_135370_(RADIUS);
	}

	public int age() {
		return this.f_19804_.m_135370_(AGE);
	}

	public float radius(float partialTick) {
		// Linear growth to full size over 32 ticks, then capped: at age 16 with partialTick 0 and
		// a maximum of 48, the radius is 48 * 16/32 = 24.
		return this.maxRadius() * Math.min(1f, (this.age() + partialTick) / 32f);
	}

	public static ConquerorWave emit(Mob owner, Vec3 at, float radius, float damage, float push) {
		// Must run on the server, because the owner's level is cast to ServerLevel.
		ServerLevel level = (ServerLevel) owner.m_9236_();
		ConquerorWave wave = ElderRegistry.WAVE.get().m_20615_(level);
		wave.m_5602_(owner);
		wave.m_146884_(at);
		wave.damage = damage;
		wave.push = push;
		wave.f_19804_.m_135381_(RADIUS, radius);
		level.m_7967_(wave);
		owner.m_7292_(new MobEffectInstance(MinePieceBridge.effect("sovereign_haki"), 200, 9, false, false));
		// Warcury forms get their own sound. If the mod's sound is missing the MinePiece one is
		// tried, and if that is missing too nothing plays.
		String soundId = owner instanceof ElderForm form && form.elderKind() == ElderForm.Kind.WARCURY
				? "haki_warcury_beast" : "haki_imu";
		SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("demoniclegends", soundId));
		if (sound == null) {
			sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece", "haki_haoshoku"));
		}
		if (sound != null) {
			level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, sound, SoundSource.HOSTILE, 5.0f, 0.65f);
		}
		return wave;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.m_9236_().f_46443_) {
			return;
		}
		int age = this.age();
		// The radius is full from age 32, so ages 32 to 41 keep hitting at maximum size before
		// removal.
		if (age >= 42) {
			this.m_146870_();
			return;
		}
		// Without a Mob owner nothing is hit, but age still advances, so the wave still expires.
		if (this.m_19749_() instanceof Mob owner) {
			// Computed one tick ahead of radius(0): at age 15 with a maximum of 48, this gives 48
			// * 16/32 = 24.
			double current = this.maxRadius() * Math.min(1.0, (age + 1) / 32.0);
			Vec3 center = this.m_20182_();
			int checked = 0;
			for (Entity entity : this.m_9236_().m_45933_(owner, new AABB(center, center).m_82400_(current))) {
				// At most 512 entities are checked per tick, and skipped ones count toward that
				// limit.
				if (checked++ >= 512) {
					break;
				}
				// The offset runs to the entity's box center, so its length decides whether the
				// entity is inside the wave.
				Vec3 closest = entity.m_20191_().m_82399_().m_82546_(center);
				if (closest.m_82553_() > current || this.hit.contains(entity.m_20148_()) || ElderCombat.ally(owner, entity)) {
					continue;
				}
				this.hit.add(entity.m_20148_());
				if (entity instanceof LivingEntity living) {
					LegendDamage.hit(living, this, owner, this.damage);
					living.m_7292_(new MobEffectInstance(MinePieceBridge.effect("stun"), 60, 0, false, true));
					owner.getPersistentData().m_128405_("ElderConquerorHits",
							owner.getPersistentData().m_128451_("ElderConquerorHits") + 1);
				}
				// The push is horizontal, away from the center and scaled by push, plus a fixed
				// 0.85 upward: an offset of (3,1,4) with push 3 gives (1.8, 0.85, 2.4).
				Vec3 impulse = closest.m_82542_(1, 0, 1).m_82541_().m_82490_(this.push);
				entity.m_5997_(impulse.f_82479_, 0.85, impulse.f_82481_);
				entity.f_19812_ = true;
			}
			if (age % 4 == 0) {
				CosmeticParticles.send((ServerLevel) this.m_9236_(), ParticleTypes.f_123777_,
						center.f_82479_, center.f_82480_, center.f_82481_, 12, current * 0.4, 2.0, current * 0.4, 0.04);
			}
		}
		this.f_19804_.m_135381_(AGE, age + 1);
	}

	@Override
	public AABB m_6921_() {
		// Render bounds cover the maximum radius plus 12, so the ring is not culled while the
		// entity's small box is off screen.
		return this.m_20191_().m_82400_(this.maxRadius() + 12f);
	}

	@Override
	public boolean m_6783_(double distance) {
		// 262144 is 512 squared, so the wave renders up to 512 blocks away.
		return distance < 262144;
	}

	@Override
	protected void m_7380_(CompoundTag nbt) {
		super.m_7380_(nbt);
		nbt.m_128350_("Radius", this.maxRadius());
		nbt.m_128350_("Damage", this.damage);
		nbt.m_128350_("Push", this.push);
		nbt.m_128405_("Age", this.age());
		ListTag list = new ListTag();
		for (UUID uuid : this.hit) {
			list.add(StringTag.m_129297_(uuid.toString()));
		}
		nbt.m_128365_("Hit", list);
	}

	@Override
	protected void m_7378_(CompoundTag nbt) {
		super.m_7378_(nbt);
		this.f_19804_.m_135381_(RADIUS, nbt.m_128457_("Radius"));
		this.f_19804_.m_135381_(AGE, nbt.m_128451_("Age"));
		this.damage = nbt.m_128457_("Damage");
		this.push = nbt.m_128457_("Push");
		// Type 8 selects string tags, and entries that are not valid UUIDs are skipped.
		for (Tag tag : nbt.m_128437_("Hit", 8)) {
			try {
				this.hit.add(UUID.fromString(tag.m_7916_()));
			} catch (IllegalArgumentException ignored) {
			}
		}
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}
}
