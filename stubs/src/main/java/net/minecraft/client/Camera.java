// Stand-in for Minecraft: net.minecraft.client.Camera (the view: at its entity's eyes, or standing back from them when detached).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private BlockGetter level;
    private Entity f_90551_;
    private boolean detached;
    private Vec3 position = new Vec3(0, 0, 0);
    private float xRot, yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0F, 0F, 1F);

    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.level = level;
        this.f_90551_ = entity;
        this.detached = detached;
        m_90572_(entity.f_19859_ + (entity.m_146908_() - entity.f_19859_) * partialTick, entity.f_19860_ + (entity.m_146909_() - entity.f_19860_) * partialTick);
        // Uses the entity's current eye height; Minecraft blends the camera's old and new eye
        // heights by the partial tick.
        m_90584_(entity.f_19854_ + (entity.m_20185_() - entity.f_19854_) * partialTick,
                entity.f_19855_ + (entity.m_20186_() - entity.f_19855_) * partialTick + entity.m_20192_(),
                entity.f_19856_ + (entity.m_20189_() - entity.f_19856_) * partialTick);
        // A sleeping entity in first person keeps its own angles here; Minecraft turns to the
        // bed's direction and lifts 0.3.
        if (detached) {
            if (mirrored) m_90572_(yRot + 180.0F, -xRot);
            m_90568_(-m_90566_(4.0), 0.0, 0.0);
        }
    }

    public Entity m_90592_() { return f_90551_; }
    public boolean m_90594_() { return detached; }
    public Vec3 m_90583_() { return position; }
    public float m_90589_() { return xRot; }
    public float m_90590_() { return yRot; }
    public Quaternionf m_253121_() { return rotation; }
    public Vector3f m_253058_() { return forwards; }

    /** Forge's: the angles a ComputeCameraAngles handler set. */
    public void setAnglesInternal(float yaw, float pitch) { m_90572_(yaw, pitch); }
    protected void m_90572_(float yaw, float pitch) {
        xRot = pitch; yRot = yaw;
        rotation.rotationYXZ(-yaw * ((float) Math.PI / 180F), pitch * ((float) Math.PI / 180F), 0F);
        forwards.set(0F, 0F, 1F).rotate(rotation);
    }
    protected void m_90584_(double x, double y, double z) { position = new Vec3(x, y, z); }
    protected void m_90568_(double distance, double vertical, double horizontal) {
        Vector3f up = new Vector3f(0F, 1F, 0F).rotate(rotation), left = new Vector3f(1F, 0F, 0F).rotate(rotation);
        m_90584_(position.f_82479_ + forwards.x() * distance + up.x() * vertical + left.x() * horizontal,
                position.f_82480_ + forwards.y() * distance + up.y() * vertical + left.y() * horizontal,
                position.f_82481_ + forwards.z() * distance + up.z() * vertical + left.z() * horizontal);
    }
    /** How far back a detached camera may stand: the distance, shortened where a block is in the way (rays from the eight corners). */
    protected double m_90566_(double distance) {
        // A null level gives the full distance here; Minecraft clips without this check.
        if (level == null) return distance;
        for (int i = 0; i < 8; i++) {
            float dx = ((i & 1) * 2 - 1) * 0.1F, dy = ((i >> 1 & 1) * 2 - 1) * 0.1F, dz = ((i >> 2 & 1) * 2 - 1) * 0.1F;
            Vec3 from = new Vec3(position.f_82479_ + dx, position.f_82480_ + dy, position.f_82481_ + dz);
            Vec3 to = new Vec3(from.f_82479_ - forwards.x() * distance, from.f_82480_ - forwards.y() * distance, from.f_82481_ - forwards.z() * distance);
            HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, f_90551_));
            if (hit.m_6662_() != HitResult.Type.MISS) distance = Math.min(distance, hit.m_82450_().m_82554_(position));
        }
        return distance;
    }
}
