/*
 * Checks the Belly currency and the world economy settings by typing lines through Game and
 * reading results back from Belly76 balances and from game rules through EconomyRules90. The login
 * helper builds a ServerPlayer with a fresh random UUID, sets its race and pirate faction, then
 * adds it to the server. asNonOperator uses it to run a command as "Guest", parses the
 * dispatcher's result from the output and always logs the guest out. Tests that log in extra
 * players remove them in finally blocks, and close() clears the client screen after each test.
 */
package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.obtevan.demoniclegends.races1960.Race;
import com.obtevan.demoniclegends.races1960.RaceState;
import com.obtevan.demoniclegends.update19817.Belly76;
import com.obtevan.demoniclegends.update19831.EconomyRules90;
import java.util.UUID;
import com.obtevan.demoniclegends.update19832.Network91;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Belly economy and world settings: balances, payments, the wallet limit, the multiplier and claim cost settings, the refusals. */
class EconomyTest {
    @BeforeEach
    void scene() { OriginsTest.fresh(); }

    @AfterEach
    void close() { Minecraft.m_91087_().m_91152_(null); }

    /** A command typed by a plain player (a guest who joined the world, not an operator: `as Guest /...`); returns the dispatcher's result. */
    static int asNonOperator(String command) {
        ServerPlayer guest = login("Guest");
        try {
            // The pattern takes an optional minus sign and digits after "command result "; output
            // without that text yields -1, which matches none of the asserted values.
            java.util.regex.Matcher result = java.util.regex.Pattern.compile("command result (-?\\d+)").matcher(Game.line("as Guest " + command));
            return result.find() ? Integer.parseInt(result.group(1)) : -1;
        } finally {
            // In finally, so the guest leaves even when Game.line throws.
            Game.server().m_6846_().m_11286_(guest);
        }
    }

    /** Another player logged in (the caller logs it out); its race and organization are set so no first-login menu reaches the one client. */
    static ServerPlayer login(String name) {
        ServerPlayer other = new ServerPlayer(Game.server(), Game.level(), new GameProfile(UUID.randomUUID(), name));
        RaceState.set(other, Race.HUMAN);
        com.obtevan.demoniclegends.update19814.Factions73.saved(other).m_128359_(com.obtevan.demoniclegends.update19814.Factions73.KEY, "pirate");
        Game.server().m_6846_().m_11261_(new Connection(PacketFlow.SERVERBOUND), other);
        return other;
    }

    @Test
    void bellyCommandsKeepTheBalance() {
        Game.line("/belly set Player 0");
        Game.line("/belly add Player 500");
        assertTrue(Game.line("/belly").contains("Belly: 500"));
        // Taking 9999 from 500 leaves 0, not a negative balance.
        assertTrue(Game.line("/newera belly take Player 9999").contains("Player: 0 Belly"));
        assertEquals(0, Belly76.balance(Game.player()));
        Game.line("/newera belly set Player 8999999999000");
        // 8999999999000 + 5000 would be 9000000000005; the wallet stops at 9000000000000.
        assertTrue(Game.line("/newera belly add Player 5000").contains("Player: 9000000000000 Belly"));
    }

    @Test
    void anOldWalletAndBellyNotesFillTheBalance() {
        ServerPlayer p = Game.player();
        // Removing the migration marker makes the next balance read take in the old
        // voidcentury_belly value, giving 2500.
        Belly76.data(p).m_128473_("BellyMigrated19817"); // a save from before the New Era wallet
        p.getPersistentData().m_128356_("voidcentury_belly", 2500L);
        assertEquals(2500, Belly76.balance(p));
        p.getPersistentData().m_128473_("voidcentury_belly");
        Game.hold("demoniclegends:belly_note");
        Game.line("use");
        // The old key is gone before the note is used, so the note's 1000 makes 2500 + 1000 =
        // 3500.
        assertEquals(3500, Belly76.balance(p));
        assertTrue(p.m_21205_().m_41619_(), "the note is spent");
    }

    @Test
    void theWalletPaysAnotherPlayer() {
        Game.line("login Zoro");
        try {
            Game.line("/belly set Player 5000");
            Game.line("/belly set Zoro 0");
            Game.hold("demoniclegends:voyage_atlas");
            Game.line("use");
            // The wallet page starts the amount at 1000, so the payment below sends 1000 without
            // typing an amount.
            assertTrue(Game.line("click Wallet").contains("[field 2] Belly amount: 1000"));
            Game.line("field 1");
            Game.line("type Zoro");
            Game.line("click Send payment");
            assertTrue(Game.line("as Zoro /belly").contains("Belly: 1000"));
            Game.tick(20);
            // 5000 − 1000 = 4000, shown in the HUD with a thousands separator after 20 ticks.
            assertTrue(Game.line("hud").contains("Belly: 4,000"));
        } finally {
            Game.server().m_6846_().m_11286_(Game.server().m_6846_().m_11255_("Zoro"));
        }
    }

    @Test
    void payMovesBellyOnlyWhenItCan() {
        ServerPlayer me = Game.player(), rival = login("Rival");
        try {
            Game.line("/belly set Player 100");
            Game.line("/belly set Rival 50"); // a wallet never read before: the set survives its one-time migration
            // Paying 101 from a balance of 100 returns result 0 and moves nothing.
            assertTrue(Game.line("/belly pay Rival 101").contains("command result 0"), "more than the balance");
            assertTrue(Game.line("/belly pay Player 10").contains("command result 0"), "paying yourself");
            Game.line("/belly pay Rival 60");
            // 100 − 60 = 40 for the payer and 50 + 60 = 110 for Rival.
            assertEquals(40, Belly76.balance(me));
            assertEquals(110, Belly76.balance(rival));
            Game.line("/belly set Rival 8999999999990");
            // 8999999999990 + 20 would pass the 9000000000000 limit, so the payment is refused and
            // the payer keeps 40.
            assertTrue(Game.line("/belly pay Rival 20").contains("command result 0"), "the receiver's wallet is full");
            assertEquals(40, Belly76.balance(me));
        } finally {
            Game.server().m_6846_().m_11286_(rival);
        }
    }

    @Test
    void operatorBranchesRefuseAPlainPlayer() {
        Game.line("/belly set Player 7");
        assertEquals(0, asNonOperator("/belly add Player 1000"));
        assertEquals(0, asNonOperator("/newera settings bellymultiplier 50"));
        assertEquals(0, asNonOperator("/newera world"));
        assertEquals(1, asNonOperator("/newera belly"), "a plain player reads its own balance");
        // Still 7, so the refused `/belly add` changed nothing.
        assertEquals(7, Belly76.balance(Game.player()));
    }

    @Test
    void killRewardFollowsTheBellyMultiplier() {
        Game.line("/newera settings bellymultiplier 1.5");
        // The multiplier 1.5 is stored in the game rule as 150.
        assertEquals(150, Game.level().m_46469_().m_46215_(EconomyRules90.BELLY));
        Game.line("/belly set Player 0");
        LivingEntity mob = Game.spawn("minepiece:enel", 1, 0, 1);
        // The expected base reward is max health × 5, clamped to 25..5000; a mob with 20 health
        // gives 100, and 1.5 × 100 = 150.
        long base = Math.max(25L, Math.min(5000L, (long) (mob.m_21233_() * 5.0F)));
        // Health this low lets a single attack kill him.
        mob.m_21153_(0.01F); // an Enel at his last breath
        // One more tick's output is added so a reward message reported on the next tick is still
        // seen.
        String hits = Game.line("attack @e[type=minepiece:enel]") + Game.line("tick 1");
        // Reset before the assertion, so a failing check does not leave the multiplier at 1.5 for
        // later tests.
        Game.line("/newera settings bellymultiplier 1");
        assertTrue(hits.contains("+" + Math.round(base * 1.5) + " Belly"), hits);
    }

    @Test
    void worldCharterSetsTheClaimCost() {
        Game.line("/newera world");
        Game.line("field 1");
        Game.line("type newEraDomainClaimCost");
        assertTrue(Game.line("field 2").contains("Island claim cost: 100000"));
        Game.line("type 0");
        assertTrue(Game.line("click Set").contains("Saved to this world."));
        // After saving 0 the cost reads 1000000.
        assertEquals(1000000, EconomyRules90.domain(Game.player()));
        // Sets the claim cost back to 100000 for later tests.
        Game.line("/newera settings domaincost 100000");
    }

    @Test
    void aStaleCharterChangesNothing() {
        Game.line("/newera world");
        // Two ticks let the charter screen open on the client before the forged change is sent.
        Game.tick(2);
        Network91.CHANNEL.sendToServer(new Network91.Change(UUID.randomUUID(), "rule:newEraDomainClaimCost", "5")); // a forged or stale token
        // A random token matches no open charter, so the claim cost stays 100000.
        assertEquals(100000, EconomyRules90.domain(Game.player()));
        assertNull(Minecraft.m_91087_().f_91080_, "and the menu is closed");
    }

    /** An island is claimed on the atlas's Domains page, standing on it in the One Piece world, by a player of high enough rank. */
    @Test
    void anAdmiralClaimsTheIslandHeStandsOn() {
        Game.line("world demoniclegends_voyages:onepiece");
        try {
            // Chooses race and faction in the new world, funds 200000, sets Loguetown as the
            // island and opens the atlas's Domains page on it.
            for (String line : new String[] { "tick 1", "click Human", "click Choose", "tick 2", "click Pirate", "click Confirm",
                    "/belly set Player 200000", "/newera island loguetown", "tick 5", "use", "click Domains", "click Current island", "tick 2" })
                Game.line(line);
            assertTrue(Game.line("click Claim island").contains("Requires Admiral, Yonko or Revolutionary Chief status"));
            Game.line("/newera rank Player admiral");
            Game.tick(20);
            String claimed = Game.line("click Claim island");
            // The claim takes the 100000 cost from 200000; the claim's output is shown if the
            // balance differs.
            assertEquals(100000, Belly76.balance(Game.player()), claimed);
        } finally {
            // Always returns to the flat world, even after a failed assertion.
            Game.line("world minecraft:flat");
            Game.tick(1);
            Minecraft.m_91087_().m_91152_(null); // the new world's first-login race menu
        }
    }
}
