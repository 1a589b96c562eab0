// Stand-in for Minecraft: net.minecraft.world.entity.Entity (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity;

public abstract class Entity {
    // Minimal members the world stand-in calls (added on branch s3); the entity stand-in (branch s4) supersedes them.
    private static int nextId;
    private final int id = ++nextId; private java.util.UUID uuid = java.util.UUID.randomUUID(); private net.minecraft.world.level.Level level; private EntityType<?> type;
    private double x, y, z; private float yRot, xRot; private net.minecraft.world.phys.Vec3 deltaMovement = net.minecraft.world.phys.Vec3.f_82478_;
    private boolean removed; private Entity vehicle; private final java.util.Set<String> tags = new java.util.HashSet<>();
    public int m_19879_() { return id; }
    public java.util.UUID m_20148_() { return uuid; }
    public EntityType<?> m_6095_() { return type; }
    public net.minecraft.world.level.Level m_9236_() { return level; }
    public void setLevel(net.minecraft.world.level.Level level) { this.level = level; }
    public void onAddedToWorld() {}
    public void onRemovedFromWorld() {}
    public boolean isMultipartEntity() { return false; }
    public net.minecraftforge.entity.PartEntity<?>[] getParts() { return null; }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public net.minecraft.world.phys.Vec3 m_20182_() { return new net.minecraft.world.phys.Vec3(x, y, z); }
    public net.minecraft.core.BlockPos m_20183_() { return net.minecraft.core.BlockPos.m_274561_(x, y, z); }
    public double m_20275_(double px, double py, double pz) { double a = x - px, b = y - py, c = z - pz; return a * a + b * b + c * c; }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) { this.x = x; this.y = y; this.z = z; this.yRot = yRot; this.xRot = xRot; }
    public net.minecraft.world.phys.AABB m_20191_() { return new net.minecraft.world.phys.AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3); }
    public float m_20192_() { return 1.62F; }
    public net.minecraft.world.phys.Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(net.minecraft.world.phys.Vec3 v) { deltaMovement = v; }
    public Entity m_20202_() { return vehicle; }
    public boolean m_6084_() { return !removed; }
    public boolean m_213877_() { return removed; }
    public boolean m_5833_() { return false; }
    public boolean m_5829_() { return false; }
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }
    public void m_8119_() {}
    public net.minecraft.network.chat.Component m_5446_() { return net.minecraft.network.chat.Component.m_237113_(getClass().getSimpleName()); }
    public net.minecraft.network.chat.Component m_7755_() { return m_5446_(); }
    public java.util.Set<String> m_19880_() { return tags; }
    public interface MoveFunction {
    }
    public enum RemovalReason {
    }
}
