/*
 * Drives the running game through Game's text lines (`/team`, `press`, `click`, `attack`, `login`)
 * to check crew recruitment limits, the crew settings' Patrol, Following and Convene buttons, and
 * alliances between player crews. Each test starts from OriginsTest.fresh(), and leave() undoes
 * what a test may have left: open screens, the player's open menu, every scoreboard team and the
 * two extra players. The three recruiting tests first tick until SpawnData19521 reports its census
 * complete, for at most 100 ticks.
 */
package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.update19521.Rules19521;
import com.obtevan.demoniclegends.update19521.SpawnData19521;
import java.util.List;
import com.obtevan.demoniclegends.update19527.Alliances19527;
import com.obtevan.demoniclegends.update19528.AllianceActions19528;
import net.mcreator.minepiece.world.inventory.GUIPiratesSetting2Menu;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Crews (scoreboard teams joined by `/team`) and alliances chosen in the crew settings. */
class CrewTest {
    @BeforeEach
    void scene() { OriginsTest.fresh(); }

    @AfterEach
    void leave() {
        Minecraft.m_91087_().m_91152_(null);
        Game.player().m_6915_();
        Scoreboard board = Game.level().m_6188_();
        // The teams are copied first because removing them while iterating the scoreboard's live
        // collection could throw ConcurrentModificationException.
        for (PlayerTeam team : List.copyOf(board.m_83491_())) board.m_83471_(team);
        // Only alliedCrewsCannotHurtEachOther logs in Law and Eustass, so the null check covers
        // every other test.
        for (String name : new String[] { "Law", "Eustass" }) {
            ServerPlayer other = Game.server().m_6846_().m_11255_(name);
            if (other != null) Game.server().m_6846_().m_11286_(other);
        }
        // Runs after the teams and extra players are gone, so the prune sees the cleared state.
        Alliances19527.prune(Game.server());
    }

    /** Each NPC character is recruited once; a crew takes five ordinary NPC pirates and one of each top tier. */
    @Test
    void aCrewAdmitsFiveOrdinaryPiratesThenRefuses() {
        // Bounded at 100 ticks: if the census never completes, the test goes on and fails at its
        // assertions instead of hanging.
        for (int i = 0; i < 100 && !SpawnData19521.get(Game.server()).complete; i++) Game.tick(1); // the NPC census
        Game.line("/team add Pirates");
        Game.line("/team join Pirates");
        PlayerTeam crew = Game.level().m_6188_().m_83489_("Pirates");
        String[] pirates = { "minepiece:enel", "minepiece:brogy", "minepiece:dorry", "minepiece:corps_marine", "demoniclegends:eustass_kid" };
        for (int i = 0; i < pirates.length; i++) {
            Game.spawn(pirates[i], 4 + i, 0, 6);
            Game.line("/team join Pirates @e[type=" + pirates[i] + "]");
            // The player joined first, so after Enel (i = 0) the crew has 2 members and after the
            // fifth pirate it has 6.
            assertEquals(i + 2, crew.m_6809_().size(), pirates[i]);
        }
        Game.spawn("minepiece:enel", 3, 0, 6);
        // A second Enel is refused because each NPC character can be recruited by one crew only.
        assertTrue(Game.line("/team join Pirates @e[type=minepiece:enel]").contains("Only one crew may recruit them"), "a second Enel");
        Game.spawn("minepiece:entity_zeus", 2, 0, 2);
        Game.hold("minepiece:pirate_flag");
        String flag = Game.line("interact @e[type=minepiece:entity_zeus]");
        assertTrue(flag.contains("This crew already has its 5 other NPC pirates."), flag);
        Game.line("/team join Pirates @e[type=minepiece:entity_zeus]");
        // The crew was already 6 after the loop, so 6 here means the `/team join` of Zeus was
        // refused as well as the flag.
        assertEquals(6, crew.m_6809_().size());
        // With Akainu in the crew list, Kizaru as the candidate gets a non-empty denial.
        assertFalse(Rules19521.denied(List.of("minepiece:akainu"), "minepiece:kizaru").isEmpty(), "one admiral a crew");
    }

    /** The crew settings' Patrol button (stacked where the standby order was, above Convene) starts the crew's patrol; a second click stops it. */
    @Test
    void thePatrolButtonStartsAndStopsTheCrewsPatrol() {
        for (int i = 0; i < 100 && !SpawnData19521.get(Game.server()).complete; i++) Game.tick(1); // the NPC census
        Game.line("/team add Pirates");
        Game.line("/team join Pirates");
        Game.spawn("minepiece:enel", 4, 0, 6);
        Game.line("/team join Pirates @e[type=minepiece:enel]");
        Game.line("press key_pirates_setting");
        // Both clicks are made with the settings screen still open, so the first turns the patrol
        // on and the second turns it off.
        String on = Game.line("click Patrol"), off = Game.line("click Patrol");
        assertTrue(on.contains("Patrol enabled: 5 chunks"), on);
        assertTrue(off.contains("Crew will stay here"), off);
    }

    /** Convene brings a crew member under a stay order to its captain, and he stays there. */
    @Test
    void conveneBringsAStayingCrewMemberToTheCaptain() {
        for (int i = 0; i < 100 && !SpawnData19521.get(Game.server()).complete; i++) Game.tick(1); // the NPC census
        Game.line("/team add Pirates");
        Game.line("/team join Pirates");
        net.minecraft.world.entity.Entity enel = Game.spawn("minepiece:enel", 4, 0, 6);
        Game.line("/team join Pirates @e[type=minepiece:enel]");
        Game.line("press key_pirates_setting");
        // Following switches the crew to a stay order, which is what Convene must override.
        assertTrue(Game.line("click Following").contains("Crew will stay here"));
        Game.line("esc");
        Game.line("/tp @s 40 64 0");
        Game.line("press key_pirates_setting");
        Game.line("click Convene");
        // Twenty ticks give Enel time to come to the captain after Convene.
        Game.tick(20);
        assertTrue(enel.m_20280_(Game.player()) < 36, "at the captain after Convene");
    }

    /**
     * Two crews allied by an invite and an accept can no longer hurt each other, and a crew can
     * hold only one ally.
     */
    @Test
    void alliedCrewsCannotHurtEachOther() {
        Game.line("login Law");
        Game.line("login Eustass");
        ServerPlayer me = Game.player(), law = Game.server().m_6846_().m_11255_("Law");
        for (String line : new String[] { "/team add Straw", "/team join Straw", "/team add Heart", "/team join Heart @a[name=Law]",
                "/team add Kid", "/team join Kid @a[name=Eustass]", "tick 20" }) Game.line(line);
        // Before the alliance the hit must lower Law's health, which shows the Straw and Heart
        // crews are enemies.
        Game.line("attack @a[name=Law]");
        assertTrue(law.m_21223_() < law.m_21233_(), "enemies can fight");
        // Health is restored so the equality check after the alliance measures only the second
        // hit.
        law.m_21153_(law.m_21233_());
        // Law invites from his own crew settings (a second client, which the launcher does not have)
        law.m_5893_(new SimpleMenuProvider((id, inv, who) -> new GUIPiratesSetting2Menu(id, inv, null), Component.m_237113_("Crew")));
        AllianceActions19528.act(law, "Straw", 1);
        Game.line("press key_pirates_setting");
        Game.line("click Crew Alliances");
        String accepted = Game.line("click Accept");
        assertTrue(accepted.contains("Alliance accepted."), accepted);
        assertTrue(Alliances19527.allied(me, law));
        Game.tick(20);
        Game.line("attack @a[name=Law]");
        assertEquals(law.m_21233_(), law.m_21223_());
        Game.line("click Kid");
        String second = Game.line("click Invite");
        // Either message passes: the invite to Kid is refused by the server's one-ally rule or
        // blocked by the disabled button.
        assertTrue(second.contains("Each crew may have only one ally.") || second.contains("'Invite' is disabled"), second);
    }
}
