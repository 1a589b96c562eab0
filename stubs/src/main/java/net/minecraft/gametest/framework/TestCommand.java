// Stand-in for Minecraft: net.minecraft.gametest.framework.TestCommand (/test runall, /test run <name>: the registered game
// tests run by the game test runner, each result printed).
package net.minecraft.gametest.framework;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * Only runall and run exist here, and tests run at once, without batches or placed structures as
 * in the game's test command.
 */
public class TestCommand {
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("test").requires(s -> s.m_6761_(2))
            .then(Commands.m_82127_("runall").executes(c -> run(c.getSource(), GameTestRegistry.m_127658_())))
            .then(Commands.m_82127_("run").then(Commands.m_82129_("testName", StringArgumentType.word()).executes(c -> {
                    String name = StringArgumentType.getString(c, "testName");
                    List<TestFunction> test = GameTestRegistry.m_127658_().stream().filter(t -> t.m_128075_().equals(name)).toList();
                    if (test.isEmpty()) { c.getSource().m_81352_(Component.m_237113_("No such test: " + name)); return 0; }
                    return run(c.getSource(), test);
                }))));
    }

    private static int run(CommandSourceStack source, Collection<TestFunction> tests) {
        source.m_288197_(() -> Component.m_237113_("Running " + tests.size() + " tests..."), false);
        List<String> failed = GameTestRunner.run(source.m_81377_(), tests);
        if (failed.isEmpty()) source.m_288197_(() -> Component.m_237113_("All " + tests.size() + " tests ran; every required test passed"), false);
        else source.m_81352_(Component.m_237113_(failed.size() + " required tests failed: " + String.join(", ", failed)));
        return tests.size();
    }
}
