/*
 * Checks, through Game's command lines, the standing a player holds: the operator-only rank, title
 * and bounty commands, the haki colour and style settings, and the observation and armament haki
 * gates. Each test starts from OriginsTest.fresh() and reads results from stored data (Belly76,
 * Factions73, Haki82, Rules89, Ranks89) as well as printed output. Most tests undo their own
 * changes at the end; the observation test restores its game rule and attribute in a finally
 * block.
 */
package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.update19814.Factions73;
import com.obtevan.demoniclegends.update19817.Belly76;
import com.obtevan.demoniclegends.update19817.Domains76;
import com.obtevan.demoniclegends.update19823.Haki82;
import com.obtevan.demoniclegends.update19830.BountyCommands89;
import com.obtevan.demoniclegends.update19830.Ranks89;
import com.obtevan.demoniclegends.update19830.Rules89;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModGameRules;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Ranks, titles, bounties and haki: what the commands and the haki key store, and what reads it. */
class StandingTest {
    @BeforeEach
    void scene() { OriginsTest.fresh(); }

    @Test
    void rankCommandGrantsClaimStanding() {
        Game.line("/newera rank Player none");
        Belly76.data(Game.player()).m_128359_("voidcentury_rank", "Vice Admiral"); // an older save's rank
        // A non-operator's grant returns result 0 and leaves Domains76.rank false.
        assertEquals(0, EconomyTest.asNonOperator("/newera rank Player admiral"));
        assertFalse(Domains76.rank(Game.player()));
        Belly76.data(Game.player()).m_128473_("voidcentury_rank");
        Game.line("/newera rank Player admiral");
        assertTrue(Domains76.rank(Game.player()));
        // A second grant, of pirate, is refused with result 0, and the stored NewEraRank19817
        // value stays admiral.
        assertTrue(Game.line("/newera rank Player pirate").contains("command result 0"));
        assertEquals("admiral", Belly76.data(Game.player()).m_128461_("NewEraRank19817"));
        Game.line("/newera rank Player none");
    }

    @Test
    void titleGrantShowsInTheNameUntilCleared() {
        // Non-operators get 0; @p resolves to the single test player, hence the count of 1; a
        // title that is not known is refused by name.
        assertEquals(0, EconomyTest.asNonOperator("/newera title grant @s Supernova"));
        assertTrue(Game.line("/newera title grant @p Supernova").contains("Granted Supernova to 1 player(s)"));
        assertTrue(Game.player().m_5446_().getString().contains("Supernova"), Game.player().m_5446_().getString());
        assertTrue(Game.line("/newera title grant @s captain of nothing").contains("Unknown title"));
        Game.line("/newera title clear @s");
        assertFalse(Game.player().m_5446_().getString().contains("Supernova"));
    }

    @Test
    void anEarnedTitleSurvivesABountyDrop() {
        Factions73.saved(Game.player()).m_128359_(Factions73.KEY, "pirate");
        String low = Ranks89.title(Game.player()).name();
        Game.line("/minepiece set bounty @s 5000000000");
        String high = Ranks89.title(Game.player()).name();
        assertNotEquals(low, high);
        Game.line("/minepiece set bounty @s 0");
        // The title differs between bounty 0 and 5,000,000,000 but is kept when the bounty falls
        // back to 0.
        assertEquals(high, Ranks89.title(Game.player()).name());
        Factions73.saved(Game.player()).m_128473_(Factions73.KEY);
    }

    @Test
    void bountyIsStoredInThousandsAndCapped() {
        Game.line("/minepiece set bounty @s 2000000");
        // Worked: 2,000,000 is stored as 2000.0; giving 1,000,000 more makes 3000 stored, which
        // Haki82.bounty reports in full as 3,000,000.
        assertEquals(2000.0, Haki82.variables(Game.player()).PlayerBounty);
        Game.line("/minepiece give bounty @s 1000000");
        assertEquals(3000000.0, Haki82.bounty(Game.player()));
        Game.line("/minepiece set bounty @s 50000000000");
        // 50,000,000,000 is clamped, so the stored value is the world's cap divided by 1000.
        assertEquals(BountyCommands89.cap(Game.level()) / 1000.0, Haki82.variables(Game.player()).PlayerBounty);
        assertEquals(0, EconomyTest.asNonOperator("/minepiece set bounty @s 5"));
        Game.line("/minepiece set bounty @s 0");
    }

    @Test
    void hakiSettingsValidateTheirValues() {
        Game.line("/newera haki color 00ff00");
        assertEquals(0x00FF00, Rules89.color(Game.level()));
        // The G makes the value invalid, so the command reports the error and the colour set just
        // before stays.
        assertTrue(Game.line("/newera haki color 12345G").contains("Use six hexadecimal digits"));
        assertEquals(0x00FF00, Rules89.color(Game.level()));
        Game.line("/newera haki style ring");
        assertEquals(2, Rules89.style(Game.level()));
        assertTrue(Game.line("/newera haki style loud").contains("command result 0"));
        // A rejected style must not reset the stored style to 0.
        assertNotEquals(0, Rules89.style(Game.level()));
        // Puts colour and style back to FF1830 and native for later tests.
        Game.line("/newera haki color FF1830");
        Game.line("/newera haki style native");
    }

    @Test
    void observationHakiNeedsTwoBillionBountyAndLevelTen() {
        var limit = Game.level().m_46469_().m_46170_(MinepieceModGameRules.MINEPIECE_PLAYER_BOUNTY_LIMIT);
        int was = limit.m_46288_();
        limit.m_151489_(50, Game.server()); // a world whose bounty limit is 5B
        try {
            Game.hold("demoniclegends:observation_haki_trainer");
            // Nine uses here and one in the assertion raise the trainer's level to 10 of 10.
            for (int i = 1; i < 10; i++) Game.line("use");
            assertTrue(Game.line("use").contains("Haki level 10 / 10"));
            // Just under and exactly at the 2,000,000,000 threshold, 1,000 apart.
            for (long bounty : new long[] { 1_999_999_000L, 2_000_000_000L }) {
                Game.line("/minepiece set bounty @s " + bounty);
                Game.tick(10);
                assertTrue(Game.line("press haki_menu").contains("[screen] HakiScreen82"));
                Game.line("click Activate");
                // Bit 4 of the haki state's flags must be set exactly when the bounty is at least
                // 2,000,000,000.
                assertEquals(bounty >= 2_000_000_000L, (Haki82.state(Game.player(), false, "").flags() & 4) != 0, "bounty " + bounty);
                Game.tick(5);
                Game.line("click Turn off");
                Minecraft.m_91087_().m_91152_(null);
            }
        } finally {
            // Restores the saved bounty limit and sets the observation level back to 0 even when
            // an assertion fails.
            limit.m_151489_(was, Game.server());
            Game.player().m_21051_(MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get()).m_22100_(0);
        }
    }

    @Test
    void armamentKeyTogglesLearnedHakiOnly() {
        ServerPlayer p = Game.player();
        var level = p.m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get());
        var armament = MinepieceModMobEffects.ARMAMENT_HAKI.get();
        p.m_21195_(armament);
        level.m_22100_(0);
        Game.line("press key.demoniclegends.armament");
        assertNull(p.m_21124_(armament), "not learned yet");
        level.m_22100_(3);
        Game.tick(5);
        Game.line("press key.demoniclegends.armament");
        // At level 3 the effect's amplifier is 2, one below the level; the third press removes the
        // effect again.
        assertEquals(2, p.m_21124_(armament).m_19564_());
        Game.tick(5);
        Game.line("press key.demoniclegends.armament");
        assertNull(p.m_21124_(armament));
        level.m_22100_(0);
    }
}
