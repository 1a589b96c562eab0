// Stand-in for Minecraft: net.minecraft.gametest.framework.GameTestHelper (a running test: its level, origin, scheduled steps, success or failure).
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class GameTestHelper {
    private final ServerLevel level; private final BlockPos origin; private long tick; private boolean succeeded; private Throwable failure;
    private final List<long[]> delays = new ArrayList<>(); private final List<Runnable> delayed = new ArrayList<>(); private final List<GameTestSequence> sequences = new ArrayList<>();
    public GameTestHelper(ServerLevel level, BlockPos origin) { this.level = level; this.origin = origin; }
    public ServerLevel m_177100_() { return level; }
    /**
     * Only adds the offset to the origin; the game's helper also turns it by the test's rotation
     * about the structure block.
     */
    public BlockPos m_177449_(BlockPos relative) { return origin.m_121955_(relative); }
    public void m_177306_(long ticks, Runnable r) { delays.add(new long[]{tick + ticks}); delayed.add(r); }
    public GameTestSequence m_177425_() { GameTestSequence s = new GameTestSequence(this); sequences.add(s); return s; }
    public void m_177412_() { succeeded = true; }
    public void m_177289_(String message) { throw new GameTestAssertException(message); }
    public void m_246336_(boolean condition, String message) { if (!condition) throw new GameTestAssertException(message); }
    public boolean succeeded() { return succeeded; }
    public Throwable failure() { return failure; }
    public void fail(Throwable t) { if (failure == null) failure = t; }
    public void tick() {
        tick++;
        try {
            for (int i = 0; i < delayed.size(); i++) if (delays.get(i)[0] <= tick) { Runnable r = delayed.remove(i); delays.remove(i); i--; r.run(); }
            for (GameTestSequence s : new ArrayList<>(sequences)) s.tick();
        } catch (Throwable t) { fail(t); }
    }
}
