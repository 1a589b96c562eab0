package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.obtevan.demoniclegends.races1960.Race;
import com.obtevan.demoniclegends.races1960.RaceState;
import com.obtevan.demoniclegends.update19817.Belly76;
import com.obtevan.demoniclegends.update19831.EconomyRules90;
import java.util.UUID;
import com.obtevan.demoniclegends.update19832.Network91;
import com.obtevan.demoniclegends.update19832.client.WorldScreen91;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec2;
import org.junit.jupiter.api.Test;

/** Belly economy and world settings: balances, payments, the wallet limit, the multiplier and claim cost settings, the refusals. */
class EconomyTest {
    /** Runs a typed command as the player with permission level 0; returns the dispatcher's result. */
    static int asNonOperator(String command) {
        ServerPlayer p = Game.player();
        CommandSource chat = new CommandSource() {
            public void m_213846_(Component message) { p.m_213846_(message); }
            public boolean m_6999_() { return true; }
            public boolean m_7028_() { return true; }
            public boolean m_6102_() { return true; }
        };
        CommandSourceStack source = new CommandSourceStack(chat, p.m_20182_(), Vec2.f_82462_, p.m_284548_(), 0,
            "Player", p.m_5446_(), Game.server(), p);
        return Game.server().m_129892_().m_230957_(source, command);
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
        assertTrue(Game.line("/newera belly take Player 9999").contains("Player: 0 Belly"));
        assertEquals(0, Belly76.balance(Game.player()));
        Game.line("/newera belly set Player 8999999999000");
        assertTrue(Game.line("/newera belly add Player 5000").contains("Player: 9000000000000 Belly"));
    }

    @Test
    void anOldWalletAndBellyNotesFillTheBalance() {
        ServerPlayer p = Game.player();
        Belly76.data(p).m_128473_("BellyMigrated19817"); // a save from before the New Era wallet
        p.getPersistentData().m_128356_("voidcentury_belly", 2500L);
        assertEquals(2500, Belly76.balance(p));
        p.getPersistentData().m_128473_("voidcentury_belly");
        Game.hold("demoniclegends:belly_note");
        Game.line("use");
        assertEquals(3500, Belly76.balance(p));
        assertTrue(p.m_21205_().m_41619_(), "the note is spent");
    }

    @Test
    void payMovesBellyOnlyWhenItCan() {
        ServerPlayer me = Game.player(), rival = login("Rival");
        try {
            Game.line("/belly set Player 100");
            Game.line("/belly set Rival 50"); // a wallet never read before: the set survives its one-time migration
            assertTrue(Game.line("/belly pay Rival 101").contains("command result 0"), "more than the balance");
            assertTrue(Game.line("/belly pay Player 10").contains("command result 0"), "paying yourself");
            Game.line("/belly pay Rival 60");
            assertEquals(40, Belly76.balance(me));
            assertEquals(110, Belly76.balance(rival));
            Game.line("/belly set Rival 8999999999990");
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
        assertEquals(7, Belly76.balance(Game.player()));
    }

    @Test
    void killRewardFollowsTheBellyMultiplier() {
        Game.line("/newera settings bellymultiplier 1.5");
        assertEquals(150, Game.level().m_46469_().m_46215_(EconomyRules90.BELLY));
        Game.line("/belly set Player 0");
        LivingEntity mob = Game.spawn("minepiece:enel", 3, 0, 0);
        long base = Math.max(25L, Math.min(5000L, (long) (mob.m_21233_() * 5.0F)));
        mob.m_6469_(Game.level().m_269111_().m_269075_(Game.player()), Float.MAX_VALUE);
        Game.line("/newera settings bellymultiplier 1");
        assertEquals(Math.round(base * 1.5), Belly76.balance(Game.player()));
    }

    @Test
    void worldCharterSetsClaimCostWhileItsTokenHolds() {
        Game.line("/newera world");
        Screen charter = assertInstanceOf(WorldScreen91.class, Minecraft.m_91087_().f_91080_);
        Game.tick(2);
        box(charter, "Search settings").m_94144_("newEraDomainClaimCost");
        box(charter, "Island claim cost").m_94144_("123456");
        OriginsTest.click("Set");
        assertEquals(123456, EconomyRules90.domain(Game.player()));
        Game.tick(2);
        Network91.CHANNEL.sendToServer(new Network91.Change(UUID.randomUUID(), "rule:newEraDomainClaimCost", "5"));
        assertEquals(123456, EconomyRules90.domain(Game.player()), "a stale menu changes nothing");
        assertNull(Minecraft.m_91087_().f_91080_, "and is closed");
        Game.line("/newera settings domaincost 100000");
    }

    private static EditBox box(Screen screen, String label) {
        for (var child : screen.m_6702_())
            if (child instanceof EditBox b && b.m_6035_().getString().equals(label)) return b;
        throw new AssertionError("no box " + label);
    }
}
