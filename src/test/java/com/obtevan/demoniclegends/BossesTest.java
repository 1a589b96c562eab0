package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.expansion.TransformationSeal;
import com.obtevan.demoniclegends.integration.ElbafChains;
import com.obtevan.demoniclegends.joyboy.BarrageFistEntity;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;
import com.obtevan.demoniclegends.susano19524.SusanoShell19524;
import com.obtevan.demoniclegends.update19819.ChainedRuntime78;
import com.obtevan.demoniclegends.update19867.FormItems127;
import com.obtevan.demoniclegends.upgrade.SaturnYokaiEntity;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.ShadowSwordEntity;

import net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity;
import net.mcreator.minepiece.init.MinepieceModGameRules;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Bosses: legends and Imu spawned, commanded and fought as in a game. */
class BossesTest {
    private static int limit = -1;

    @BeforeEach
    void scene() { Game.start(); Game.clear(); }

    /** What the fight left (a freeze on the player, mobs still acting, a raised bounty limit, the facing `attack` gave) stays out of the next scene. */
    @AfterEach
    void after() {
        Game.clear();
        for (Entity e : new Entity[] { Game.player(), Minecraft.m_91087_().f_91074_ }) { e.m_146922_(0F); e.m_146926_(0F); e.m_5616_(0F); }
        Minecraft.m_91087_().m_91152_(null);
        if (limit >= 0) bountyLimit().m_151489_(limit, Game.server());
    }

    private static GameRules.IntegerValue bountyLimit() {
        return Game.level().m_46469_().m_46170_(MinepieceModGameRules.MINEPIECE_PLAYER_BOUNTY_LIMIT);
    }

    /** A player wanted for the bounty, past the world's limit raised on the settings screen. */
    private static void wanted(String bounty) {
        if (limit < 0) limit = bountyLimit().m_46288_();
        Game.tick(1);
        Minecraft.m_91087_().m_91152_(null); // the first login's race menu takes the keys until it is closed
        for (String line : new String[] { "/newera settings", "field 2", "type 5", "click Set", "click Done" }) Game.line(line);
        Game.line("/minepiece set bounty @s " + bounty);
    }

    /** A 1.5B-bounty player with Supreme King Haki 8 (learned in MinePiece, not rebuilt) turns the Haoshoku Infusion on in the Haki menu. */
    private static void infused() {
        wanted("1500000000");
        Game.player().m_7292_(new MobEffectInstance(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), Integer.MAX_VALUE, 7));
        Game.line("press haki_menu");
        Game.tick(1);
        Game.line("click Activate"); // Haoshoku is on with the effect: the one card left to activate is the Infusion
        Game.line("esc");
        assertTrue(CombatFixes.infused(Game.player()), "the Haki menu gave no infusion");
    }

    /** The player outlasts a long fight (resistance that takes every hit), so the boss keeps its target. */
    private static void sturdy() {
        Game.player().m_7292_(new MobEffectInstance(MobEffects.f_19606_, Integer.MAX_VALUE, 4));
    }

    @Test
    void rocksFromHisSpawnEggHuntsAndHitsThePlayer() {
        Player player = Game.player();
        Game.hold("demoniclegends:rocks_demonic_spawn_egg");
        BlockPos ground = player.m_20183_().m_7918_(3, -1, 0);
        Game.line("useon " + ground.m_123341_() + " " + ground.m_123342_() + " " + ground.m_123343_());
        LegendEntity rocks = Game.newest(LegendEntity.class);
        assertTrue(rocks != null && rocks.profile() == Profile.ROCKS, "the egg spawned no Rocks");
        for (int t = 0; t < 100 && player.m_21223_() == player.m_21233_(); t++) Game.tick(1);
        assertTrue(player.m_21223_() < player.m_21233_(), "Rocks never hit the player");
        assertEquals(player, rocks.m_5448_());
    }

    /** Hit once by the player, the boss takes the player as its target and hurts it. */
    @ParameterizedTest
    @ValueSource(strings = { "demoniclegends:ju_peter_beast", "demoniclegends:elbaph_luffy", "demoniclegends:magellan",
        "doflamingomob:doflamingo" })
    void bossFightsBackWhenHit(String id) {
        Mob boss = Game.spawn(id, 3, 0, 0);
        Player player = Game.player();
        Game.line("attack @e[type=" + id + "]");
        for (int t = 0; t < 100 && player.m_21223_() == player.m_21233_(); t++) Game.tick(1);
        assertTrue(player.m_21223_() < player.m_21233_(), id + " never hit the player");
        assertEquals(player, boss.m_5448_());
    }

    /** A dragon fighting the player brings a thunderstorm; once the dragon is gone (despawned or unloaded), the weather from before comes back. */
    @Test
    void dragonStormEndsWhenTheDragonIsGone() {
        Game.level().m_8606_(6000, 0, false, false);
        Mob dragon = Game.spawn("demoniclegends:dragon", 3, 0, 0);
        String out = Game.line("attack @e[type=demoniclegends:dragon]");
        for (int t = 0; t < 100 && !Game.level().m_46470_(); t++) Game.tick(1);
        assertTrue(Game.level().m_46470_(), "no storm in the fight: " + out);
        dragon.m_146870_();
        Game.tick(40);
        assertFalse(Game.level().m_46470_(), "the storm outlived the dragon");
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

    /** Imuko near a Dorry opens a conversion circle under it that takes the Dorry alone: a marine standing by stays as he was. */
    @Test
    void imukosConversionCircleTakesOnlyItsGiant() {
        LegendEntity imuko = Game.spawn("demoniclegends:imuko", 0, 0, 30);
        Game.spawn("minepiece:dorry", 12, 0, 30);
        Mob marine = Game.spawn("minepiece:marine", 16, 0, 34);
        for (int t = 0; t < 20 && imuko.getPersistentData().m_128451_("GiantConversionCasts") == 0; t++) Game.tick(5);
        assertEquals(1, imuko.getPersistentData().m_128451_("GiantConversionCasts"), "Imuko cast no conversion circle");
        Game.tick(90); // the circle converts from age 65
        assertTrue(marine.m_6084_(), "the marine died");
        assertFalse(marine.getPersistentData().m_128471_("DomiReversiDemon"), "the Dorry's circle made the marine a demon");
    }

    /** Imuko's covenant keeps her alive against a plain hit; an infused hit kills her and her death raises the ritual that summons Imu. */
    @Test
    void imukoKilledByAnInfusedHitRaisesTheRitualThatSummonsImu() {
        LegendEntity imuko = Game.spawn("demoniclegends:imuko", 2, 0, 0);
        imuko.m_21153_(1F); // worn down to her last point
        Game.line("attack @e[type=demoniclegends:imuko]");
        assertTrue(imuko.m_6084_(), "a plain hit went through Imuko's covenant");
        infused();
        Game.hold("demoniclegends:gram_sword"); // a fist does not go through her armour
        Game.tick(1); // the sword's damage applies with the player's tick
        imuko.m_21153_(1F);
        Game.line("attack @e[type=demoniclegends:imuko]");
        assertFalse(imuko.m_6084_(), "the infused hit did not kill Imuko");
        Game.tick(70);
        ImuEntity imu = Game.newest(ImuEntity.class);
        assertTrue(imu != null && imu.getPersistentData().m_128471_("SummonedFromImuko"), "no Imu from the ritual");
    }

    /** An Imu brought under a fifth of its health by an infused hit enters its final phase healed to full, staff in hand, and assaults about every 120 ticks. */
    @Test
    void imusFinalPhaseStartsAtFullHealthAndRunsTheStaffAssault() {
        ImuEntity imu = Game.spawn("neronaimu:imu", 2, 0, 0);
        infused();
        imu.m_21153_(imu.m_21233_() * 0.15F); // worn down by the fight
        sturdy();
        Game.line("attack @e[type=neronaimu:imu]");
        Game.tick(5);
        assertEquals(imu.m_21233_(), imu.m_21223_(), "the final phase did not hold its full health");
        // The Imu first draws a World Weapon (40 ticks), then takes the staff.
        for (int t = 0; t < 100 && imu.getPersistentData().m_128451_("ImuSovereignAssaults127") == 0; t += 5) Game.tick(5);
        assertTrue(imu.m_21205_().m_150930_(FormItems127.staff().m_41720_()), "no staff in the Imu's hand");
        assertTrue(imu.getPersistentData().m_128451_("ImuSovereignAssaults127") > 0, "no staff assault");
        Game.tick(10); // the technique (MinePiece's, not rebuilt) ends at once
        assertEquals(0, imu.getPersistentData().m_128459_("skill"), "the staff assault never ended");
        // The next assault comes 120 ticks on, later while another action runs.
        for (int t = 0; t < 600 && imu.getPersistentData().m_128451_("ImuSovereignAssaults127") < 3; t += 10) Game.tick(10);
        assertTrue(imu.getPersistentData().m_128451_("ImuSovereignAssaults127") >= 3, "no further staff assaults");
    }

    /** Saturn with a target turns into his spider form (not another mob) and casts his gatling at the player. */
    @Test
    void saturnWithATargetStaysSaturnAndCasts() {
        Game.spawn("demoniclegends:saturn", 3, 0, 0);
        Game.line("attack @e[type=demoniclegends:saturn]");
        Game.tick(20);
        SaturnYokaiEntity spider = Game.newest(SaturnYokaiEntity.class);
        assertTrue(spider != null && "saturn".equals(spider.getPersistentData().m_128461_("SaturnOriginal19817")), "Saturn turned into no spider form");
        assertTrue(spider.getPersistentData().m_128451_("SaturnCycle19833") > 0, "Saturn cast nothing");
        assertEquals(Game.player(), spider.m_5448_());
    }

    /** Joyboy worn under 30% takes Gear 5 through his own combat tick once he has a target, and throws its barrage (Bajrang Gatling). */
    @Test
    void joyboyUsesHisGearFiveMoves() {
        JoyboyEntity joyboy = Game.spawn("demoniclegends:joyboy", 3, 0, 0);
        joyboy.m_21153_(joyboy.m_21233_() * 0.25F);
        sturdy();
        Game.line("attack @e[type=demoniclegends:joyboy]");
        for (int t = 0; t < 200 && Game.newest(BarrageFistEntity.class) == null; t += 5) Game.tick(5);
        assertEquals(5, joyboy.gear());
        assertEquals(5, joyboy.getPersistentData().m_128459_("joyboy_last_gear"), "his own combat tick never ran in Gear 5");
        assertNotNull(Game.newest(BarrageFistEntity.class), "Joyboy threw no Gear 5 barrage");
    }

    /** A Bajrang Gun fist that comes down on the ground strikes once: one Haoshoku shockwave, not one per movement step of the tick. */
    @Test
    void bajrangGunFistStrikesOnceOnLanding() {
        Game.spawn("demoniclegends:joyboy_bajrang_gun", 3, 63.5 - Game.player().m_20186_(), 0); // half sunk in the ground's top block (y 63)
        Game.tick(1);
        int waves = 0;
        for (Entity e : Game.level().m_8583_()) if (e instanceof EntityHaoshokuHaki2Entity) waves++;
        assertEquals(1, waves, "the landing fist struck more than once");
    }

    @Test
    void npcShanksRaisesTheSusanooWhenHit() {
        Game.spawn("minepiece:shanks", 3, 0, 0);
        Game.line("attack @e[type=minepiece:shanks]");
        Game.tick(10);
        assertNotNull(Game.newest(SusanoShell19524.class), "Shanks raised no Susanoo");
    }

    /** The chained Loki of Elbaph (placed here: the island lies far away) is freed only with the Prison Key and a 2B bounty. */
    @Test
    void chainedLokiIsFreedWithThePrisonKey() {
        LegendEntity loki = Game.spawn("demoniclegends:loki", 3, 0, 0);
        loki.getPersistentData().m_128379_(ChainedRuntime78.WORLD, true);
        ElbafChains.bind(loki);
        Game.hold("demoniclegends:loki_prison_key");
        assertTrue(Game.line("interact @e[type=demoniclegends:loki]").contains("Freeing Loki requires 2,000,000,000 bounty"));
        assertTrue(ElbafChains.chained(loki));
        wanted("2000000000");
        Game.line("interact @e[type=demoniclegends:loki]");
        assertFalse(ElbafChains.chained(loki), "the key did not free Loki");
        assertTrue(Game.player().m_21205_().m_41619_(), "the key was not used up");
        assertEquals(Game.player(), loki.m_5448_());
    }

    /** The Iron Giant felled beside Loki: its death wave seals Loki, who, put in water, takes no dragon form to escape it. */
    @Test
    void sealedLokiTakesNoDragonFormInWater() {
        Game.line("/gamemode creative");
        LegendEntity loki = Game.spawn("demoniclegends:loki", 20, 0, 0);
        Mob giant = Game.spawn("demoniclegends:iron_giant", 0, 0, 3);
        Player player = Game.player();
        Game.hold("demoniclegends:hammer");
        for (int i = 0; i < 80 && giant.m_6084_(); i++) { // each hit knocks the giant back out of reach
            Game.line("/tp @e[type=demoniclegends:iron_giant] " + player.m_20185_() + " " + player.m_20186_() + " " + (player.m_20189_() + 3));
            Game.line("attack @e[type=demoniclegends:iron_giant]");
            Game.tick(11);
        }
        assertFalse(giant.m_6084_(), "the hammer never felled the Iron Giant");
        Game.tick(1);
        assertTrue(TransformationSeal.locked(loki), "the wave did not seal Loki");
        double y = loki.m_20186_();
        BlockPos at = loki.m_20183_();
        Game.line("/fill " + (at.m_123341_() - 2) + " " + (at.m_123342_() - 3) + " " + (at.m_123343_() - 2) + " " + (at.m_123341_() + 2) + " " + at.m_123342_() + " " + (at.m_123343_() + 2) + " minecraft:water");
        Game.tick(10);
        assertEquals(0, loki.getPersistentData().m_128451_("FormChanges"), "the sealed Loki changed form");
        assertTrue(loki.m_20186_() < y + 3, "the sealed Loki leapt out of the water");
    }

    @Test
    void kaidouTicksWithNoException() {
        Game.spawn("minepiece:kaidou", 5, 0, 0);
        long start = Game.level().m_46467_();
        String out = Game.line("tick 100");
        assertFalse(out.contains("Exception"), out);
        assertEquals(start + 100, Game.level().m_46467_());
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
