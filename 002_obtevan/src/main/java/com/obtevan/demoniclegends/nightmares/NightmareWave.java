/*
 * Runs an expanding ring from a NightmareEntity. The ring damages and knocks back the living
 * entities it reaches. On some ticks it also eats nearby terrain and, in water mode, places water
 * that it takes back later. `emit` is the only setup path: it sets the owner, damage and the
 * synced radius and water flag before the wave enters the level. Age, maximum radius and the water
 * flag are synced, so clients can work out `radius(partial)` on their own. Each server tick acts
 * while the age is 42 or less and the owner is alive and not dissolving. After that the wave only
 * ages until tick 200. At tick 200 it removes the water it placed and discards itself. The
 * struck-UUID and placed-water ledgers are saved and loaded with the entity.
 */
package com.obtevan.demoniclegends.nightmares;

import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.elders.ElderTerrain;
import com.obtevan.demoniclegends.upgrade.TerrainRules;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/** Lightweight synced wave with deterministic age, owner, hit, and water ledgers. */
public final class NightmareWave extends Projectile {
  /**
   * Tick counter that only the server advances. The radius on both sides and the 42- and 200-tick
   * cutoffs are all read from it.
   */
  private static final EntityDataAccessor<Integer> AGE =
      SynchedEntityData.m_135353_(NightmareWave.class, EntityDataSerializers.f_135028_);
  /**
   * Full radius the ring grows to. It defaults to 1 until `emit` sets it.
   */
  private static final EntityDataAccessor<Float> RADIUS =
      SynchedEntityData.m_135353_(NightmareWave.class, EntityDataSerializers.f_135029_);
  private static final EntityDataAccessor<Boolean> WATER =
      SynchedEntityData.m_135353_(NightmareWave.class, EntityDataSerializers.f_135035_);
  /**
   * Not synced: only the server uses it, and it is persisted under "Damage".
   */
  private float damage;
  /**
   * UUIDs already struck, so each entity is damaged at most once per wave, even across a save and
   * reload.
   */
  private final Set<UUID> hit = new HashSet<>();
  /**
   * Positions where this wave placed water. `addWater` caps it at 96, and the cleanup at age 200
   * consumes it.
   */
  private final Set<BlockPos> water = new HashSet<>();

  public NightmareWave(EntityType<? extends NightmareWave> type, Level level) {
    super(type, level);
    m_20242_(true);
  }

  @Override
  protected void m_8097_() {
    f_19804_.m_135372_(AGE, 0);
    f_19804_.m_135372_(RADIUS, 1F);
    f_19804_.m_135372_(WATER, false);
  }

  public int age() {
    return f_19804_.m_135370_(AGE);
  }

  public float maxRadius() {
    return f_19804_.m_135370_(RADIUS);
  }

  public boolean water() {
    return f_19804_.m_135370_(WATER);
  }

  /**
   * Grows linearly over 36 ticks and then holds. For example, with max 12, age 18 and partial 0.5,
   * the radius is 12 × 18.5 / 36 ≈ 6.17. From age 36 on it stays at 12.
   */
  public float radius(float partial) {
    return maxRadius() * Math.min(1F, (age() + partial) / 36F);
  }

  public int placedWater() {
    return water.size();
  }

  /**
   * Must run on the server, because the level is cast to ServerLevel. The fields and synced values
   * are set before the entity is added, so the first sync already carries them.
   */
  public static NightmareWave emit(NightmareEntity owner, Vec3 pos, float radius, float damage, boolean water) {
    ServerLevel level = (ServerLevel) owner.m_9236_();
    NightmareWave wave = NightmareRegistry.WAVE.get().m_20615_(level);
    wave.m_5602_(owner);
    wave.m_146884_(pos);
    wave.damage = damage;
    wave.f_19804_.m_135381_(RADIUS, radius);
    wave.f_19804_.m_135381_(WATER, water);
    level.m_7967_(wave);
    return wave;
  }

  @Override
  public void m_8119_() {
    super.m_8119_();
    // Clients only read the synced data, so all damage, terrain and water work happens
    // server-side.
    if (m_9236_().f_46443_) {
      return;
    }
    int age = age();
    var level = (ServerLevel) m_9236_();
    // Keeps placed water only while it is still water in a loaded chunk. A position that has since
    // changed is left untouched.
    if (age == 200) {
      for (BlockPos isolated : water) {
        if (level.m_46805_(isolated) && level.m_8055_(isolated).m_60713_(Blocks.f_49990_)) {
          TerrainRules.setUpdate(level, isolated, Blocks.f_50016_.m_49966_());
        }
      }
      water.clear();
      m_146870_();
      return;
    }
    // If the owner is gone, dead or dissolving, the wave still ages. This lets it reach the
    // age-200 cleanup and remove its water.
    if (age > 42 || !(m_19749_() instanceof NightmareEntity nightmare) || !nightmare.m_6084_() || nightmare.dissolve() != 0) {
      f_19804_.m_135381_(AGE, age + 1);
      return;
    }
    // Uses age + 1 so the hit range matches the radius clients see after this tick's increment.
    // For example, max 12 at age 0 gives a front of 12 × 1/36 ≈ 0.33.
    double front = maxRadius() * Math.min(1D, (age + 1D) / 36D);
    Vec3 center = m_20182_();
    // Broad cube query of half-size `front` that skips the owner's allies. The circular test below
    // narrows it.
    List<LivingEntity> struck = level.m_6443_(
        LivingEntity.class, new AABB(center, center).m_82400_(front), living ->
            living.m_6084_() && !nightmare.m_7307_(living));
    // The counter rises before the already-hit check, so skipped entities also use up the
    // 256-entity cap.
    int mobices = 0;
    for (LivingEntity living : struck) {
      if (mobices++ >= 256) {
        break;
      }
      if (hit.contains(living.m_20148_())) {
        continue;
      }
      AABB bounds = living.m_20191_();
      // Finds the point of the entity's box nearest the centre horizontally, so a large body is
      // hit as soon as its edge enters the ring.
      double nearestX = Math.max(bounds.f_82288_, Math.min(bounds.f_82291_, center.f_82479_));
      double nearestZ = Math.max(bounds.f_82290_, Math.min(bounds.f_82293_, center.f_82481_));
      // Also requires a vertical overlap: the box must not start more than 15 blocks above the
      // centre or end more than 8 below it.
      if (!(Math.hypot(nearestX - center.f_82479_, nearestZ - center.f_82481_) > front)
          && !(bounds.f_82289_ > center.f_82480_ + 15D) && !(bounds.f_82292_ < center.f_82480_ - 8D)) {
        hit.add(living.m_20148_());
        LegendDamage.hit(living, this, nightmare.owner() == null ? nightmare : nightmare.owner(), damage);
        // Pushes the entity horizontally away from the centre at strength 3.2 in water mode or 2.2
        // otherwise, with a fixed upward speed of 1.1.
        Vec3 outward = living.m_20182_().m_82546_(center).m_82542_(1, 0, 1).m_82541_()
            .m_82490_(water() ? 3.2 : 2.2);
        living.m_20334_(outward.f_82479_, 1.1, outward.f_82481_);
        living.f_19812_ = true;
      }
    }
    // Every fourth tick it eats terrain one block below a point on the ring's edge at angle age ×
    // 1.7 radians. The count destroyed is added to the owner's "NightmareBlocksDestroyed" total.
    if (age % 4 == 0) {
      int destroyed = ElderTerrain.eat(nightmare, center.m_82520_(
          Math.cos(age * 1.7) * front, -1, Math.sin(age * 1.7) * front), water() ? 6.0 : 8.0, 96);
      nightmare.getPersistentData().m_128405_("NightmareBlocksDestroyed",
          nightmare.getPersistentData().m_128451_("NightmareBlocksDestroyed") + destroyed);
      if (water() && ElderTerrain.allowed(nightmare)) {
        addWater(level, center, front);
      }
      level.m_8767_(water() ? ParticleTypes.f_123769_ : ParticleTypes.f_123777_,
          center.f_82479_, center.f_82480_ + 0.5D, center.f_82481_, 20, front * 0.45D,
          water() ? 2.0D : 1.0D, front * 0.45D, 0.08D);
    }
    // The age is incremented last, so every check above sees this tick's age.
    f_19804_.m_135381_(AGE, age + 1);
  }

  private void addWater(ServerLevel level, Vec3 center, double front) {
    // Tries up to 8 evenly spaced points per call, at a distance of at most 24. The angle set
    // turns by 0.12 × π/4 each tick, and the loop stops once the ledger holds 96 positions.
    for (int i = 0; i < 8 && water.size() < 96; i++) {
      double angle = (i + age() * 0.12D) * Math.PI / 4D;
      BlockPos pos = BlockPos.m_274446_(center.m_82520_(
          Math.cos(angle) * Math.min(front, 24D), 0, Math.sin(angle) * Math.min(front, 24D)));
      // A position is recorded only if its chunk is loaded, it is empty and
      // `TerrainRules.setUpdate` reports success, so the cleanup never touches blocks it did not
      // place.
      if (level.m_46805_(pos) && level.m_8055_(pos).m_60795_()
          && TerrainRules.setUpdate(level, pos, Blocks.f_49990_.m_49966_().m_61124_(LiquidBlock.f_54688_, 7))) {
        water.add(pos);
      }
    }
  }

  @Override
  public AABB m_6921_() {
    // Widens the box by the full radius plus 12, so the ring stays visible while its centre box is
    // off-screen.
    return m_20191_().m_82400_(maxRadius() + 12.0F);
  }

  @Override
  public boolean m_6783_(double distance) {
    // `distance` is squared, so this allows rendering up to 1024 blocks away.
    return distance < 1024D * 1024D;
  }

  @Override
  protected void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    tag.m_128405_("Age", age());
    tag.m_128350_("Radius", maxRadius());
    tag.m_128350_("Damage", damage);
    tag.m_128379_("Water", water());
    ListTag list = new ListTag();
    for (UUID id : hit) {
      list.add(StringTag.m_129297_(id.toString()));
    }
    tag.m_128365_("Hit", list);
    // Positions are stored as packed longs, and `m_7378_` unpacks them the same way.
    tag.m_128388_("WaterPositions", water.stream().mapToLong(BlockPos::m_121878_).toArray());
  }

  @Override
  protected void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    f_19804_.m_135381_(AGE, tag.m_128451_("Age"));
    f_19804_.m_135381_(RADIUS, tag.m_128457_("Radius"));
    f_19804_.m_135381_(WATER, tag.m_128471_("Water"));
    damage = tag.m_128457_("Damage");
    // Reads "Hit" as a list of string tags (type 8). Entries that do not parse as UUIDs are
    // dropped silently.
    for (var nbt : tag.m_128437_("Hit", 8)) {
      try {
        hit.add(UUID.fromString(nbt.m_7916_()));
      } catch (IllegalArgumentException ignored) {
      }
    }
    for (long encoded : tag.m_128467_("WaterPositions")) {
      water.add(BlockPos.m_122022_(encoded));
    }
  }

  @Override
  public Packet<ClientGamePacketListener> m_5654_() {
    return NetworkHooks.getEntitySpawningPacket(this);
  }
}
