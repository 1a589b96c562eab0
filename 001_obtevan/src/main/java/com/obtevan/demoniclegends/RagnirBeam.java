/*
 * Implements a beam projectile that stores its end as an offset from its own position in synced
 * entity data, so clients can draw the line. `initialize` sets the owner and start point. It then
 * shortens the aim line to the loaded area and to the first block collider, and saves the offset.
 * On the server, the first tick that passes the ability-health check hands the hit to
 * `ThorBullet.resolve` once, and the entity removes itself at age `LIFETIME`. The static
 * `intersects` methods test a segment against a box within a radius. Save and load keep the
 * offset, the resolved flag, the age and the ability health.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityCleanup151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;
import com.obtevan.demoniclegends.upgrade.ThorBullet;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

/** Ragnir lightning beam: a line from its position to a synced endpoint, resolved once on the server. */
public final class RagnirBeam extends Projectile implements AbilityActor151 {
    /**
     * `MAX_LENGTH` caps the beam in blocks. `RADIUS` is the default tolerance for `intersects`,
     * and the render box is inflated by twice this value (32).
     */
    public static final double MAX_LENGTH = 160.0, RADIUS = 16.0;
    public static final int LIFETIME = 40;
    /**
     * Holds the endpoint relative to the entity position rather than in world coordinates, so
     * `endpoint()` adds it back to the current position. It is stored as floats.
     */
    private static final EntityDataAccessor<Vector3f> END = SynchedEntityData.m_135353_(RagnirBeam.class, EntityDataSerializers.f_268676_);
    private boolean resolved;
    public RagnirBeam(EntityType<? extends RagnirBeam> type, Level level) { super(type, level); f_19794_ = true; m_20242_(true); }
    @Override protected void m_8097_() {
        f_19804_.m_135372_(END, new Vector3f());
        // Ability health starts at -1 with max 0 until `newera$set151` assigns real values.
        m_20088_().m_135372_(newera$HP151, -1F); m_20088_().m_135372_(newera$MAX151, 0F);
    }
    public Vec3 endpoint() { var v = f_19804_.m_135370_(END); return m_20182_().m_82520_(v.x, v.y, v.z); }
    /**
     * Sets the position to `from` before the offset is computed, which makes the stored offset
     * relative to the entity position. The direction is the unit vector toward `aim`, and the
     * initial end lies `MAX_LENGTH` (160) blocks out.
     */
    public void initialize(LegendEntity owner, Vec3 from, Vec3 aim) {
        m_5602_(owner); m_146884_(from); Vec3 dir = aim.m_82546_(from).m_82541_(); Vec3 end = from.m_82549_(dir.m_82490_(MAX_LENGTH));
        // Stop before the first position outside the loaded world.
        for (int i = 0; i <= MAX_LENGTH; i++) { Vec3 p = from.m_82549_(dir.m_82490_(i)); if (!m_9236_().m_46805_(BlockPos.m_274446_(p))) { end = from.m_82549_(dir.m_82490_(Math.max(0, i - 1))); break; } }
        // Clips the line against block colliders, ignoring fluids, with the owner as the context
        // entity. A hit moves the end to the impact point, so the beam stops at the first solid
        // block.
        BlockHitResult block = m_9236_().m_45547_(new ClipContext(from, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
        if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();
        Vec3 d = end.m_82546_(from); f_19804_.m_135381_(END, new Vector3f((float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_));
    }
    /**
     * Uses `RADIUS` (16) as the tolerance.
     */
    public static boolean intersects(AABB box, Vec3 from, Vec3 to) { return intersects(box, from, to, RADIUS); }

    /** Whether the segment from-to passes within radius of the box, checked per slab-crossing interval. */
    public static boolean intersects(AABB box, Vec3 from, Vec3 to, double radius) {
        // Treats the segment as p(t) = o + d·t for t in [0,1]. Each axis's box planes split it
        // into intervals where the set of axes outside the box stays fixed, so squared distance is
        // a quadratic on each interval.
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
        double[] lo = {box.f_82288_, box.f_82289_, box.f_82290_}, hi = {box.f_82291_, box.f_82292_, box.f_82293_};
        // The eight slots hold the endpoints 0 and 1 plus at most two plane crossings on each of
        // three axes.
        double[] c = new double[8]; int n = 2; c[1] = 1;
        // Skips axes with near-zero direction because they cross no plane. Only crossings strictly
        // inside (0,1) are added, since both endpoints are already present.
        for (int a = 0; a < 3; a++) if (Math.abs(d[a]) > 1.0E-10) for (double v : new double[]{lo[a], hi[a]}) { double t = (v - o[a]) / d[a]; if (t > 0 && t < 1) c[n++] = t; }
        Arrays.sort(c, 0, n);
        for (int i = 0; i < n - 1; i++) {
            // Uses the interval midpoint to decide which faces are outside. A sums d², and B sums
            // d·(o − edge), so the squared distance over those axes is smallest at t = −B/A.
            double t = (c[i] + c[i + 1]) * .5, A = 0, B = 0; for (int a = 0; a < 3; a++) { double p = o[a] + d[a] * t; if (p < lo[a] || p > hi[a]) { double edge = p < lo[a] ? lo[a] : hi[a]; A += d[a] * d[a]; B += d[a] * (o[a] - edge); } }
            // Clamps that minimum into the interval. When A is near zero the segment is inside or
            // parallel there, so the midpoint is kept. Example: box [0,1]³ with a segment from
            // (-5,.5,.5) to (5,.5,.5) gives crossings .5 and .6. On [0,.5], A=100 and B=−50, so
            // t=.5 and the distance is 0, which returns true.
            t = A > 1.0E-20 ? Math.max(c[i], Math.min(c[i + 1], -B / A)) : t; double dist = 0;
            for (int a = 0; a < 3; a++) { double p = o[a] + d[a] * t, e = p < lo[a] ? lo[a] - p : p > hi[a] ? p - hi[a] : 0; dist += e * e; }
            // The small epsilon lets a distance exactly equal to the radius count as a hit despite
            // rounding.
            if (dist <= radius * radius + 1.0E-8) return true;
        }
        return false;
    }

    private void resolve(ServerLevel level, LegendEntity owner) {
        ThorBullet.resolve(this, level, owner);
    }
    @Override public void m_8119_() {
        // If `AbilityHealth151.tick` returns false, the whole tick, including `super`, is skipped.
        // Client copies stop after the base tick.
        if (!AbilityHealth151.tick(this)) return; super.m_8119_(); if (m_9236_().f_46443_) return;
        // The flag is set before the owner check, so a beam without a `LegendEntity` owner never
        // resolves later. Because it is saved, a reloaded beam does not hit twice.
        if (!resolved) { resolved = true; if (m_19749_() instanceof LegendEntity owner) resolve((ServerLevel) m_9236_(), owner); }
        // A lifetime of 40 ticks is two seconds at 20 ticks per second.
        if (f_19797_ >= LIFETIME) m_146870_();
    }
    /**
     * The render box spans from the start to the endpoint, inflated by 32 so a long thin beam is
     * not culled.
     */
    @Override public AABB m_6921_() { return new AABB(m_20182_(), endpoint()).m_82400_(RADIUS * 2); }
    /**
     * Renders for any distance value below 262144 (256·1024).
     */
    @Override public boolean m_6783_(double distance) { return distance < 256D * 1024D; }
    /**
     * Saves the offset as doubles together with the resolved flag and the age, so after loading
     * the beam neither re-resolves nor restarts its lifetime.
     */
    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); Vec3 d = endpoint().m_82546_(m_20182_()); tag.m_128347_("EndX", d.f_82479_); tag.m_128347_("EndY", d.f_82480_); tag.m_128347_("EndZ", d.f_82481_); tag.m_128379_("Resolved", resolved); tag.m_128405_("Age", f_19797_); AbilityHealth151.save(this, tag); }
    @Override protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); f_19804_.m_135381_(END, new Vector3f((float) tag.m_128459_("EndX"), (float) tag.m_128459_("EndY"), (float) tag.m_128459_("EndZ"))); resolved = tag.m_128471_("Resolved"); f_19797_ = tag.m_128451_("Age"); AbilityHealth151.load(this, tag); }
    /**
     * Spawns through `NetworkHooks`, which this modded entity type needs on clients.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    // Synced ability health and owner/cleanup hooks.
    private static final EntityDataAccessor<Float> newera$HP151 = SynchedEntityData.m_135353_(RagnirBeam.class, EntityDataSerializers.f_135029_),
            newera$MAX151 = SynchedEntityData.m_135353_(RagnirBeam.class, EntityDataSerializers.f_135029_);
    @Override public float newera$hp151() { return m_20088_().m_135370_(newera$HP151); }
    @Override public float newera$max151() { return m_20088_().m_135370_(newera$MAX151); }
    @Override public void newera$set151(float hp, float max) { m_20088_().m_135381_(newera$HP151, hp); m_20088_().m_135381_(newera$MAX151, max); }
    @Override public Entity newera$owner151() { return m_19749_(); }
    @Override public int newera$variant151() { return 0; }
    /**
     * Breaking the ability delegates removal to `AbilityCleanup151.destroy`.
     */
    @Override public void newera$break151() { AbilityCleanup151.destroy(this); }
    /**
     * Damage goes to the shared ability-health logic instead of the projectile default.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return AbilityHealth151.hurt(this, source, amount); }
    @Override public boolean m_6087_() { return AbilityHealth151.pickable(this); }
}
