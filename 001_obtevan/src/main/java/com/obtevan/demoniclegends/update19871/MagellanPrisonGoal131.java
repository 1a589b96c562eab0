/*
 * An AI goal that takes movement and look control while Prison131.chasing holds for its mob, and
 * calls Prison131.hunt every tick, since m_183429_ asks for per-tick updates.
 */
package com.obtevan.demoniclegends.update19871;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public final class MagellanPrisonGoal131 extends Goal {
    private final Mob owner;
    public MagellanPrisonGoal131(Mob owner) { this.owner = owner; m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
    @Override public boolean m_8036_() { return Prison131.chasing(owner); }
    @Override public boolean m_8045_() { return Prison131.chasing(owner); }
    @Override public boolean m_183429_() { return true; }
    @Override public void m_8037_() { Prison131.hunt(owner); }
}
