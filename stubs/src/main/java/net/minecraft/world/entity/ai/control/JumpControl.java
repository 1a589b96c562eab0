// Stand-in for Minecraft: net.minecraft.world.entity.ai.control.JumpControl.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class JumpControl implements Control {
    private final Mob mob;
    protected boolean f_24897_;
    public JumpControl(Mob mob) { this.mob = mob; }
    public void m_24901_() { f_24897_ = true; }
    /**
     * Sets the upward speed itself; Minecraft only sets the mob's jumping flag.
     */
    public void m_8124_() { if (f_24897_ && mob.m_20096_()) mob.m_20334_(mob.m_20184_().f_82479_, 0.42, mob.m_20184_().f_82481_); f_24897_ = false; }
}
