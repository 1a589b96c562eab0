/*
 * Exercises operator commands: build and performance diagnostics, FPS recording and the race debug
 * line, the cooldown reset, per-type spawn control with /neweraspawns, a /tp that ends a fall, and
 * the world-type check on map repair. Each refusal to a plain player goes through
 * EconomyTest.asNonOperator, which must return 0 or print Unknown command. There is no per-test
 * setup; tpEndsAFall clears the level itself, and nusjuros counts the live entities of a single
 * type.
 */
package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.races1960.RaceState;
import com.obtevan.demoniclegends.release.BuildInfo;
import com.obtevan.demoniclegends.systems.NativeCooldown;
import com.obtevan.demoniclegends.update19521.SpawnData19521;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

/** Operator tools: diagnostics, cooldown reset, spawn control, map repair. */
class ServerToolsTest {
    @Test
    void diagnosticsReportWhatTheyMeasure() {
        assertTrue(Game.line("/newerabuild").contains(BuildInfo.summary()));
        Game.tick(2);
        // The reset clears the samples gathered during the two ticks before it.
        assertTrue(Game.line("/neweraperf reset").contains("New Era ticks: 0 samples"));
        Game.tick(3);
        // Three ticks after the reset give exactly 3 samples, one per tick.
        assertTrue(Game.line("/neweraperf").contains("New Era ticks: 3 samples"));
        assertTrue(Game.line("/newerafps start").contains("New Era FPS recording started."));
        assertTrue(Game.line("/newerafps report").contains("New Era FPS: no sample yet."), "no frame is drawn here");
        // The debug line has to name the race id that RaceState holds for the player.
        assertTrue(Game.line("/neweraraces debug").contains("Race=" + RaceState.get(Game.player()).id + ", body="));
    }

    @Test
    void cooldownResetClearsOnlyForOperators() {
        NativeCooldown.start(Game.player(), "LegendsFruitReadyTest", 600);
        // Overwrites the stored ready time with 99_999, so the key exists when the reset runs.
        Game.player().getPersistentData().m_128356_("LegendsFruitReadyTest", 99_999L);
        // A plain player's reset returns 0 and leaves the key in place, as the next line shows.
        assertEquals(0, EconomyTest.asNonOperator("/newera cooldown reset"));
        assertTrue(Game.player().getPersistentData().m_128441_("LegendsFruitReadyTest"));
        assertTrue(Game.line("/newera cooldown reset").contains("MinePiece cooldowns reset to 0."));
        // The operator's reset removes the key, and NativeCooldown then reports ready.
        assertFalse(Game.player().getPersistentData().m_128441_("LegendsFruitReadyTest"));
        assertTrue(NativeCooldown.ready(Game.player()));
    }

    @Test
    void disabledTypesDoNotSpawn() {
        // Disabling a type leaves its maximum unlimited, and the summon that follows is still
        // refused.
        assertTrue(Game.line("/neweraspawns disable minepiece:ethanbaron_v_nusjuro").contains("minepiece:ethanbaron_v_nusjuro: disabled, maximum unlimited"));
        Game.line("/summon minepiece:ethanbaron_v_nusjuro");
        assertEquals(0, nusjuros());
        Game.line("/neweraspawns unlimited minepiece:ethanbaron_v_nusjuro");
        Game.line("/summon minepiece:ethanbaron_v_nusjuro");
        assertEquals(1, nusjuros());
        // Waits up to 100 ticks for the NPC census to complete. With one entity already present
        // and counted, the maximum of 1 then refuses the next summon.
        for (int i = 0; i < 100 && !SpawnData19521.get(Game.server()).complete; i++) Game.tick(1); // the NPC census
        Game.line("/neweraspawns set minepiece:ethanbaron_v_nusjuro 1");
        Game.line("/summon minepiece:ethanbaron_v_nusjuro");
        assertEquals(1, nusjuros(), "the maximum is reached");
        Game.line("/neweraspawns unlimited minepiece:ethanbaron_v_nusjuro");
        // Vanilla types such as pig are rejected; only registered MinePiece types can be set.
        assertTrue(Game.line("/neweraspawns set minecraft:pig 3").contains("Choose a registered MinePiece"));
        assertEquals(0, EconomyTest.asNonOperator("/neweraspawns enable minepiece:ethanbaron_v_nusjuro"));
    }

    private static long nusjuros() {
        // Looks the type up once by id and compares each entity's type with it by identity.
        Object type = BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation("minepiece:ethanbaron_v_nusjuro"));
        long n = 0;
        for (var e : Game.level().m_8583_()) if (e.m_6095_() == type && e.m_6084_()) n++;
        return n;
    }

    /** A creative player's fall ends with /tp: back in survival, he lands unhurt. */
    @Test
    void tpEndsAFall() {
        Game.clear(); // no mob left by the other tests strikes him meanwhile
        var p = Game.player();
        // Saves the starting position as text before the player is moved up to y 300.
        String home = p.m_20185_() + " " + p.m_20186_() + " " + p.m_20189_();
        Game.line("/gamemode creative");
        Game.line("/tp @s " + p.m_20185_() + " 300 " + p.m_20189_());
        // Sixty ticks of falling in creative build up a fall that would hurt a survival player.
        Game.tick(60);
        Game.line("/tp @s " + home);
        Game.line("/gamemode survival");
        Game.tick(20);
        // Full health after 20 survival ticks shows the /tp cancelled the fall, so no fall damage
        // was taken on landing.
        assertEquals(p.m_21233_(), p.m_21223_());
    }

    @Test
    void mapRepairNeedsTheOnePieceWorld() {
        assertTrue(Game.line("/newerarepair loguetown").contains("Map repair requires the One Piece world type."));
        assertTrue(Game.capture(() -> EconomyTest.asNonOperator("/newerarepair loguetown")).contains("Unknown command"), "not run for a plain player");
    }
}
