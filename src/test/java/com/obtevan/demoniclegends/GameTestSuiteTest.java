package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;
import net.minecraft.gametest.framework.GameTestRegistry;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.gametest.framework.TestFunction;
import org.junit.jupiter.api.Test;

/** The project's @GameTestHolder suite, collected and run by the host's game test runner. */
class GameTestSuiteTest {
    @Test
    void giantConversionTestsPass() {
        Game.start();
        List<TestFunction> suite = GameTestRegistry.m_127658_().stream()
            .filter(t -> Set.of("giantconversiontests.automaticpaironlyregularnearimuko",
                "giantconversiontests.demoniccombatandhardallyprotection", "giantconversiontests.interruptedportalrestoresoriginal",
                "giantconversiontests.conversionresumessavedportalinbothstages", "giantconversiontests.bothgiantsautomaticallypursueandfight",
                "giantconversiontests.orphanedlockrecoversafterreload").contains(t.m_128075_())).toList();
        assertEquals(6, suite.size());
        assertEquals(List.of(), GameTestRunner.run(Game.server(), suite));
    }
}
