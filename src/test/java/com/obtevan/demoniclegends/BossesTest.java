package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.ShadowSwordEntity;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Bosses: legends and Imu spawned, commanded and ticked as in a game. */
class BossesTest {
    @BeforeEach
    void scene() { Game.start(); Game.clear(); }

    /** What the fight left (a freeze on the player, mobs still acting) stays out of the next class's scene. */
    @AfterEach
    void after() { Game.clear(); }

    @Test
    void rocksFromHisSpawnEggHuntsAndHitsThePlayer() {
        Player player = Game.player();
        Game.hold("demoniclegends:rocks_demonic_spawn_egg");
        // The host's click on the top of the block three steps east of the player's feet.
        BlockPos ground = player.m_20183_().m_7918_(3, -1, 0);
        Game.player().f_8941_.m_7179_(Game.player(), Game.level(), player.m_21205_(), InteractionHand.MAIN_HAND,
            new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false));
        LegendEntity rocks = Game.newest(LegendEntity.class);
        assertTrue(rocks != null && rocks.profile() == Profile.ROCKS, "the egg spawned no Rocks");
        for (int t = 0; t < 100 && player.m_21223_() == player.m_21233_(); t++) Game.tick(1);
        assertTrue(player.m_21223_() < player.m_21233_(), "Rocks never hit the player");
        assertEquals(player, rocks.m_5448_());
    }

    @Test
    void dlTargetGivesLegendsTheirCombatTarget() {
        LegendEntity kid = Game.spawn("demoniclegends:eustass_kid", 4, 0, 0);
        Mob noble = Game.spawn("demoniclegends:celestial_dragon", -4, 0, 0);
        String out = Game.line("/dl target @e[type=demoniclegends:eustass_kid] @e[type=demoniclegends:celestial_dragon,limit=1]");
        assertTrue(out.contains("Assigned combat target to 1 legends."), out);
        assertEquals(noble, kid.m_5448_());
    }

    @Test
    void imucombatCastsStigmaAtItsTarget() {
        ImuEntity imu = Game.spawn("neronaimu:imu", 5, 0, 0);
        Game.line("/imucombat target @e[type=neronaimu:imu,limit=1] @s");
        String out = Game.line("/imucombat shadow @e[type=neronaimu:imu,limit=1]");
        assertTrue(out.contains("Imu casts Stigma"), out);
        assertEquals(1, imu.getPersistentData().m_128451_("ImuShadowCasts"));
        Game.tick(5);
        assertNotNull(Game.newest(ShadowSwordEntity.class), "Stigma fired no shadow sword");
    }

    @Test
    void imukoDeathRaisesTheRitualThatSummonsImu() {
        LegendEntity imuko = Game.spawn("demoniclegends:imuko", 4, 0, 0);
        imuko.m_6667_(Game.player().m_269291_().m_269075_(Game.player()));
        Game.tick(70);
        ImuEntity imu = Game.newest(ImuEntity.class);
        assertTrue(imu != null && imu.getPersistentData().m_128471_("SummonedFromImuko"), "no Imu from the ritual");
    }

    /** Hit once by the player, the boss takes the player as its target and hurts it. */
    @ParameterizedTest
    @ValueSource(strings = { "demoniclegends:ju_peter_beast", "demoniclegends:joyboy", "demoniclegends:elbaph_luffy",
        "demoniclegends:magellan", "doflamingomob:doflamingo" })
    void bossFightsBackWhenHit(String id) {
        Mob boss = Game.spawn(id, 4, 0, 0);
        Player player = Game.player();
        boss.m_6469_(player.m_269291_().m_269075_(player), 1F);
        for (int t = 0; t < 100 && player.m_21223_() == player.m_21233_(); t++) Game.tick(1);
        assertTrue(player.m_21223_() < player.m_21233_(), id + " never hit the player");
        assertEquals(player, boss.m_5448_());
    }

    @Test
    void rocksPiratesArmTheCaptainAndStandTogether() {
        Mob john = Game.spawn("demoniclegends:captain_john", 4, 0, 0);
        Mob gloriosa = Game.spawn("demoniclegends:gloriosa", 6, 0, 0);
        assertEquals(400F, john.m_21223_());
        assertEquals("demoniclegends:jiki_jiki_no_mi", john.getPersistentData().m_128469_("NewEraCrewFruit190").m_128461_("id"));
        Game.tick(1);
        assertTrue(john.m_21023_(MinepieceModMobEffects.DEVIL_FRUIT_USER.get()), "the captain never took his fruit");
        assertTrue(john.m_7307_(gloriosa) && gloriosa.m_7307_(john), "crewmates are not allies");
    }

    @Test
    void commandsRefuseWrongSelectionsAndArguments() {
        Game.spawn("neronaimu:imu", 5, 0, 0);
        assertTrue(Game.line("/imucombat shadow @s").contains("Select an Imu entity"));
        assertTrue(Game.line("/imucombat draw @e[type=neronaimu:imu,limit=1] nothing").contains("Unknown World Weapons item"));
        assertTrue(Game.line("/dl blast @e[type=neronaimu:imu,limit=1]").contains("Started 0 Nidhogg blasts"));
    }
}
