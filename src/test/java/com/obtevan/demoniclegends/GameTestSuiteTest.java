package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The project's @GameTestHolder suite, registered in the game and run by the host's `/test runall`. */
class GameTestSuiteTest {
    @Test
    void giantConversionTestsPassFromTestRunall() {
        String out = Game.line("/test runall");
        assertTrue(out.contains("[chat] All 6 tests ran; every required test passed"), out);
        Game.clear();
    }
}
