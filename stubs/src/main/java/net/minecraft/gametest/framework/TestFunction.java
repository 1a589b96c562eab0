// Stand-in for Minecraft: net.minecraft.gametest.framework.TestFunction (a named test: batch, structure, timeout, body).
package net.minecraft.gametest.framework;

import java.util.function.Consumer;

public class TestFunction {
    private final String batchName, testName, structureName; private final int maxTicks; private final long setupTicks; private final boolean required; private final Consumer<GameTestHelper> function;
    public TestFunction(String batch, String testName, String structure, int maxTicks, long setupTicks, boolean required, Consumer<GameTestHelper> function) {
        batchName = batch; this.testName = testName; structureName = structure; this.maxTicks = maxTicks; this.setupTicks = setupTicks; this.required = required; this.function = function;
    }
    public void m_128076_(GameTestHelper helper) { function.accept(helper); }
    public String m_128075_() { return testName; }
    public String m_128077_() { return structureName; }
    public int m_128078_() { return maxTicks; }
    public boolean m_128079_() { return required; }
    public String m_128080_() { return batchName; }
    public long m_128081_() { return setupTicks; }
}
