// Stand-in for Minecraft: net.minecraft.world.entity.ai.control.BodyRotationControl (keeps the body turned toward the head).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class BodyRotationControl implements Control {
    private final Mob mob;
    public BodyRotationControl(Mob mob) { this.mob = mob; }
    public void m_8121_() { mob.f_20883_ = m_24991_(mob.f_20883_, mob.f_20885_, 75.0F); }
}
