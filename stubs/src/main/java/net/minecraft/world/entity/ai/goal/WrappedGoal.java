// Stand-in for Minecraft: net.minecraft.world.entity.ai.goal.WrappedGoal (a goal with its priority and running state).
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal extends Goal {
    private final Goal goal;
    private final int priority;
    private boolean running;
    /**
     * Equality here is identity, unlike Minecraft's WrappedGoal, whose equals and hashCode follow
     * the wrapped goal.
     */
    public WrappedGoal(int priority, Goal goal) { this.priority = priority; this.goal = goal; m_7021_(goal.m_7684_()); }
    public boolean m_7620_(WrappedGoal other) { return m_6767_() && other.m_26012_() < m_26012_(); }
    @Override public boolean m_8036_() { return goal.m_8036_(); }
    @Override public boolean m_8045_() { return goal.m_8045_(); }
    @Override public boolean m_6767_() { return goal.m_6767_(); }
    @Override public void m_8056_() { if (!running) { running = true; goal.m_8056_(); } }
    @Override public void m_8041_() { if (running) { running = false; goal.m_8041_(); } }
    @Override public boolean m_183429_() { return goal.m_183429_(); }
    @Override public void m_8037_() { goal.m_8037_(); }
    @Override public java.util.EnumSet<Flag> m_7684_() { return goal.m_7684_(); }
    public boolean m_26015_() { return running; }
    public int m_26012_() { return priority; }
    public Goal m_26002_() { return goal; }
}
