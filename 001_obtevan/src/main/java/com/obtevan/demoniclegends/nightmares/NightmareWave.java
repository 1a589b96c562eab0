/*
 * Server-side expanding ring attack spawned by a NightmareEntity. emit places it at a point; each
 * tick its radius grows to the synced maximum over 36 ticks. While it grows it damages and knocks
 * back each living non-allied entity once, carves terrain and, when the water flag is set, places
 * water blocks it tracks and later removes. Waves owned by a Zaza-kind nightmare hand the whole
 * per-tick effect to ZazaBudget19536, passing the same damage value and the hit and water sets.
 * Age, radius and the water flag are synced for clients; damage, struck entities and placed water
 * are kept through NBT saves.
 */
package com.obtevan.demoniclegends.nightmares;

import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.abyss19536.ZazaBudget19536;
import com.obtevan.demoniclegends.elders.ElderTerrain;
import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityCleanup151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;
import com.obtevan.demoniclegends.upgrade.TerrainRules;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class NightmareWave extends Projectile implements AbilityActor151 {
    /**
     * Age drives both growth and lifetime, and it is advanced only on the server paths of the
     * tick.
     */
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(NightmareWave.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.m_135353_(NightmareWave.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> WATER = SynchedEntityData.m_135353_(NightmareWave.class, EntityDataSerializers.f_135035_);
    /**
     * Plain field, not synced: only server code reads it, and it is restored from NBT on load.
     */
    private float damage;
    /**
     * UUIDs already struck, so each entity takes damage at most once per wave, even across a
     * reload.
     */
    private final Set<UUID> hit = new HashSet<>();
    /**
     * Positions where this wave placed water, kept so the blocks can be cleared at age 200 or by
     * newera$break151; addWater stops adding at 96 entries.
     */
    private final Set<BlockPos> water = new HashSet<>();
    private static final EntityDataAccessor<Float> newera$HP151 = SynchedEntityData.m_135353_(NightmareWave.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> newera$MAX151 = SynchedEntityData.m_135353_(NightmareWave.class, EntityDataSerializers.f_135029_);

    public NightmareWave(EntityType<? extends NightmareWave> type, Level level) {
        super(type, level);
        // No gravity is applied to the wave.
        m_20242_(true);
    }

    protected void m_8097_() {
        f_19804_.m_135372_(AGE, 0);
        f_19804_.m_135372_(RADIUS, 1F);
        f_19804_.m_135372_(WATER, false);
        // Health starts at -1 with max 0 until newera$set151 writes real values.
        m_20088_().m_135372_(newera$HP151, -1F);
        m_20088_().m_135372_(newera$MAX151, 0F);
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
     * Interpolated radius, linear over 36 ticks then flat; e.g. max 22 at age 9 with partial 0.5
     * gives 22 × 9.5 / 36 ≈ 5.81.
     */
    public float radius(float partial) {
        return maxRadius() * Math.min(1F, (age() + partial) / 36F);
    }

    public int placedWater() {
        return water.size();
    }

    /**
     * Must be called on the server, since the owner's level is cast to ServerLevel. Radius and
     * water flag are set before the entity is added to the level.
     */
    public static NightmareWave emit(NightmareEntity owner, Vec3 origin, float radius, float damage, boolean water) {
        ServerLevel level = (ServerLevel) owner.m_9236_();
        NightmareWave wave = NightmareRegistry.WAVE.get().m_20615_(level);
        wave.m_5602_(owner); wave.m_146884_(origin); wave.damage = damage;
        wave.f_19804_.m_135381_(RADIUS, radius); wave.f_19804_.m_135381_(WATER, water);
        level.m_7967_(wave); return wave;
    }

    @Override public void m_8119_() {
        // When the shared health check returns false the tick ends here, before the age advances.
        if (!AbilityHealth151.tick(this)) return;
        // Zaza's waves are handled by the shared budget logic
        if (!m_9236_().f_46443_ && m_19749_() instanceof NightmareEntity zaza && zaza.kind() == NightmareKind.ZAZA) {
            super.m_8119_();
            ZazaBudget19536.wave(this, zaza, damage, hit, water);
            f_19804_.m_135381_(AGE, age() + 1);
            return;
        }
        super.m_8119_();
        // Clients only run the base projectile tick; damage, terrain and age changes happen on the
        // server.
        if (m_9236_().f_46443_) return;
        int age = age(); ServerLevel level = (ServerLevel) m_9236_();
        // At age 200 tracked blocks that are still water in loaded chunks are reverted to air,
        // then the wave is discarded; positions in unloaded chunks are dropped from the set and
        // left as they are.
        if (age == 200) {
            for (var pos : water) if (level.m_46805_(pos) && level.m_8055_(pos).m_60713_(Blocks.f_49990_)) TerrainRules.setUpdate(level, pos, Blocks.f_50016_.m_49966_());
            water.clear();
            m_146870_();
            return;
        } else if (age <= 42 && m_19749_() instanceof NightmareEntity zaza && zaza.m_6084_() && zaza.dissolve() == 0) {
            // Uses age + 1, so the full radius is reached at age 35; with max 16.5 at age 17 it is
            // 16.5 × 18 / 36 = 8.25.
            double radius = maxRadius() * Math.min(1D, (age + 1) / 36D);
            Vec3 origin = m_20182_();
            int entities = 0;
            for (LivingEntity victim : level.m_6443_(LivingEntity.class, new AABB(origin, origin).m_82400_(radius), e -> e.m_6084_() && !zaza.m_7307_(e))) {
                // At most 256 candidates are examined per tick, and already-hit ones count toward
                // that limit.
                if (entities++ >= 256) break;
                if (hit.contains(victim.m_20148_())) continue;
                // Clamping the origin into the victim's box on X and Z gives the box's nearest
                // horizontal point, so large entities are caught by their edge rather than their
                // centre.
                AABB box = victim.m_20191_(); double x = Math.max(box.f_82288_, Math.min(box.f_82291_, origin.f_82479_)), z = Math.max(box.f_82290_, Math.min(box.f_82293_, origin.f_82481_));
                // The hit shape is a vertical cylinder: inside the radius horizontally, with the
                // box bottom at most 15 blocks above the origin and its top at most 8 below.
                if (Math.hypot(x - origin.f_82479_, z - origin.f_82481_) > radius || box.f_82289_ > origin.f_82480_ + 15 || box.f_82292_ < origin.f_82480_ - 8) continue;
                hit.add(victim.m_20148_());
                // Damage is credited to the nightmare's owner when it has one, otherwise to the
                // nightmare itself.
                LegendDamage.hit(victim, this, zaza.owner() == null ? zaza : zaza.owner(), damage);
                // Knockback points horizontally away from the origin with length 3.2 for water
                // waves or 2.2 otherwise, plus a fixed upward 1.1; marking the victim hurt makes
                // the new velocity reach its client.
                Vec3 push = victim.m_20182_().m_82546_(origin).m_82542_(1D, 0D, 1D).m_82541_().m_82490_(water() ? 3.2D : 2.2D);
                victim.m_20334_(push.f_82479_, 1.1D, push.f_82481_); victim.f_19812_ = true;
            }
            if (age % 4 == 0) {
                // Every fourth tick terrain is carved at a point on the current ring one block
                // below the origin, advancing 1.7 radians per tick of age, with 6 for water waves
                // and 8 otherwise. The returned count accumulates in the owner's
                // NightmareBlocksDestroyed tag.
                int eaten = ElderTerrain.eat(zaza, origin.m_82520_(Math.cos(age * 1.7D) * radius, -1, Math.sin(age * 1.7D) * radius), water() ? 6D : 8D, 96);
                zaza.getPersistentData().m_128405_("NightmareBlocksDestroyed", zaza.getPersistentData().m_128451_("NightmareBlocksDestroyed") + eaten);
                if (water() && ElderTerrain.allowed(zaza)) addWater(level, origin, radius);
                CosmeticParticles.send(level, water() ? ParticleTypes.f_123769_ : ParticleTypes.f_123777_, origin.f_82479_, origin.f_82480_ + .5D, origin.f_82481_, 20, radius * .45D, water() ? 2D : 1D, radius * .45D, .08D);
            }
        }
        f_19804_.m_135381_(AGE, age + 1);
    }

    /**
     * Tries eight points 45 degrees apart on a circle of the current radius capped at 24, rotating
     * with age; e.g. at age 8 the first point sits at 0.96 × π/4 ≈ 0.75 rad. Only loaded air
     * positions get level-7 water, and only successful placements are recorded.
     */
    private void addWater(ServerLevel level, Vec3 origin, double radius) {
        for (int i = 0; i < 8 && water.size() < 96; i++) {
            double angle = (i + age() * .12D) * Math.PI / 4D;
            BlockPos pos = BlockPos.m_274446_(origin.m_82520_(Math.cos(angle) * Math.min(radius, 24D), 0D, Math.sin(angle) * Math.min(radius, 24D)));
            if (level.m_46805_(pos) && level.m_8055_(pos).m_60795_() && TerrainRules.setUpdate(level, pos, Blocks.f_49990_.m_49966_().m_61124_(LiquidBlock.f_54688_, 7))) water.add(pos);
        }
    }

    /**
     * Culling box widened by the full radius plus 12 so the ring keeps rendering when the entity's
     * own small box is off screen.
     */
    @Override public AABB m_6921_() { return m_20191_().m_82400_(maxRadius() + 12F); }
    /**
     * Renders up to 1024 blocks away, as 1,048,576 is 1024 squared.
     */
    @Override public boolean m_6783_(double distance) { return distance < 1_048_576D; }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag); tag.m_128405_("Age", age()); tag.m_128350_("Radius", maxRadius()); tag.m_128350_("Damage", damage); tag.m_128379_("Water", water());
        ListTag hits = new ListTag(); for (UUID id : hit) hits.add(StringTag.m_129297_(id.toString())); tag.m_128365_("Hit", hits);
        // Positions are stored as packed longs and unpacked the same way on load.
        tag.m_128388_("WaterPositions", water.stream().mapToLong(BlockPos::m_121878_).toArray());
        AbilityHealth151.save(this, tag);
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag); f_19804_.m_135381_(AGE, tag.m_128451_("Age")); f_19804_.m_135381_(RADIUS, tag.m_128457_("Radius")); f_19804_.m_135381_(WATER, tag.m_128471_("Water"));
        damage = tag.m_128457_("Damage");
        // Type 8 selects string tags; entries that are not valid UUIDs are skipped.
        for (Tag entry : tag.m_128437_("Hit", 8)) try { hit.add(UUID.fromString(entry.m_7916_())); } catch (IllegalArgumentException ignored) {}
        for (long packed : tag.m_128467_("WaterPositions")) water.add(BlockPos.m_122022_(packed));
        AbilityHealth151.load(this, tag);
    }

    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    @Override public void newera$set151(float hp, float max) { m_20088_().m_135381_(newera$HP151, hp); m_20088_().m_135381_(newera$MAX151, max); }
    @Override public float newera$hp151() { return m_20088_().m_135370_(newera$HP151); }
    @Override public float newera$max151() { return m_20088_().m_135370_(newera$MAX151); }
    @Override public Entity newera$owner151() { return m_19749_(); }
    @Override public int newera$variant151() { return 0; }
    /**
     * Placed water is cleared before the wave is destroyed.
     */
    @Override public void newera$break151() { AbilityCleanup151.water(this, water); AbilityCleanup151.destroy(this); }
    @Override public boolean m_6469_(DamageSource source, float amount) { return AbilityHealth151.hurt(this, source, amount); }
    @Override public boolean m_6087_() { return AbilityHealth151.pickable(this); }
}
