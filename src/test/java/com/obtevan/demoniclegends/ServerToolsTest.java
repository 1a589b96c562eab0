package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.races1960.RaceState;
import com.obtevan.demoniclegends.release.BuildInfo;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

/** Operator tools: diagnostics, cooldown reset, spawn control, map repair. */
class ServerToolsTest {
    @Test
    void diagnosticsReportWhatTheyMeasure() {
        assertTrue(Game.line("/newerabuild").contains(BuildInfo.summary()));
        assertTrue(Game.line("/neweraperf reset").contains("New Era ticks: 0 samples"));
        Game.tick(3);
        assertTrue(Game.line("/neweraperf").contains("New Era ticks: 3 samples"));
        assertTrue(Game.line("/newerafps start").contains("New Era FPS recording started."));
        assertTrue(Game.line("/newerafps report").contains("New Era FPS: no sample yet."), "no frame is drawn here");
        assertTrue(Game.line("/neweraraces debug").contains("Race=" + RaceState.get(Game.player()).id + ", body="));
    }

    @Test
    void cooldownResetClearsOnlyForOperators() {
        Game.player().getPersistentData().m_128356_("LegendsFruitReadyTest", 99_999L);
        assertEquals(0, EconomyTest.asNonOperator("/newera cooldown reset"));
        assertTrue(Game.player().getPersistentData().m_128441_("LegendsFruitReadyTest"));
        assertTrue(Game.line("/newera cooldown reset").contains("MinePiece cooldowns reset to 0."));
        assertFalse(Game.player().getPersistentData().m_128441_("LegendsFruitReadyTest"));
    }

    @Test
    void disabledTypesDoNotSpawn() {
        assertTrue(Game.line("/neweraspawns disable minepiece:ethanbaron_v_nusjuro").contains("minepiece:ethanbaron_v_nusjuro: disabled, maximum unlimited"));
        Game.line("/summon minepiece:ethanbaron_v_nusjuro");
        assertEquals(0, nusjuros());
        Game.line("/neweraspawns unlimited minepiece:ethanbaron_v_nusjuro");
        Game.line("/summon minepiece:ethanbaron_v_nusjuro");
        assertEquals(1, nusjuros());
        assertTrue(Game.line("/neweraspawns set minecraft:pig 3").contains("Choose a registered MinePiece"));
        assertEquals(0, EconomyTest.asNonOperator("/neweraspawns enable minepiece:ethanbaron_v_nusjuro"));
    }

    private static long nusjuros() {
        Object type = BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation("minepiece:ethanbaron_v_nusjuro"));
        long n = 0;
        for (var e : Game.level().m_8583_()) if (e.m_6095_() == type && e.m_6084_()) n++;
        return n;
    }

    @Test
    void mapRepairNeedsTheOnePieceWorld() {
        assertTrue(Game.line("/newerarepair loguetown").contains("Map repair requires the One Piece world type."));
        assertEquals(0, EconomyTest.asNonOperator("/newerarepair loguetown"));
    }
}
