package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.neronaimu.ImuEntity;

import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Bosses: legends and Imu spawned, commanded and ticked as in a game. */
class BossesTest {
    @BeforeEach
    void scene() { Game.start(); Game.clear(); }

    @Test
    void rocksFromSummonHuntsAndHitsThePlayer() {
        LegendEntity rocks = Game.spawn("demoniclegends:rocks_demonic", 3, 0, 0);
        Game.tick(10);
        Player player = Game.player();
        assertEquals(player, rocks.m_5448_());
        assertTrue(player.m_21223_() < player.m_21233_(), "Rocks never hit the player");
    }

    @Test
    void dlTargetGivesLegendsTheirCombatTarget() {
        LegendEntity kid = Game.spawn("demoniclegends:eustass_kid", 4, 0, 0);
        String out = Game.line("/dl target @e[type=demoniclegends:eustass_kid] @s");
        assertTrue(out.contains("Assigned combat target to 1 legends."), out);
        assertEquals(Game.player(), kid.m_5448_());
    }

    @Test
    void imucombatCastsStigmaAtItsTarget() {
        ImuEntity imu = Game.spawn("neronaimu:imu", 5, 0, 0);
        Game.line("/imucombat target @e[type=neronaimu:imu,limit=1] @s");
        String out = Game.line("/imucombat shadow @e[type=neronaimu:imu,limit=1]");
        assertTrue(out.contains("Imu casts Stigma"), out);
        assertNotEquals(0, imu.action());
        assertEquals(1, imu.getPersistentData().m_128451_("ImuShadowCasts"));
    }

    @Test
    void commandsRefuseWrongSelectionsAndArguments() {
        Game.spawn("neronaimu:imu", 5, 0, 0);
        assertTrue(Game.line("/imucombat shadow @s").contains("Select an Imu entity"));
        assertTrue(Game.line("/imucombat draw @e[type=neronaimu:imu,limit=1] nothing").contains("Unknown World Weapons item"));
        assertTrue(Game.line("/dl target @e[type=demoniclegends:loki] @s").contains("No entity was found"));
        assertTrue(Game.line("/dl blast @e[type=neronaimu:imu,limit=1]").contains("Started 0 Nidhogg blasts"));
    }
}
