// Stand-in for Minecraft: net.minecraft.world.entity.projectile.ProjectileUtil (what a projectile's next move hits; turn along the motion).
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    public static HitResult m_278158_(Entity projectile, Predicate<Entity> filter) {
        Vec3 motion = projectile.m_20184_(), from = projectile.m_20182_(), to = from.m_82549_(motion);
        Level level = projectile.m_9236_();
        HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        HitResult entityHit = m_37304_(level, projectile, from, to, projectile.m_20191_().m_82369_(motion).m_82400_(1.0), filter);
        return entityHit != null ? entityHit : hit;
    }
    public static EntityHitResult m_37304_(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE; Entity found = null; Vec3 at = null;
        for (Entity e : level.m_6249_(projectile, area, filter)) {
            var clip = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (clip.isPresent()) { double d = from.m_82557_(clip.get()); if (d < best) { best = d; found = e; at = clip.get(); } }
        }
        return found == null ? null : new EntityHitResult(found, at);
    }
    public static void m_37284_(Entity entity, float factor) {
        Vec3 v = entity.m_20184_();
        if (v.m_82556_() == 0.0) return;
        double h = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
        float yaw = (float) (Math.atan2(v.f_82481_, v.f_82479_) * (180F / Math.PI)) + 90.0F, pitch = (float) (Math.atan2(h, v.f_82480_) * (180F / Math.PI)) - 90.0F;
        entity.m_146926_(lerpRotation(entity.f_19860_, pitch, factor));
        entity.m_146922_(lerpRotation(entity.f_19859_, yaw, factor));
    }
    private static float lerpRotation(float from, float to, float t) { while (to - from < -180.0F) from -= 360.0F; while (to - from >= 180.0F) from += 360.0F; return from + (to - from) * t; }
}
