package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.update19814.Factions73;
import com.obtevan.demoniclegends.update19817.Belly76;
import com.obtevan.demoniclegends.update19817.Network76;
import com.obtevan.demoniclegends.update19817.Prison76;
import com.obtevan.demoniclegends.update19817.client.VoyageScreen76;
import com.obtevan.demoniclegends.update19871.Content131;
import com.obtevan.demoniclegends.update19871.Prison131;
import com.obtevan.demoniclegends.update19871.Rules131;
import com.obtevan.demoniclegends.update19871.WarlordData131;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import org.junit.jupiter.api.Test;

/** Prison sentences and release, warlord seats, and the voyage and domain refusals that rest on them. */
class PrisonVoyageTest {
    @Test
    void aMarineKillSentencesTheVictim() {
        ServerPlayer spared = EconomyTest.login("Spared"), convict = EconomyTest.login("Convict");
        String before = Factions73.saved(Game.player()).m_128461_(Factions73.KEY);
        try {
            for (ServerPlayer victim : List.of(spared, convict)) {
                for (int i = 0; i < victim.m_150109_().m_6643_(); i++) victim.m_150109_().m_6836_(i, ItemStack.f_41583_); // no spoils
                Factions73.saved(Game.player()).m_128359_(Factions73.KEY, victim == spared ? "pirate" : "marine");
                victim.m_6469_(Game.level().m_269111_().m_269075_(Game.player()), Float.MAX_VALUE);
            }
        } finally {
            Factions73.saved(Game.player()).m_128359_(Factions73.KEY, before);
            Game.server().m_6846_().m_11286_(spared);
            Game.server().m_6846_().m_11286_(convict);
        }
        assertFalse(Prison76.active(spared), "a pirate's kill sentences no one");
        assertEquals(12_000, Prison76.data(convict).m_128451_("Remaining"));
    }

    /** Killed by a marine: on respawn taken to Impel Down (its arrival), held there while the sentence runs, then brought back to the world spawn. */
    @Test
    void aSentenceIsServedInImpelDownThenThePrisonerIsBroughtBack() {
        ServerPlayer warden = EconomyTest.login("Warden");
        try {
            Factions73.saved(warden).m_128359_(Factions73.KEY, "marine");
            Game.player().m_6469_(Game.level().m_269111_().m_269075_(warden), Float.MAX_VALUE);
        } finally {
            Game.server().m_6846_().m_11286_(warden);
        }
        Game.tick(20); // dead, then respawned
        try {
            assertTrue(Game.line("tick 20").contains("Impel Down \u2022 Freezing Hell: survive 10 minutes."));
            ServerPlayer p = Game.player();
            ServerLevel prison = p.m_284548_(), overworld = Game.server().m_129783_();
            assertEquals(Prison76.DIM, prison.m_46472_().m_135782_().toString());
            assertEquals(WorldAtlas76.site("impeldown_level5").arrival(), p.m_20183_());
            LivingEntity magellan = (LivingEntity) prison.m_8791_(UUID.fromString(Prison76.data(p).m_128437_("Bosses", 8).m_128778_(0)));
            assertTrue(Prison131.boss(magellan), "the prison's Magellan hunts the prisoner");
            // Held: no voyage, no way out, no claim on the prison's site, and beating Magellan there opens no conquest.
            magellan.m_6469_(prison.m_269111_().m_269075_(p), Float.MAX_VALUE);
            assertEquals("", Belly76.data(p).m_128461_("ConquestIsland19839"));
            assertTrue(Game.line("/newera island loguetown").contains("Serve your Impel Down sentence before travelling."));
            p.m_8999_(overworld, 0.5, 65, 0.5, 0, 0);
            assertEquals(prison, p.m_9236_(), "a sentenced player cannot change dimension");
            Network76.CHANNEL.sendToServer(new Network76.Action("claimIsland", "impeldown_level5"));
            assertEquals("Stand on the selected island before claiming it.", notice());
            Game.tick(Prison76.data(p).m_128451_("Remaining") - 1);
            assertEquals(prison, p.m_9236_(), "a tick before the sentence ends");
            assertTrue(Game.line("tick 1").contains("Sentence served. You are free."));
            assertEquals(overworld, p.m_9236_());
            assertEquals(overworld.m_220360_().m_123341_(), p.m_20183_().m_123341_(), "at the world spawn (the nearest safe height)");
            assertEquals(overworld.m_220360_().m_123343_(), p.m_20183_().m_123343_());
            Entity stale = magellan.m_6095_().m_20615_(overworld); // a boss of the served sentence, saved in some chunk, loads again
            stale.getPersistentData().m_128362_("Prisoner19817", p.m_20148_());
            stale.getPersistentData().m_128362_("Sentence19817", Prison76.data(p).m_128342_("Sentence"));
            assertFalse(overworld.m_7967_(stale), "it stays out once the sentence is served");
        } finally { // a failure leaves no prisoner for the next test
            Prison76.data(Game.player()).m_128405_("Remaining", 0);
            if (Game.player().m_9236_() != Game.server().m_129783_()) Game.player().m_8999_(Game.server().m_129783_(), 0.5, 65, 0.5, 0, 0);
        }
    }

    /** The marine prison rule: while off, a marine kill sentences no one, and turning it off frees a prisoner held in Impel Down. */
    @Test
    void theMarinePrisonRuleOffSparesAndFreesPrisoners() {
        ServerPlayer inmate = EconomyTest.login("Inmate");
        GameRules.BooleanValue rule = Game.level().m_46469_().m_46170_(Rules131.PRISON);
        String before = Factions73.saved(Game.player()).m_128461_(Factions73.KEY);
        try {
            Factions73.saved(Game.player()).m_128359_(Factions73.KEY, "marine");
            for (boolean on : new boolean[] { false, true }) {
                rule.m_46246_(on, Game.server());
                for (int i = 0; i < inmate.m_150109_().m_6643_(); i++) inmate.m_150109_().m_6836_(i, ItemStack.f_41583_); // no spoils
                inmate.m_6469_(Game.level().m_269111_().m_269075_(Game.player()), Float.MAX_VALUE);
                assertEquals(on, Prison76.active(inmate));
                inmate = Game.server().m_6846_().m_11236_(inmate, false); // the respawn button
            }
            Game.tick(20);
            assertEquals(Prison76.DIM, inmate.m_9236_().m_46472_().m_135782_().toString());
            rule.m_46246_(false, Game.server());
            Game.tick(1);
            assertFalse(Prison76.active(inmate));
            assertEquals(Game.server().m_129783_(), inmate.m_9236_());
        } finally {
            rule.m_46246_(true, Game.server());
            Factions73.saved(Game.player()).m_128359_(Factions73.KEY, before);
            Game.server().m_6846_().m_11286_(inmate);
        }
    }

    @Test
    void releaseEndsTheSentenceThatBlocksVoyages() {
        Prison76.data(Game.player()).m_128405_("Remaining", 100);
        assertTrue(Game.line("/newera island loguetown").contains("Serve your Impel Down sentence before travelling."));
        assertEquals(0, EconomyTest.asNonOperator("/newera prison release Player"));
        assertTrue(Prison76.active(Game.player()));
        assertTrue(Game.line("/newera prison release Player").contains("Sentence served. You are free."));
        assertFalse(Prison76.active(Game.player()));
    }

    @Test
    void voyageRefusesAnUnknownIsland() {
        assertTrue(Game.line("/newera island nowhere").contains("Select an island first."));
        assertTrue(Game.line("/newera island").contains("loguetown"));
    }

    @Test
    void domainsAndPaidVoyagesNeedTheOnePieceWorld() {
        Game.line("/newera domains");
        assertInstanceOf(VoyageScreen76.class, Minecraft.m_91087_().f_91080_);
        assertEquals(1, Game.player().getPersistentData().m_128451_("VoyagePage19817"));
        Network76.CHANNEL.sendToServer(new Network76.Action("reserve", ""));
        assertEquals("Claim a mapped island in the One Piece world.", notice());
        Game.tick(3);
        Network76.CHANNEL.sendToServer(new Network76.Action("travel", "loguetown"));
        assertTrue(notice().startsWith("Choose the One Piece"), notice());
        Minecraft.m_91087_().m_91152_(null);
    }

    private static String notice() { return Game.player().getPersistentData().m_128461_("VoyageNotice19818"); }

    @Test
    void warlordActionsNeedTheRegistrarsOffer() {
        assertTrue(Game.line("/newerawarlord accept").contains("Right-click Sakazuki at Marineford first."));
    }

    @Test
    void aDefeatedWarlordsEnvelopeWinsItsSeatOnce() {
        ServerPlayer p = Game.player();
        Vec3 home = p.m_20182_();
        p.m_6021_(-29700.5, home.f_82480_, 6300.5); // Marineford
        try {
            LivingEntity doflamingo = Game.spawn("doflamingomob:doflamingo", 3, 0, 0);
            doflamingo.m_6469_(Game.level().m_269111_().m_269075_(p), Float.MAX_VALUE);
            ItemStack envelope = ItemStack.f_41583_;
            for (Entity e : Game.level().m_8583_()) if (e instanceof ItemEntity drop && drop.m_32055_().m_150930_(Content131.ENVELOPE)) envelope = drop.m_32055_();
            p.m_21008_(InteractionHand.MAIN_HAND, envelope.m_41777_());
            Game.capture(() -> ForgeHooks.onInteractEntity(p, Game.spawn("demoniclegends:fleet_admiral_warlord_office", 2, 0, 0), InteractionHand.MAIN_HAND));
            assertTrue(Game.line("/newerawarlord accept").contains("You have joined the Seven Warlords."));
            assertTrue(p.m_21205_().m_41619_(), "the envelope is used up");
            assertEquals(4, WarlordData131.get(Game.server()).ledger.index(p.m_20148_()), "Doflamingo's seat");
            assertTrue(Game.line("/newerawarlord resign").contains("You resigned as a Warlord."));
            p.m_21008_(InteractionHand.MAIN_HAND, envelope.m_41777_());
            assertTrue(Game.line("/newerawarlord accept").contains("Present a valid sealed envelope."), "a used envelope");
        } finally {
            p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            p.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }
}
