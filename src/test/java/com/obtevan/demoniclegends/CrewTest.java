package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.update19521.CrewLimits19521;
import com.obtevan.demoniclegends.update19521.Rules19521;
import com.obtevan.demoniclegends.update19521.SpawnData19521;
import java.util.List;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import org.junit.jupiter.api.Test;

/**
 * Crew limits: a captain's scoreboard crew admits at most five ordinary NPC pirates. The check is the handler of
 * CrewScoreboardLimit19521Mixin (Scoreboard.m_6546_), called as the injector would.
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
        } finally {
            for (String member : List.copyOf(team.m_6809_())) {
                var e = CrewLimits19521.find(Game.server(), member);
                if (e != null) e.m_146870_();
            }
            board.m_83471_(team);
            board.m_83495_("Player");
        }
    }
}
