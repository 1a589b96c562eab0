package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.integration.ElbafChains;
import com.obtevan.demoniclegends.update19817.Prison76;
import com.obtevan.demoniclegends.update19819.ChainedRuntime78;
import com.obtevan.demoniclegends.update19871.Content131;
import com.obtevan.demoniclegends.update19871.Rules131;
import com.obtevan.demoniclegends.update19871.WarlordData131;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Prison sentences and release, warlord seats, and the voyage and domain refusals that rest on them. */
class PrisonVoyageTest {
    @BeforeEach @AfterEach
    void free() {
        if (Prison76.active(Game.player())) Game.line("/newera prison release Player");
        Minecraft.m_91087_().m_91152_(null);
        Game.clear();
    }

    /** A corps of marines deployed, one of them hit: he fights back until the player dies; returns what that printed. */
    private static String slainByAMarine() {
        Game.spawn("minepiece:corps_marine", 0, 0, 2);
        Game.tick(1);
        String out = Game.line("attack @e[type=minepiece:marine]");
        for (int i = 0; i < 30 && !out.contains("respawned"); i++) out += Game.line("tick 20");
        return out;
    }

    /** Ticks until the prisoner is taken in (entry is tried every 20 ticks); returns what was printed. */
    private static String untilInPrison(String out) {
        for (int i = 0; i < 4 && !out.contains("Impel Down \u2022 Freezing Hell: survive 10 minutes."); i++) out += Game.line("tick 20");
        return out;
    }

    /** The scene: a sentence of that many ticks, as a marine's kill starts it. */
    private static void sentence(int ticks) {
        Prison76.data(Game.player()).m_128405_("Remaining", ticks);
        Prison76.data(Game.player()).m_128362_("Sentence", UUID.randomUUID());
    }

    @Test
    void aPlayerSlainByAMarineIsHeldInImpelDownUntilReleased() {
        String out = untilInPrison(slainByAMarine());
        assertTrue(out.contains("Impel Down \u2022 Freezing Hell: survive 10 minutes."), out);
        assertEquals(Prison76.DIM, Game.player().m_9236_().m_46472_().m_135782_().toString());
        assertTrue(Game.line("/newera island loguetown").contains("Serve your Impel Down sentence before travelling."));
        assertTrue(Game.line("/newera prison release Player").contains("Sentence served. You are free."));
        assertEquals(Game.server().m_129783_(), Game.player().m_9236_());
        assertFalse(Game.line("/newera island loguetown").contains("Serve your Impel Down"));
    }

    /** A sentence runs only in Impel Down, holds the prisoner there, then brings him back to the world spawn. */
    @Test
    void aSentenceIsServedInImpelDownThenThePrisonerIsBroughtBack() {
        ServerPlayer p = Game.player();
        sentence(30);
        assertTrue(untilInPrison("").contains("Impel Down \u2022 Freezing Hell"));
        ServerLevel prison = p.m_284548_(), overworld = Game.server().m_129783_();
        assertEquals(Prison76.DIM, prison.m_46472_().m_135782_().toString());
        Entity magellan = prison.m_8791_(UUID.fromString(Prison76.data(p).m_128437_("Bosses", 8).m_128778_(0)));
        magellan.m_146870_(); // the prison's Magellan hunts the prisoner: out of this scene, which times the sentence
        p.m_8999_(overworld, 0.5, 65, 0.5, 0, 0);
        assertEquals(prison, p.m_9236_(), "a sentenced player cannot change dimension");
        Game.tick(Prison76.data(p).m_128451_("Remaining") - 1);
        assertEquals(prison, p.m_9236_(), "a tick before the sentence ends");
        String out = Game.line("tick 1");
        assertTrue(out.contains("Sentence served. You are free."), out);
        assertEquals(overworld, p.m_9236_());
        assertEquals(overworld.m_220360_().m_123341_(), p.m_20183_().m_123341_(), "at the world spawn");
        Entity stale = magellan.m_6095_().m_20615_(overworld); // a boss of the served sentence, saved in some chunk, loads again
        stale.getPersistentData().m_128362_("Prisoner19817", p.m_20148_());
        stale.getPersistentData().m_128362_("Sentence19817", Prison76.data(p).m_128342_("Sentence"));
        assertFalse(overworld.m_7967_(stale), "it stays out once the sentence is served");
    }

    /** The marine prison rule: while off, a marine's kill sentences no one, and turning it off frees a prisoner. */
    @Test
    void theMarinePrisonRuleOffSparesAndFreesPrisoners() {
        var rule = Game.level().m_46469_().m_46170_(Rules131.PRISON);
        try {
            rule.m_46246_(false, Game.server());
            assertTrue(slainByAMarine().contains("respawned"));
            Game.tick(40);
            assertFalse(Prison76.active(Game.player()));
            rule.m_46246_(true, Game.server());
            sentence(1000);
            untilInPrison("");
            assertEquals(Prison76.DIM, Game.player().m_9236_().m_46472_().m_135782_().toString());
            rule.m_46246_(false, Game.server());
            Game.tick(1);
            assertFalse(Prison76.active(Game.player()));
            assertEquals(Game.server().m_129783_(), Game.player().m_9236_());
        } finally {
            rule.m_46246_(true, Game.server());
        }
    }

    /** In the One Piece world the Elbaph castle chest holds Loki's Prison Key; with it and a 2B bounty the chained Loki is freed, without it he refuses. */
    @Test
    void lokisPrisonKeyFromTheElbaphCastleChestFreesLoki() {
        Game.line("world demoniclegends_voyages:onepiece");
        try {
            Game.chooseRace();
            for (String line : new String[] { "/newera island elbaph", "tick 400", "/neweraworld", "field 2", "type 5", "click Set", "click Done",
                    "/minepiece set bounty @s 2000000000", "/tp @s -15215 187 6525", "tick 100", "/tp @s -15721 78 6656" }) Game.line(line);
            assertTrue(Game.line("interact @e[type=demoniclegends:loki]").contains("Freeing Loki requires 2,000,000,000 bounty"), "freed with no key");
            Game.line("/tp @s -15262 188 6527"); // the chest stands on the castle, which the plain patch does not build
            String out = Game.line("useon -15262 187 6525");
            assertTrue(out.contains("13: Loki Prison Key"), out);
            for (String line : new String[] { "menuclick 13", "menuclick 54", "/tp @s -15721 78 6656", "interact @e[type=demoniclegends:loki]" }) Game.line(line);
            for (Entity e : Game.level().m_8583_()) if (ChainedRuntime78.worldLoki(e)) assertFalse(ElbafChains.chained((net.minecraft.world.entity.Mob) e), "Loki is still chained");
            assertTrue(Game.player().m_21205_().m_41619_(), "the key was not used up");
        } finally {
            Game.line("world minecraft:flat");
        }
    }

    @Test
    void voyageRefusesAnUnknownIslandAndNeedsTheOnePieceWorld() {
        assertTrue(Game.line("/newera island nowhere").contains("Select an island first."));
        assertTrue(Game.line("/newera island").contains("loguetown"));
        Game.line("/newera domains");
        Game.line("click Loguetown");
        assertTrue(Game.line("click Claim").contains("is disabled"), "no claim outside the One Piece world");
        Game.line("click Atlas");
        Game.line("click Loguetown");
        assertTrue(Game.line("click Voyage").contains("[chat] Choose the One Piece \u2022 New Era world type for overworld islands."));
    }

    @Test
    void aDefeatedWarlordsEnvelopeWinsItsSeatOnce() {
        ServerPlayer p = Game.player();
        assertTrue(Game.line("/newerawarlord accept").contains("Right-click Sakazuki at Marineford first."));
        Game.line("/tp @p -29700.5 65 6300.5"); // Marineford
        LivingEntity doflamingo = Game.spawn("doflamingomob:doflamingo", 3, 0, 0);
        doflamingo.m_6469_(Game.level().m_269111_().m_269075_(p), Float.MAX_VALUE); // the scene: a warlord beaten, his envelope dropped
        ItemStack envelope = ItemStack.f_41583_;
        for (Entity e : Game.level().m_8583_()) if (e instanceof ItemEntity drop && drop.m_32055_().m_150930_(Content131.ENVELOPE)) envelope = drop.m_32055_();
        p.m_21008_(InteractionHand.MAIN_HAND, envelope.m_41777_());
        Game.spawn("demoniclegends:fleet_admiral_warlord_office", 2, 0, 0);
        Game.line("interact @e[type=demoniclegends:fleet_admiral_warlord_office]");
        assertTrue(Game.line("/newerawarlord accept").contains("You have joined the Seven Warlords."));
        assertTrue(p.m_21205_().m_41619_(), "the envelope is used up");
        assertEquals(4, WarlordData131.get(Game.server()).ledger.index(p.m_20148_()), "Doflamingo's seat");
        assertTrue(Game.line("/newerawarlord resign").contains("You resigned as a Warlord."));
        p.m_21008_(InteractionHand.MAIN_HAND, envelope.m_41777_());
        assertTrue(Game.line("/newerawarlord accept").contains("Present a valid sealed envelope."), "a used envelope");
    }
}
