/*
 * Drives the game through Game's command lines and the client's open screen to check the
 * first-login race and organization menus, the race and organization changer items, the fruit
 * directory search and crew territory claims. Each test starts from fresh(), which clears the
 * scene, runs one tick and closes the screen that tick opened. After each test, leave() closes any
 * screen, returns to survival and drops the saved race and organization, so the next player starts
 * with neither. click() presses a widget by the start of its label, as a mouse click at the
 * widget's centre.
 */
package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.fruits.FruitCatalog;
import com.obtevan.demoniclegends.races1960.Race;
import com.obtevan.demoniclegends.races1960.RaceState;
import com.obtevan.demoniclegends.territory.TerritoryData;
import com.obtevan.demoniclegends.update19814.Factions73;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The first-login choices (race, organization), their changers, the fruit directory and crew territory, played on the client's screens. */
class OriginsTest {
    /** A fresh scene with no screen open (the login's race menu comes with the first tick). */
    static void fresh() {
        Game.clear();
        Game.tick(1);
        // Closing after the tick, not before it, keeps the race menu from opening later and taking
        // the clicks and keys a test sends.
        Minecraft.m_91087_().m_91152_(null);
    }

    @BeforeEach
    void scene() { fresh(); }

    @AfterEach
    void leave() {
        Minecraft.m_91087_().m_91152_(null);
        Game.line("/gamemode survival");
        // Without removing these saved entries, the next test's player would already hold a race
        // and an organization.
        RaceState.persistent(Game.player()).m_128473_(RaceState.KEY);
        Factions73.saved(Game.player()).m_128473_(Factions73.KEY);
    }

    /** Clicks the widget of the open screen whose label starts with the text, as the mouse would. */
    static void click(String label) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        for (var child : screen.m_6702_())
            if (child instanceof AbstractWidget w && w.m_6035_().getString().startsWith(label)) {
                // Left button (0) at the centre, e.g. a widget at x 100 and 200 wide is clicked at
                // x 200.0; the first widget in child order whose label matches wins.
                screen.m_6375_(w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0, 0);
                return;
            }
        // A missing label fails the test, naming the screen that was open.
        throw new AssertionError("no '" + label + "' on " + screen);
    }

    @Test
    void loginOffersRaceThenOrganization() {
        Game.line("world minecraft:flat"); // a new world: the player logs in afresh
        assertTrue(Game.line("tick 1").contains("[screen] RaceScreen"));
        // The race screen stays open after Escape, so the clicks that follow still reach it.
        assertTrue(Game.line("esc").contains("does not close with Escape"));
        Game.line("click Fishman");
        assertTrue(Game.line("click Choose").contains("Race chosen: Fishman"));
        // The organization screen follows the race choice within two ticks.
        assertTrue(Game.line("tick 2").contains("[screen] FactionScreen"));
        Game.line("click Marine");
        assertTrue(Game.line("click Confirm").contains("Organization chosen: marine"));
        assertTrue(Game.line("/neweraraces debug").contains("Race=fishman"));
    }

    /** The organization screen left open until its prompt expires (12000 ticks) gets a new prompt, so the choice still goes through. */
    @Test
    void anExpiredOrganizationPromptIsRenewed() {
        Game.line("world minecraft:flat");
        Game.tick(1);
        Game.line("click Human");
        Game.line("click Choose");
        assertTrue(Game.line("tick 2").contains("[screen] FactionScreen"));
        // 12100 ticks run 100 past the prompt's 12000-tick expiry.
        Game.tick(12100);
        Game.line("click Revolutionary");
        String out = Game.line("click Confirm");
        // Resetting the world before the assertion means a failed check still leaves the next case
        // its morning world.
        Game.line("world minecraft:flat"); // back to a morning world for the next cases
        assertTrue(out.contains("Organization chosen: revolutionary"), out);
    }

    /** A Giant's reach is three times a Human's: a pig 8 blocks ahead is hit. */
    @Test
    void aGiantReachesAPigAHumanCannot() {
        Game.line("world minecraft:flat");
        Game.tick(1);
        Game.line("click Giant");
        Game.line("click Choose");
        Game.tick(2);
        Game.line("click Confirm");
        Game.tick(2);
        Game.line("/summon minecraft:pig 0 64 8");
        assertTrue(Game.line("attack @e[type=minecraft:pig]").contains("attacking entity.minecraft.pig"));
        // The race is switched in saved state, not on a screen, and twenty ticks pass before reach
        // is tried again on the same pig.
        RaceState.set(Game.player(), Race.HUMAN);
        Game.tick(20);
        assertTrue(Game.line("attack @e[type=minecraft:pig]").contains("out of reach"));
    }

    @Test
    void changersWorkInCreativeWhileHeld() {
        RaceState.set(Game.player(), Race.HUMAN);
        // Starting as a Human pirate makes Giant and Marine real changes, checked at the end.
        Factions73.saved(Game.player()).m_128359_(Factions73.KEY, "pirate");
        for (String[] changer : new String[][] { { "race_changer", "Giant", "Choose" }, { "organization_changer", "Marine", "Confirm" } }) {
            Game.line("/gamemode survival");
            Game.hold("demoniclegends:" + changer[0]);
            // In survival, using the changer opens no screen at all.
            assertFalse((Game.line("use") + Game.line("tick 1")).contains("[screen]"), "a survival player");
            Game.line("/gamemode creative");
            for (boolean keep : new boolean[] { false, true }) {
                Game.hold("demoniclegends:" + changer[0]);
                assertTrue((Game.line("use") + Game.line("tick 1")).contains("[screen]"), changer[0]);
                // With the inventory cleared, the click is expected to choose nothing; with the
                // changer kept it goes through.
                if (!keep) Game.player().m_150109_().m_6211_(); // the changer is gone before the choice
                Game.line("click " + changer[1]);
                assertEquals(keep, Game.line("click " + changer[2]).contains("chosen:"), changer[0] + " kept " + keep);
                // Closes whatever screen the refused or accepted choice left open before the next
                // pass.
                Minecraft.m_91087_().m_91152_(null);
            }
        }
        assertEquals(Race.GIANT, RaceState.get(Game.player()));
        assertEquals("marine", Factions73.chosen(Game.player()));
    }

    @Test
    void fruitDirectorySearchesTheCatalog() {
        Game.hold("demoniclegends:thorn_devil_fruit");
        // With no search typed, every catalog fruit matches.
        assertTrue(Game.line("/newerafruits").contains(FruitCatalog.all().size() + " matching fruits"));
        Game.line("field 1");
        String found = Game.line("type thorn");
        // Typing "thorn" narrows the list to one fruit, marked as owned but uneaten because it is
        // in hand.
        assertTrue(found.contains("1 matching fruits") && found.contains("Owned (uneaten)"), found);
    }

    @Test
    void territoryClaimMakesACrewUpToItsCapacity() {
        assertTrue(Game.line("press territory").contains("[screen] TerritoryScreen"));
        Game.tick(5);
        assertTrue(Game.line("click Claim").contains("Claimed 1 chunks. Territory: 1 / 15."));
        var crew = TerritoryData.get(Game.level()).at(new TerritoryData.Chunk("minecraft:overworld", 0, 0));
        assertEquals("Player Pirates", crew.name);
        Game.tick(5);
        Game.line("click Claim 15 nearby");
        // Fifteen claims fill a single member's capacity of 15, so the bulk claim stops there.
        assertEquals(15, crew.claims.size(), "one member's capacity");
        // Block 800 lies in chunk 50 (800 / 16), far outside the crew's claims.
        Game.line("/tp @s 800 65 800");
        Game.tick(5);
        Game.line("click Here");
        Game.line("click Claim");
        assertEquals(15, crew.claims.size());
        // The full crew claims nothing at chunk 50, 50.
        assertNull(TerritoryData.get(Game.level()).at(new TerritoryData.Chunk("minecraft:overworld", 50, 50)));
    }
}
