// Stand-in for Minecraft: net.minecraft.gametest.framework.GameTestRunner (runs test functions tick by tick on a server level and reports each result).
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public class GameTestRunner {
    /** Runs each test until it succeeds, throws, or passes its timeout; prints one line per test and returns the failures. */
    public static List<String> run(MinecraftServer server, Collection<TestFunction> tests) {
        List<String> failures = new ArrayList<>();
        ServerLevel level = server.m_129783_();
        int slot = 0;
        for (TestFunction test : tests) {
            GameTestHelper helper = new GameTestHelper(level, new BlockPos(slot++ * 64, level.m_220360_().m_123342_(), 1000));
            try { test.m_128076_(helper); } catch (Throwable t) { helper.fail(t); }
            for (int tick = 0; tick < test.m_128078_() && !helper.succeeded() && helper.failure() == null; tick++) { server.m_5705_(() -> true); helper.tick(); }
            String result = helper.failure() != null ? "failed: " + helper.failure().getMessage() : helper.succeeded() ? "passed" : "failed: timed out after " + test.m_128078_() + " ticks";
            System.out.println("[gametest] " + test.m_128075_() + " " + result);
            if (!helper.succeeded() && test.m_128079_()) failures.add(test.m_128075_() + " " + result);
        }
        return failures;
    }
}
