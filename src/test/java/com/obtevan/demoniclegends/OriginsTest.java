package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.fruits.FruitCatalog;
import com.obtevan.demoniclegends.races1960.Race;
import com.obtevan.demoniclegends.races1960.RaceNetwork;
import com.obtevan.demoniclegends.races1960.RaceState;
import com.obtevan.demoniclegends.races1960.client.RaceScreen;
import com.obtevan.demoniclegends.territory.TerritoryData;
import com.obtevan.demoniclegends.territory.TerritoryNetwork;
import com.obtevan.demoniclegends.territory.TerritoryService;
import com.obtevan.demoniclegends.territory.client.TerritoryScreen;
import com.obtevan.demoniclegends.update19814.Factions73;
import com.obtevan.demoniclegends.update19814.Network73;
import com.obtevan.demoniclegends.update19814.client.Screens73;
import com.obtevan.demoniclegends.update19823.Haki82;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraftforge.event.ForgeEventFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The first-login choices (race, organization), the fruit directory and crew territory, driven through the client's screens. */
class OriginsTest {
    @BeforeEach
    void scene() { Game.clear(); }

    /** Clicks the widget of the open screen whose label starts with the text, as the mouse would. */
    static void click(String label) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        for (var child : screen.m_6702_())
            if (child instanceof AbstractWidget w && w.m_6035_().getString().startsWith(label)) {
                screen.m_6375_(w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0, 0);
                return;
            }
        throw new AssertionError("no '" + label + "' on " + screen);
    }

    @Test
    void loginOffersRaceThenOrganization() {
        RaceState.persistent(Game.player()).m_128473_(RaceState.KEY);
        Factions73.saved(Game.player()).m_128473_(Factions73.KEY);
        Minecraft.m_91087_().m_91152_(null);
        ForgeEventFactory.firePlayerLoggedOut(Game.player());
        ForgeEventFactory.firePlayerLoggedIn(Game.player());
        Game.tick(1);
        assertInstanceOf(RaceScreen.class, Minecraft.m_91087_().f_91080_);
        RaceNetwork.CHANNEL.sendToServer(new RaceNetwork.Choose("giant", UUID.randomUUID())); // a forged choice
        assertTrue(RaceState.chosen(Game.player()).isEmpty());
        click("Fishman");
        click("Choose");
        Game.tick(1);
        assertEquals(Race.FISHMAN, RaceState.get(Game.player()));
        assertInstanceOf(Screens73.FactionScreen.class, Minecraft.m_91087_().f_91080_);
        Network73.CHANNEL.sendToServer(new Network73.Choose("marine", UUID.randomUUID()));
        assertEquals("", Factions73.chosen(Game.player()));
        click("Revolutionary");
        click("Confirm organization");
        assertEquals("revolutionary", Factions73.chosen(Game.player()));
        Game.tick(1);
        assertNull(Minecraft.m_91087_().f_91080_);
        RaceState.persistent(Game.player()).m_128473_(RaceState.KEY);
        Factions73.saved(Game.player()).m_128473_(Factions73.KEY);
    }

    @Test
    void onlyACreativePlayersChangerChangesTheRace() {
        RaceState.set(Game.player(), Race.HUMAN);
        Factions73.saved(Game.player()).m_128359_(Factions73.KEY, "pirate");
        Game.tick(1);
        Minecraft.m_91087_().m_91152_(null); // the first-login race menu
        Game.hold("demoniclegends:race_changer");
        Game.line("use");
        Game.tick(1);
        assertFalse(Minecraft.m_91087_().f_91080_ instanceof RaceScreen, "a survival player");
        Game.player().f_8941_.m_143473_(GameType.CREATIVE);
        for (boolean keep : new boolean[] { false, true }) {
            Game.hold("demoniclegends:race_changer");
            Game.line("use");
            Game.tick(1);
            assertInstanceOf(RaceScreen.class, Minecraft.m_91087_().f_91080_);
            if (!keep) Game.player().m_150109_().m_6211_(); // the changer is gone before the choice
            click("Giant");
            click("Choose");
            Minecraft.m_91087_().m_91152_(null);
            assertEquals(keep ? Race.GIANT : Race.HUMAN, RaceState.get(Game.player()));
        }
        Game.player().f_8941_.m_143473_(GameType.SURVIVAL);
        RaceState.persistent(Game.player()).m_128473_(RaceState.KEY);
        Factions73.saved(Game.player()).m_128473_(Factions73.KEY);
    }

    @Test
    void onlyACreativePlayersChangerChangesTheOrganization() {
        RaceState.set(Game.player(), Race.HUMAN);
        Factions73.saved(Game.player()).m_128359_(Factions73.KEY, "pirate");
        Game.tick(1);
        Minecraft.m_91087_().m_91152_(null); // the first-login race menu
        Game.hold("demoniclegends:organization_changer");
        Game.line("use");
        Game.tick(1);
        assertFalse(Minecraft.m_91087_().f_91080_ instanceof Screens73.FactionScreen, "a survival player");
        Game.player().f_8941_.m_143473_(GameType.CREATIVE);
        for (boolean keep : new boolean[] { false, true }) {
            Game.hold("demoniclegends:organization_changer");
            Game.line("use");
            Game.tick(1);
            assertInstanceOf(Screens73.FactionScreen.class, Minecraft.m_91087_().f_91080_);
            if (!keep) Game.player().m_150109_().m_6211_(); // the changer is gone before the choice
            click("Marine");
            click("Confirm organization");
            Minecraft.m_91087_().m_91152_(null);
            assertEquals(keep ? "marine" : "pirate", Factions73.chosen(Game.player()));
        }
        Game.player().f_8941_.m_143473_(GameType.SURVIVAL);
        RaceState.persistent(Game.player()).m_128473_(RaceState.KEY);
        Factions73.saved(Game.player()).m_128473_(Factions73.KEY);
    }

    @Test
    void fruitDirectoryOpensWithTheCatalog() {
        Minecraft.m_91087_().m_91152_(null);
        Game.hold("demoniclegends:thorn_devil_fruit");
        Game.line("/newerafruits");
        Screen screen = assertInstanceOf(Screens73.FruitScreen.class, Minecraft.m_91087_().f_91080_);
        assertTrue(drawn(screen).contains(FruitCatalog.all().size() + " matching fruits"));
        for (var child : screen.m_6702_()) if (child instanceof EditBox box) box.m_94144_("thorn");
        assertTrue(drawn(screen).contains("Owned (uneaten)"), "the held fruit");
        Minecraft.m_91087_().m_91152_(null);
    }

    /** The text a screen draws. */
    private static String drawn(Screen screen) {
        StringBuilder text = new StringBuilder();
        screen.m_88315_(new GuiGraphics() {
            @Override public int m_280488_(Font font, String line, int x, int y, int color) { text.append(line).append('\n'); return x; }
        }, 0, 0, 0F);
        return text.toString();
    }

    @Test
    void territoryClaimMakesACrewUpToItsCapacity() {
        Minecraft.m_91087_().m_91152_(null);
        Game.line("/territory");
        assertInstanceOf(TerritoryScreen.class, Minecraft.m_91087_().f_91080_);
        TerritoryNetwork.CHANNEL.sendToServer(new TerritoryNetwork.Action("claim", "40 40"));
        var crew = TerritoryData.get(Game.level()).at(new TerritoryData.Chunk("minecraft:overworld", 40, 40));
        assertEquals("Player Pirates", crew.name);
        ServerPlayer rival = EconomyTest.login("Rival");
        Haki82.variables(rival).team_captain_name = "Player"; // a MinePiece crewmate founds no territory crew
        TerritoryService.action(rival, "claim", "70 70");
        assertNull(TerritoryData.get(Game.level()).at(new TerritoryData.Chunk("minecraft:overworld", 70, 70)));
        Haki82.variables(rival).team_captain_name = "";
        Game.tick(5);
        TerritoryService.action(rival, "claim", "40 40");
        Game.server().m_6846_().m_11286_(rival);
        assertEquals(crew, TerritoryData.get(Game.level()).at(new TerritoryData.Chunk("minecraft:overworld", 40, 40)));
        Game.tick(5);
        TerritoryNetwork.CHANNEL.sendToServer(new TerritoryNetwork.Action("nearby", "40 40"));
        assertEquals(15, crew.claims.size(), "one member's capacity");
        Game.tick(5);
        TerritoryNetwork.CHANNEL.sendToServer(new TerritoryNetwork.Action("claim", "60 60"));
        assertNull(TerritoryData.get(Game.level()).at(new TerritoryData.Chunk("minecraft:overworld", 60, 60)));
        Minecraft.m_91087_().m_91152_(null);
    }
}
