package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.update19521.CrewLimits19521;
import com.obtevan.demoniclegends.update19521.Rules19521;
import com.obtevan.demoniclegends.update19521.SpawnData19521;
import java.util.List;
import com.obtevan.demoniclegends.update19527.AllianceNetwork19527;
import com.obtevan.demoniclegends.update19527.Alliances19527;
import com.obtevan.demoniclegends.update19528.AllianceActions19528;
import net.mcreator.minepiece.world.inventory.GUIPiratesSetting2Menu;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import org.junit.jupiter.api.Test;

/**
 * Crews and alliances: a captain's scoreboard crew admits at most five ordinary NPC pirates (the handler of
 * CrewScoreboardLimit19521Mixin on Scoreboard.m_6546_, called as the injector would); allied crews cannot hurt each other.
 */
class CrewTest {
    @Test
    void aCrewAdmitsFiveOrdinaryPiratesThenRefuses() {
        for (int i = 0; i < 100 && !SpawnData19521.get(Game.server()).complete; i++) Game.tick(1); // the NPC census
        Scoreboard board = Game.level().m_6188_();
        PlayerTeam team = board.m_83492_("CrewTest");
        board.m_6546_("Player", team);
        try {
            for (int i = 0; i < 5; i++) {
                Mob pirate = Game.spawn("minepiece:enel", 4 + i, 0, 6);
                assertTrue(CrewLimits19521.allowJoin(board, pirate.m_20149_(), team), "pirate " + i);
                board.m_6546_(pirate.m_20149_(), team);
            }
            Mob sixth = Game.spawn("minepiece:enel", 10, 0, 6);
            assertFalse(CrewLimits19521.allowJoin(board, sixth.m_20149_(), team));
            assertTrue(Rules19521.denied(List.of(), "minepiece:enel").isEmpty());
            assertFalse(Rules19521.denied(List.of("minepiece:akainu"), "minepiece:kizaru").isEmpty(), "one admiral a crew");
        } finally {
            for (String member : List.copyOf(team.m_6809_())) {
                var e = CrewLimits19521.find(Game.server(), member);
                if (e != null) e.m_146870_();
            }
            board.m_83471_(team);
            board.m_83495_("Player");
        }
    }

    @Test
    void alliedCrewsCannotHurtEachOther() {
        Scoreboard board = Game.level().m_6188_();
        ServerPlayer me = Game.player(), rival = EconomyTest.login("Rival");
        PlayerTeam mine = board.m_83492_("Straw"), theirs = board.m_83492_("Heart"), third = board.m_83492_("Kid");
        board.m_6546_("Player", mine);
        board.m_6546_("Rival", theirs);
        board.m_6546_("Eustass", third);
        try {
            for (ServerPlayer p : List.of(me, rival))
                p.m_5893_(new SimpleMenuProvider((id, inv, who) -> new GUIPiratesSetting2Menu(id, inv, null), Component.m_237113_("Crew")));
            rival.m_6469_(Game.level().m_269111_().m_269075_(me), 2F);
            assertTrue(rival.m_21223_() < rival.m_21233_(), "enemies can fight");
            rival.m_21153_(rival.m_21233_());
            Game.tick(20);
            AllianceNetwork19527.CHANNEL.sendToServer(new AllianceNetwork19527.Action(1, "Heart"));
            AllianceActions19528.act(rival, "Straw", 3); // the other captain accepts from its own menu
            assertTrue(Alliances19527.allied(me, rival));
            rival.m_6469_(Game.level().m_269111_().m_269075_(me), 2F);
            assertEquals(rival.m_21233_(), rival.m_21223_());
            Game.tick(20);
            String out = Game.capture(() -> AllianceNetwork19527.CHANNEL.sendToServer(new AllianceNetwork19527.Action(1, "Kid")));
            assertTrue(out.contains("Each crew may have only one ally."), out);
        } finally {
            me.m_6915_();
            board.m_83471_(mine);
            board.m_83471_(theirs);
            board.m_83471_(third);
            Game.server().m_6846_().m_11286_(rival);
            Alliances19527.prune(Game.server());
        }
    }
}
