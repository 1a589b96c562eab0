// Stand-in for Minecraft: net.minecraft.world.entity.ai.control.LookControl (turns a mob's head toward a point).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl implements Control {
    protected final Mob f_24937_;
    protected float f_24938_, f_24939_;
    protected int f_186068_;
    protected double f_24941_, f_24942_, f_24943_;
    public LookControl(Mob mob) { this.f_24937_ = mob; }
    public void m_24960_(Entity e, float yMax, float xMax) { m_24950_(e.m_20185_(), eyeY(e), e.m_20189_(), yMax, xMax); }
    /**
     * Fixed limits; Minecraft uses the mob's own head turn limits.
     */
    public void m_24946_(double x, double y, double z) { m_24950_(x, y, z, 10.0F, 40.0F); }
    public void m_24950_(double x, double y, double z, float yMax, float xMax) { f_24941_ = x; f_24942_ = y; f_24943_ = z; f_24938_ = yMax; f_24939_ = xMax; f_186068_ = 2; }
    private static double eyeY(Entity e) { return e instanceof LivingEntity l ? l.m_20188_() : (e.m_20191_().f_82289_ + e.m_20191_().f_82292_) / 2.0; }
    /**
     * Unlike Minecraft, the stub doesn't reset pitch each tick, and when idle the head neither
     * turns back toward the body nor is clamped to it.
     */
    public void m_8128_() {
        if (f_186068_ > 0) {
            f_186068_--;
            double dx = f_24941_ - f_24937_.m_20185_(), dy = f_24942_ - f_24937_.m_20188_(), dz = f_24943_ - f_24937_.m_20189_();
            double h = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(dy) > 1.0E-5 || h > 1.0E-5) {
                f_24937_.f_20885_ = m_24991_(f_24937_.f_20885_, (float) (Math.atan2(dz, dx) * (180F / Math.PI)) - 90.0F, f_24938_);
                f_24937_.m_146926_(m_24991_(f_24937_.m_146909_(), (float) -(Math.atan2(dy, h) * (180F / Math.PI)), f_24939_));
            }
        }
    }
}
