// Stand-in for Minecraft: net.minecraft.world.entity.ai.goal.target.TargetGoal (keeps a mob's target while it stays valid and in range).
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected final Mob f_26135_;
    protected final boolean f_26136_;
    protected LivingEntity f_26137_;
    public TargetGoal(Mob mob, boolean mustSee) { f_26135_ = mob; f_26136_ = mustSee; }
    @Override public boolean m_8045_() {
        LivingEntity t = f_26135_.m_5448_();
        if (t == null) t = f_26137_;
        if (t == null || !f_26135_.m_6779_(t) || !t.m_6084_()) return false;
        double range = m_7623_();
        // Sight is not rechecked here, while Minecraft's goal drops a target left unseen longer
        // than its memory ticks.
        if (f_26135_.m_20280_(t) > range * range) return false;
        f_26135_.m_6710_(t);
        return true;
    }
    protected double m_7623_() { return f_26135_.m_21133_(Attributes.f_22277_); }
    @Override public void m_8056_() {}
    @Override public void m_8041_() { f_26135_.m_6710_(null); f_26137_ = null; }
    protected boolean m_26150_(LivingEntity target) { return target != null && target != f_26135_ && target.m_6084_() && f_26135_.m_6779_(target) && !f_26135_.m_7307_(target) && (!f_26136_ || f_26135_.m_21574_().m_148306_(target)); }
}
