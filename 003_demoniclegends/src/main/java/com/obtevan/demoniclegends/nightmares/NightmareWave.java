/*
 * Drives an expanding ring attack that a NightmareEntity spawns through emit. Each update grows
 * the ring toward the synced maximum radius over 36 steps. While the owner lives, the ring damages
 * and knocks back each caught entity at most once, and every fourth step it eats terrain and, for
 * water waves, places liquid blocks. At age 200 it removes the liquid blocks it placed and
 * despawns. The hit set and placed-water set persist through save and load so a reloaded wave
 * neither re-hits victims nor leaves water behind.
 */
package com.obtevan.demoniclegends.nightmares;

import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.elders.ElderTerrain;
import com.obtevan.demoniclegends.performance.CosmeticParticles;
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class NightmareWave extends Projectile {
    /**
     * Synced so client copies can compute radius(partial) from the same age and maximum radius the
     * server uses.
     */
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(NightmareWave.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.m_135353_(NightmareWave.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> WATER = SynchedEntityData.m_135353_(NightmareWave.class, EntityDataSerializers.f_135035_);
    private float damage;
    /**
     * UUIDs already damaged, so each entity takes the wave's damage once per wave.
     */
    private final Set<UUID> hit = new HashSet<>();
    /**
     * Positions this wave filled with liquid, kept so cleanup touches only its own blocks.
     */
    private final Set<BlockPos> water = new HashSet<>();

    public NightmareWave(EntityType<? extends NightmareWave> type, Level level) { super(type, level); m_20242_(true); }
    protected void m_8097_() { f_19804_.m_135372_(AGE, 0); f_19804_.m_135372_(RADIUS, 1F); f_19804_.m_135372_(WATER, false); }
    public int age() { return f_19804_.m_135370_(AGE); }
    public float maxRadius() { return f_19804_.m_135370_(RADIUS); }
    public boolean water() { return f_19804_.m_135370_(WATER); }
    /**
     * Linear growth capped at full size after 36 steps; e.g. maxRadius 22, age 17, partial 0.5
     * gives 22 × 0.5 = 11.
     */
    public float radius(float partial) { return maxRadius() * Math.min(1F, (age()+partial)/36F); }
    public int placedWater() { return water.size(); }

    public static NightmareWave emit(NightmareEntity owner, Vec3 center, float radius, float damage, boolean water) {
        ServerLevel level = (ServerLevel) owner.m_9236_();
        NightmareWave wave = NightmareRegistry.WAVE.get().m_20615_(level);
        wave.m_5602_(owner); wave.m_146884_(center); wave.damage = damage;
        wave.f_19804_.m_135381_(RADIUS, radius); wave.f_19804_.m_135381_(WATER, water); level.m_7967_(wave); return wave;
    }

    public void m_8119_() {
        // The early return on the f_46443_ flag keeps the ServerLevel cast below from running on
        // other level types.
        super.m_8119_(); if (m_9236_().f_46443_) return; int age = age(); ServerLevel level = (ServerLevel) m_9236_(); if (age == 200) {
            // Remove the temporary water this wave placed before despawning.
            for (BlockPos pos : water) if (level.m_46805_(pos) && level.m_8055_(pos).m_60713_(Blocks.f_49990_)) TerrainRules.setUpdate(level, pos, Blocks.f_50016_.m_49966_()); water.clear(); m_146870_(); return;
        }
        // Damage and terrain work stop after age 42 or once the owner is gone or dissolving; the
        // wave then just ages until the age-200 cleanup.
        if (age <= 42 && m_19749_() instanceof NightmareEntity owner && owner.m_6084_() && owner.dissolve() == 0) {
            // Uses age+1 so the very first update already has a nonzero ring; e.g. maxRadius 22 at
            // age 0 gives about 0.61.
            double radius = maxRadius() * Math.min(1D, (age+1)/36D); Vec3 center = m_20182_(); int count = 0;
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius), candidate -> candidate.m_6084_() && !owner.m_7307_(candidate))) {
                // The 256 cap counts already-hit entities too; clamping the centre into the box in
                // x and z finds the box's nearest horizontal point to the centre.
                if (count++ >= 256) break; if (hit.contains(entity.m_20148_())) continue; AABB box = entity.m_20191_(); double x = Math.max(box.f_82288_, Math.min(box.f_82291_, center.f_82479_)), z = Math.max(box.f_82290_, Math.min(box.f_82293_, center.f_82481_));
                // Vertical window: skipped if the box bottom is over 15 above the centre or its
                // top over 8 below; damage is credited to the owner's owner when one exists.
                if (Math.hypot(x-center.f_82479_, z-center.f_82481_)>radius || box.f_82289_>center.f_82480_+15 || box.f_82292_<center.f_82480_-8) continue; hit.add(entity.m_20148_()); LegendDamage.hit(entity, this, owner.owner()==null?owner:owner.owner(), damage);
                // Horizontal push away from the centre, 3.2 for water waves and 2.2 otherwise,
                // with a fixed 1.1 upward speed.
                Vec3 push = entity.m_20182_().m_82546_(center).m_82542_(1,0,1).m_82541_().m_82490_(water()?3.2:2.2); entity.m_20334_(push.f_82479_,1.1,push.f_82481_); entity.f_19812_ = true;
            }
            if (age % 4 == 0) {
                // Eats terrain at a point on the current ring one block down, with the angle
                // stepping 1.7 radians per age, so successive bites spread around the circle.
                int edits = ElderTerrain.eat(owner, center.m_82520_(Math.cos(age*1.7)*radius, -1, Math.sin(age*1.7)*radius), water()?6:8, 96);
                // Accumulates the edit count into a running total on the owner's persistent data.
                owner.getPersistentData().m_128405_("NightmareBlocksDestroyed", owner.getPersistentData().m_128451_("NightmareBlocksDestroyed")+edits);
                if (water() && ElderTerrain.allowed(owner)) addWater(level, center, radius); CosmeticParticles.send(level, water()?ParticleTypes.f_123769_:ParticleTypes.f_123777_, center.f_82479_,center.f_82480_+.5,center.f_82481_,20,radius*.45,water()?2:1,radius*.45,.08);
            }
        }
        f_19804_.m_135381_(AGE, age+1);
    }

    private void addWater(ServerLevel level, Vec3 center, double radius) {
        // Up to 8 placements per call and 96 in total, which bounds what cleanup must revisit.
        for (int i=0;i<8 && water.size()<96;i++) {
            // Eight points π/4 apart, rotated slightly each age, on a circle capped at radius 24.
            double angle=(i+age()*.12)*Math.PI/4; BlockPos pos=BlockPos.m_274446_(center.m_82520_(Math.cos(angle)*Math.min(radius,24),0,Math.sin(angle)*Math.min(radius,24)));
            // Recorded only when the placement succeeded, so the set never lists positions this
            // wave did not fill.
            if (level.m_46805_(pos) && level.m_8055_(pos).m_60795_() && TerrainRules.setUpdate(level,pos,Blocks.f_49990_.m_49966_().m_61124_(LiquidBlock.f_54688_,7))) water.add(pos);
        }
    }

    /**
     * Box grown by maxRadius+12 so it encloses the full ring, not just the wave's small body.
     */
    public AABB m_6921_() { return m_20191_().m_82400_(maxRadius()+12); }
    /**
     * Compared against 1024 squared, so the argument is treated as a squared distance.
     */
    public boolean m_6783_(double distance) { return distance < 1024.0*1024.0; }
    protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128405_("Age", age()); tag.m_128350_("Radius", maxRadius()); tag.m_128350_("Damage", damage); tag.m_128379_("Water", water()); ListTag hit=new ListTag(); for(UUID id:this.hit) hit.add(StringTag.m_129297_(id.toString())); tag.m_128365_("Hit",hit); tag.m_128388_("WaterPositions", water.stream().mapToLong(BlockPos::m_121878_).toArray()); }
    /**
     * Hit entries are read as string tags (NBT type 8); unparsable UUIDs are skipped rather than
     * failing the load.
     */
    protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); f_19804_.m_135381_(AGE, tag.m_128451_("Age")); f_19804_.m_135381_(RADIUS, tag.m_128457_("Radius")); f_19804_.m_135381_(WATER, tag.m_128471_("Water")); damage=tag.m_128457_("Damage"); for(Tag value:tag.m_128437_("Hit", 8)) try{hit.add(UUID.fromString(value.m_7916_()));}catch(IllegalArgumentException ignored){} for(long value:tag.m_128467_("WaterPositions")) water.add(BlockPos.m_122022_(value)); }
    public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
