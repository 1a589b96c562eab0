package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Each built mixin listed in a config named by mods.toml applies to its targets: the program starts as `mvn exec:java` runs it,
 *  with -Dmixin.loadTargets=true, so every target loads through the launcher's Mixin transformer. */
class MixinTargetsTest {
    @Test
    void everyMixinAppliesWhenItsTargetLoads() throws IOException, InterruptedException {
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dmixin.loadTargets=true", "-cp",
            System.getProperty("java.class.path"), "net.minecraftforge.server.Launcher", Path.of("target", "run-mixin-targets").toString())
            .redirectErrorStream(true).start();
        game.getOutputStream().close();
        String out = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        game.waitFor();
        assertTrue(out.contains("[launcher] ready"), out);
        assertFalse(out.contains("loads without its mixins") || out.contains("[mixin/ERROR]"), out);
    }
}
