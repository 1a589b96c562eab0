/*
 * Server-driven projectile with three shapes, SPEAR, SCRAP and RAIL, synced to clients through
 * `MODEL`. After construction, `bind` must set the owner, optional lock, cast id, damage, position
 * and motion before the first tick. Each tick it checks that the shot is still valid, homes if it
 * is SCRAP, then sweeps one step and damages enemies in path order until a wall. A saved shot is
 * not restored.
 */
package com.obtevan.demoniclegends.kid;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class MagnetShot extends Entity {
    public static final int SPEAR = 0;
    public static final int SCRAP = 1;
    public static final int RAIL = 2;
    private static final EntityDataAccessor<Integer> MODEL = SynchedEntityData.m_135353_(MagnetShot.class, EntityDataSerializers.f_135028_);

    private UUID owner;
    private UUID target;
    private UUID cast;
    /**
     * Ticks lived; the shot is discarded once this passes 90.
     */
    private int age;
    private float damage;
    /**
     * UUIDs already damaged, so a piercing shot never strikes the same entity twice.
     */
    private final Set<UUID> hit = new HashSet<>();

    public MagnetShot(EntityType<? extends MagnetShot> type, Level level) { super(type, level); this.m_20242_(true); this.f_19794_ = true; }

    /**
     * The shape defaults to SPEAR until `bind` overwrites it.
     */
    protected void m_8097_() { this.f_19804_.m_135372_(MODEL, SPEAR); }
    public int model() { return this.f_19804_.m_135370_(MODEL); }
    public void bind(LivingEntity attacker, LivingEntity lock, UUID tilt, int shape, float power, Vec3 at, Vec3 motion) {
        // A null lock leaves the shot without a target; `cast` must still pass
        // `KidController.validShot` on every tick.
        owner = attacker.m_20148_(); target = lock == null ? null : lock.m_20148_(); cast = tilt; damage = power;
        this.f_19804_.m_135381_(MODEL, shape); m_6034_(at.f_82479_, at.f_82480_, at.f_82481_); m_20256_(motion); orient(motion);
    }
    private void orient(Vec3 motion) {
        // Yaw follows the same convention as `KidSpace.forward`, so motion (0,0,1) gives yaw 0;
        // pitch is the negated elevation angle, -90 for straight up.
        m_146922_((float) Math.toDegrees(Math.atan2(-motion.f_82479_, motion.f_82481_))); m_146926_((float) -Math.toDegrees(Math.atan2(motion.f_82480_, Math.hypot(motion.f_82479_, motion.f_82481_))));
    }

    @Override
    public void m_8119_() {
        super.m_8119_(); if (m_9236_().f_46443_) return;
        // The pre-increment means the discard triggers on the tick where age would reach 91. The
        // owner must also still resolve to a living entity and pass `m_6084_`.
        if (!(m_9236_() instanceof ServerLevel level) || owner == null || cast == null || ++age > 90 || !(level.m_8791_(owner) instanceof LivingEntity attacker) || !attacker.m_6084_() || !KidController.validShot(attacker, cast)) { m_146870_(); return; }
        LivingEntity lock = target != null && level.m_8791_(target) instanceof LivingEntity candidate ? candidate : null;
        // A lock that no longer resolves becomes null, fails `enemy`, and ends the shot.
        if (target != null && !KidSpace.enemy(attacker, lock)) { m_146870_(); return; }
        Vec3 from = m_20182_(); Vec3 motion = m_20184_();
        // Scrap shots home in on the locked target, speeding up over time
        if (model() == SCRAP && lock != null) motion = lock.m_20191_().m_82399_().m_82546_(from).m_82541_().m_82490_(Math.min(1.5d, 0.45d + age * 0.07d));
        Vec3 to = from.m_82549_(motion);
        // The shot ends if the next point fails `m_46805_` or it is over 160 blocks from its
        // owner, by squared distance.
        if (!level.m_46805_(BlockPos.m_274446_(to)) || m_20280_(attacker) > 160d * 160d) { m_146870_(); return; }
        BlockHitResult block = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // Squared distance to the block hit, comparable with the squared entity distances below.
        double wall = block.m_6662_() == HitResult.Type.MISS ? Double.MAX_VALUE : from.m_82557_(block.m_82450_());
        double width = model() == RAIL ? 1.1d : 0.22d;
        // The query box adds 2 beyond the hit width; a SCRAP shot may only strike its locked
        // target.
        List<LivingEntity> found = level.m_6443_(LivingEntity.class, new AABB(from, to).m_82400_(width + 2d), candidate -> KidSpace.enemy(attacker, candidate) && !hit.contains(candidate.m_20148_()) && (model() != SCRAP || candidate == lock));
        // Sorting by entry distance applies hits nearest-first along the step.
        found.sort(Comparator.comparingDouble(candidate -> candidate.m_20191_().m_82400_(width).m_82371_(from, to).map(from::m_82557_).orElse(Double.MAX_VALUE)));
        for (LivingEntity candidate : found) {
            AABB box = candidate.m_20191_().m_82400_(width); Optional<Vec3> spot = box.m_82371_(from, to); double distance = box.m_82390_(from) ? 0d : spot.map(from::m_82557_).orElse(Double.MAX_VALUE);
            // Skips candidates the segment misses or that lie beyond the wall.
            if (distance == Double.MAX_VALUE || distance > wall) continue;
            // Rail shots pierce until eight targets have been hit
            hit.add(candidate.m_20148_()); KidController.projectileHit(attacker, candidate, cast, model(), damage); KidEffects.impact(level, spot.orElse(from), model() == RAIL ? 2 : 0); if (model() == RAIL && hit.size() < 8) continue; m_146870_(); return;
        }
        // The wall stops every shape, including a RAIL shot that has already pierced targets.
        if (wall != Double.MAX_VALUE) { KidEffects.impact(level, block.m_82450_(), model() == RAIL ? 2 : 0); m_146870_(); return; }
        // Sparks are spawned only on every fourth tick.
        m_20256_(motion); m_6034_(to.f_82479_, to.f_82480_, to.f_82481_); orient(motion); if (age % 4 == 0) KidEffects.sparks(level, to, model() == RAIL ? 5 : 1);
    }

    protected void m_7380_(CompoundTag tag) { tag.m_128379_("TransientKidProjectile", true); }
    /**
     * Loading clears `owner`, so a reloaded shot discards itself on its first tick.
     */
    protected void m_7378_(CompoundTag tag) { owner = null; }
    /**
     * The Forge spawn packet lets clients create the entity.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
