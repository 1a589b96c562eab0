// Stand-in for Minecraft: net.minecraft.world.entity.ai.goal.RandomStrollGoal (walks to a random nearby point now and then).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob f_25725_;
    protected double f_25726_, f_25727_, f_25728_;
    protected final double f_25729_;
    protected int f_25730_;
    public RandomStrollGoal(PathfinderMob mob, double speed) { this(mob, speed, 120); }
    public RandomStrollGoal(PathfinderMob mob, double speed, int interval) { f_25725_ = mob; f_25729_ = speed; f_25730_ = interval; m_7021_(EnumSet.of(Flag.MOVE)); }
    @Override public boolean m_8036_() {
        if (f_25725_.m_20160_() || f_25725_.m_217043_().m_188503_(m_186073_(f_25730_)) != 0) return false;
        Vec3 pos = m_7037_();
        if (pos == null) return false;
        f_25726_ = pos.f_82479_; f_25727_ = pos.f_82480_; f_25728_ = pos.f_82481_;
        return true;
    }
    protected int m_186073_(int ticks) { return Math.max(1, m_183277_(ticks)); }
    /**
     * Picks a point 3 to 10 blocks away at the mob's own height with no terrain check, where
     * Minecraft asks DefaultRandomPos for a spot.
     */
    protected Vec3 m_7037_() {
        double a = f_25725_.m_217043_().m_188500_() * Math.PI * 2, r = 3 + f_25725_.m_217043_().m_188500_() * 7;
        return new Vec3(f_25725_.m_20185_() + Math.cos(a) * r, f_25725_.m_20186_(), f_25725_.m_20189_() + Math.sin(a) * r);
    }
    @Override public boolean m_8045_() { return !f_25725_.m_21573_().m_26571_() && !f_25725_.m_20160_(); }
    @Override public void m_8056_() { f_25725_.m_21573_().m_26519_(f_25726_, f_25727_, f_25728_, f_25729_); }
    @Override public void m_8041_() { f_25725_.m_21573_().m_26573_(); }
}
