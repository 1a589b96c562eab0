package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.expansion.ShanksSkills;
import com.obtevan.demoniclegends.ships.ShipSlicer;
import com.obtevan.demoniclegends.susano19524.SusanoShell19524;
import com.obtevan.demoniclegends.update19522.ShanksSusano19522;
import com.obtevan.demoniclegends.update19528.SwordStyles19528;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Styles chosen on the technique screen (skill selector) and cast by MinePiece's keys: Rocks, Shanks and Mihawk, and ship slicing. */
class StylesTest {
    private ServerPlayer player;
    private float yaw, pitch; // `attack` and `interact` turn the player; the next classes aim from where he started

    @BeforeEach
    void scene() { Game.clear(); Game.chooseRace(); player = Game.player(); yaw = player.m_146908_(); pitch = player.m_146909_(); }

    @AfterEach
    void after() { Minecraft.m_91087_().m_91152_(null); Game.line("sneak off"); Game.clear(); player.m_146922_(yaw); player.m_146926_(pitch); }

    /** Rocks: one step back (sneak + R) from the first technique lands on Pandemonium, whose cast cuts all around. */
    @Test
    void rocksPandemoniumCutsAllAround() {
        choose("Rocks");
        assertEquals(618, (int) vars().PlayerSkill1);
        LivingEntity target = Game.spawn("minepiece:enel", 3, 0, 0);
        vars().PlayerEnergy = 1000;
        stepBack();
        assertEquals("Pandemonium", vars().PlayerSelectName);
        Game.line("press key_start_technique");
        Game.tick(30);
        assertTrue(target.m_21223_() < target.m_21233_(), "Pandemonium did not hit the target");
        assertEquals(0, player.getPersistentData().m_128459_("skill"));
    }

    /** Shanks: from the first technique, a step back reaches the Red Susanoo, cast for 600 energy; cast again, it is dismissed for free and cannot be selected while it recovers. */
    @Test
    void shanksRaisesThenDismissesTheRedSusanoo() {
        choose("Shanks");
        MinepieceModVariables.PlayerVariables v = vars();
        v.PlayerEnergy = 1000;
        Game.line("press key_change_technique");
        stepBack();
        assertEquals(ShanksSkills.SUSANO_SLOT, (int) v.PlayerSelectNumber);
        Game.line("press key_start_technique");
        assertTrue(ShanksSusano19522.active(player), "no Susanoo");
        assertNotNull(Game.newest(SusanoShell19524.class), "no Susanoo body");
        assertEquals(400, v.PlayerEnergy, 1e-9);
        Game.line("press key_start_technique");
        assertFalse(ShanksSusano19522.active(player), "the second cast did not dismiss the Susanoo");
        assertEquals(1, (int) v.PlayerSelectNumber); // the dismissal steps off the Susanoo slot
        stepBack();
        assertNotEquals(ShanksSkills.SUSANO_SLOT, (int) v.PlayerSelectNumber, "the Susanoo was selected while recovering");
        assertEquals(400, v.PlayerEnergy, 1e-9);
    }

    /** The Red Susanoo's swing (the keys of loki_motion's sword_to_left clip) cuts down a pig ahead and spares one behind. */
    @Test
    void redSusanooSwingCutsThePigAheadOnly() {
        choose("Shanks");
        vars().PlayerEnergy = 1000;
        Game.line("press key_change_technique");
        stepBack();
        Game.line("press key_start_technique");
        LivingEntity ahead = Game.spawn("minecraft:pig", 0, 0, 3), behind = Game.spawn("minecraft:pig", 0, 0, -4);
        Game.line("attack @e[type=minecraft:pig,distance=..3.5]");
        Game.tick(20);
        Game.line("press key_start_technique"); // dismissed, so the next Shanks case finds no Susanoo recovering
        assertFalse(ahead.m_6084_(), "the sword missed the pig ahead");
        assertTrue(behind.m_6084_(), "the sword hit the pig behind");
    }

    /** Mihawk: from the first technique, a step back selects Ship Slicer (600); cast with a sword, the search finds no floating ship and the wave still cuts the enemy ahead. */
    @Test
    void mihawksShipSlicerWaveCutsWhatStandsAhead() {
        choose("Mihawk");
        MinepieceModVariables.PlayerVariables v = vars();
        Game.line("press key_change_technique");
        stepBack();
        assertEquals(ShipSlicer.SLOT, (int) v.PlayerSelectNumber);
        assertEquals("Ship Slicer", v.PlayerSelectName);
        assertEquals(ShipSlicer.COST, v.PlayerSelectCost, 1e-9);
        v.PlayerEnergy = 1000;
        player.m_146922_(0);
        player.m_146926_(0);
        net.minecraft.world.entity.Mob target = Game.spawn("demoniclegends:eustass_kid", 0, 0, 8);
        target.m_21557_(true); // held in the wave's path
        Game.hold("minecraft:iron_sword");
        Game.line("press key_start_technique");
        assertEquals(400, v.PlayerEnergy, 1e-9);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 60 && ShipSlicer.pending() > 0; i++) out.append(Game.line("tick 5"));
        assertTrue(out.toString().contains("No floating ship found. Land-connected builds are left intact."), out.toString());
        assertTrue(target.m_21223_() < target.m_21233_(), "the wave did not cut the target");
        assertEquals(0, ShipSlicer.pending());
    }

    /** Each of the project's style buttons closes the technique screen (the server closes the menu), so the selector reopened picks another style. */
    @Test
    void styleButtonsCloseTheTechniqueScreen() {
        Game.hold("minepiece:skill_selector");
        for (String style : new String[] { "Rocks", "Blackbeard", "Gaban", "Rayleigh" }) {
            Game.line("use");
            assertTrue(Game.line("click " + style).contains("[screen] closed"), style + " left the screen open");
        }
        assertEquals(SwordStyles19528.RAYLEIGH, (int) vars().PlayerSkill1);
    }

    /** Gaban: Praying Mantis (his sixth technique), cast with the big axe his style gives, kills a pig ahead. */
    @Test
    void gabansPrayingMantisWithHisAxeKillsAPigAhead() {
        choose("Gaban");
        vars().PlayerEnergy = 1000;
        Game.line("slot 1");
        assertEquals(MinepieceModItems.BIG_AXE.get(), player.m_21205_().m_41720_());
        for (int i = 0; i < 5; i++) Game.line("press key_change_technique");
        assertEquals("Praying Mantis", vars().PlayerSelectName);
        LivingEntity pig = Game.spawn("minecraft:pig", 0, 0, 5);
        String out = Game.line("press key_start_technique") + Game.line("tick 40");
        assertFalse(pig.m_6084_(), out);
    }

    /** Rayleigh: Dark Leg (his fifth technique), cast with a sword, kicks down the pig ahead. */
    @Test
    void rayleighsDarkLegKicksThePigAhead() {
        choose("Rayleigh");
        vars().PlayerEnergy = 1000;
        Game.hold("minecraft:iron_sword");
        for (int i = 0; i < 4; i++) Game.line("press key_change_technique");
        assertEquals("Dark Leg", vars().PlayerSelectName);
        LivingEntity pig = Game.spawn("minecraft:pig", 0, 0, 3);
        String out = Game.line("press key_start_technique") + Game.line("tick 20");
        assertFalse(pig.m_6084_(), out);
    }

    /** The skill selector's technique screen: the style's button, then the screen closed. */
    private static void choose(String style) {
        Game.hold("minepiece:skill_selector");
        Game.line("use");
        Game.line("click " + style);
        Game.line("esc");
    }

    /** R while sneaking: one technique back. */
    private static void stepBack() {
        Game.line("sneak on");
        Game.line("press key_change_technique");
        Game.line("sneak off");
    }

    private MinepieceModVariables.PlayerVariables vars() {
        return player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow(IllegalStateException::new);
    }
}
