// Stand-in for Minecraft: net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal (targets whoever last hurt the mob).
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private int timestamp;
    public HurtByTargetGoal(PathfinderMob mob, Class<?>... ignore) { super(mob, true); toIgnoreDamage = ignore; m_7021_(EnumSet.of(Flag.TARGET)); }
    @Override public boolean m_8036_() {
        LivingEntity attacker = f_26135_.m_21188_();
        if (f_26135_.m_21213_() == timestamp || attacker == null) return false;
        for (Class<?> c : toIgnoreDamage) if (c.isInstance(attacker)) return false;
        return f_26135_.m_6779_(attacker) && !f_26135_.m_7307_(attacker);
    }
    /**
     * Never alerts nearby mobs of the same kind, unlike Minecraft's goal with its alert option
     * set.
     */
    @Override public void m_8056_() { f_26135_.m_6710_(f_26135_.m_21188_()); f_26137_ = f_26135_.m_5448_(); timestamp = f_26135_.m_21213_(); super.m_8056_(); }
}
