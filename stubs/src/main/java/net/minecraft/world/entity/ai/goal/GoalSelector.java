// Stand-in for Minecraft: net.minecraft.world.entity.ai.goal.GoalSelector (runs the registered goals by priority and flags).
package net.minecraft.world.entity.ai.goal;

import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }
    public void m_262460_(Predicate<Goal> filter) { availableGoals.removeIf(w -> { if (filter.test(w.m_26002_())) { w.m_8041_(); return true; } return false; }); lockedFlags.values().removeIf(w -> !availableGoals.contains(w)); }

    /**
     * Nothing here can disable flags, so disabledFlags stays empty, unlike Minecraft's selector.
     */
    public void m_25373_() {
        for (WrappedGoal w : availableGoals)
            if (w.m_26015_() && (!Collections.disjoint(w.m_7684_(), disabledFlags) || !w.m_8045_())) w.m_8041_();
        lockedFlags.values().removeIf(w -> !w.m_26015_());
        List<WrappedGoal> sorted = new ArrayList<>(availableGoals);
        // Goals are tried by priority; Minecraft tries them in insertion order, letting later
        // higher-priority goals replace ones started earlier that tick.
        sorted.sort(Comparator.comparingInt(WrappedGoal::m_26012_));
        for (WrappedGoal w : sorted) {
            if (w.m_26015_() || !Collections.disjoint(w.m_7684_(), disabledFlags)) continue;
            boolean free = true;
            for (Goal.Flag f : w.m_7684_()) { WrappedGoal holder = lockedFlags.get(f); if (holder != null && !holder.m_7620_(w)) { free = false; break; } }
            if (!free || !w.m_8036_()) continue;
            for (Goal.Flag f : w.m_7684_()) { WrappedGoal holder = lockedFlags.get(f); if (holder != null) holder.m_8041_(); lockedFlags.put(f, w); }
            w.m_8056_();
        }
        for (WrappedGoal w : new ArrayList<>(availableGoals)) if (w.m_26015_()) w.m_8037_();
    }
}
