// Stand-in for Minecraft: net.minecraft.gametest.framework.GameTestSequence (steps run tick by tick).
package net.minecraft.gametest.framework;

import java.util.ArrayDeque;
import java.util.Deque;

public class GameTestSequence {
    private final GameTestHelper helper; private final Deque<Step> steps = new ArrayDeque<>();
    private record Step(Runnable body, boolean waitUntil) {}
    GameTestSequence(GameTestHelper helper) { this.helper = helper; }
    public GameTestSequence m_177552_(Runnable condition) { steps.add(new Step(condition, true)); return this; }
    public GameTestSequence m_177562_(Runnable action) { steps.add(new Step(action, false)); return this; }
    public void m_177543_() { steps.add(new Step(helper::m_177412_, false)); }
    public GameTestSequence m_177546_(int ticks, Runnable action) {
        long[] left = {ticks};
        steps.add(new Step(() -> { if (left[0]-- > 0) throw new GameTestAssertException("waiting"); }, true));
        return m_177562_(action);
    }
    void tick() {
        while (!steps.isEmpty()) {
            Step s = steps.peek();
            if (s.waitUntil) { try { s.body.run(); } catch (GameTestAssertException notYet) { return; } }
            else s.body.run();
            steps.poll();
        }
    }
    boolean done() { return steps.isEmpty(); }
}
