package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.cerberus.PetCerberus;
import com.obtevan.demoniclegends.cerberus.ScrambleDamage;
import com.obtevan.demoniclegends.standalone.StandaloneCombat;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The pet Cerberus: the saber summons him for his owner; he takes the owner's enemies, spares the owner and his crew, and bites with Scramble. */
class CerberusTest {
    private ServerPlayer player;

    @BeforeEach
    void scene() { Game.start(); Game.clear(); player = Game.player(); }

    /** What the fight left (a freeze on the player, mobs still acting) stays out of the next class's scene. */
    @AfterEach
    void after() { Game.clear(); }

    /** The saber's use, then 40 ticks: Cerberus is still out, his owner's. Played by the program as `mvn exec:java` runs it,
     *  since the summon installs his follow goal through an accessor mixin (KidGoalAccess) and the tests run without mixins. */
    @Test
    void saberSummonsCerberusWhoStaysWithHisOwner() throws IOException, InterruptedException {
        String out = played("/give @s demoniclegends:cerberus", "slot 1", "use", "tick 40", "use");
        assertTrue(out.contains("Cerberus summoned. He will attack whoever you hit."), out);
        assertTrue(out.contains("Cerberus is already summoned. Sneak-use the saber to dismiss him."), out);
    }

    /** Whoever the owner hits becomes the pet's target; no other target is taken. */
    @Test
    void ownersHitCommandsHimAndNothingElseDoes() {
        LegendEntity pet = linked();
        LegendEntity enemy = Game.spawn("demoniclegends:loki", 12, 0, 0), other = Game.spawn("demoniclegends:loki", -12, 0, 0);
        pet.m_6710_(other);
        assertNull(pet.m_5448_(), "took a target of his own");
        player.m_5706_(enemy);
        assertEquals(enemy, pet.m_5448_());
    }

    /** The pet's bite on his owner or a crewmate and the owner's hit on his pet are cancelled. */
    @Test
    void ownerCrewAndPetSpareOneAnother() {
        LegendEntity pet = linked(), mate = Game.spawn("demoniclegends:loki", -12, 0, 0);
        PlayerTeam crew = Game.level().m_6188_().m_83492_("cerberus_crew");
        Game.level().m_6188_().m_6546_(player.m_6302_(), crew);
        Game.level().m_6188_().m_6546_(mate.m_6302_(), crew);
        try {
            player.m_6469_(pet.m_269291_().m_269333_(pet), 5);
            mate.m_6469_(pet.m_269291_().m_269333_(pet), 5);
            player.m_5706_(pet);
            assertEquals(player.m_21233_(), player.m_21223_());
            assertEquals(mate.m_21233_(), mate.m_21223_());
            assertEquals(pet.m_21233_(), pet.m_21223_());
        } finally {
            Game.level().m_6188_().m_83471_(crew);
        }
    }

    /** Sneak-use dismisses the player's own Cerberus and leaves one that names another owner. */
    @Test
    void sneakUseDismissesOnlyTheOwnersCerberus() {
        Game.hold("demoniclegends:cerberus");
        LegendEntity foreign = Game.spawn("demoniclegends:cerberus", 4, 0, 0);
        foreign.getPersistentData().m_128362_(PetCerberus.OWNER, UUID.randomUUID());
        player.getPersistentData().m_128362_(PetCerberus.PET, foreign.m_20148_());
        player.m_20260_(true);
        try {
            assertTrue(Game.line("use").contains("Cerberus dismissed."));
            assertFalse(foreign.m_213877_(), "another owner's Cerberus dismissed");
            LegendEntity pet = linked();
            Game.line("use");
            assertTrue(pet.m_213877_(), "not dismissed");
            assertFalse(player.getPersistentData().m_128403_(PetCerberus.PET));
        } finally {
            player.m_20260_(false);
        }
    }

    /** Scramble (skill 9301, out of bite reach), run by the AI procedure's mixin handler each tick: three heads of 40 each.
     *  The Cerberus has no owner here: an owned one's tick goes through the accessor mixin. */
    @Test
    void scrambleSendsThreeHeadsOfFortyDamage() {
        LegendEntity cerberus = Game.spawn("demoniclegends:cerberus", 4, 0, 0), enemy = Game.spawn("demoniclegends:loki", 20, 0, 0);
        enemy.m_21557_(true);
        cerberus.m_6710_(enemy);
        for (int i = 0; i < 60; i++) {
            StandaloneCombat.dispatch(Game.level(), cerberus);
            Game.tick(1);
        }
        assertEquals(enemy.m_21233_() - 3 * ScrambleDamage.DAMAGE, enemy.m_21223_());
    }

    /** A Cerberus linked to the player as the saber links him: the owner tag on him, his id on the player. */
    private LegendEntity linked() {
        LegendEntity pet = Game.spawn("demoniclegends:cerberus", 4, 0, 0);
        pet.getPersistentData().m_128362_(PetCerberus.OWNER, player.m_20148_());
        player.getPersistentData().m_128362_(PetCerberus.PET, pet.m_20148_());
        return pet;
    }

    /** The program run by its own main (mixins applied), with the lines typed; returns what it printed. */
    private static String played(String... lines) throws IOException, InterruptedException {
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
            System.getProperty("java.class.path"), "net.minecraftforge.server.Launcher", Path.of("target", "run-mixins").toString())
            .redirectErrorStream(true).start();
        game.getOutputStream().write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        game.getOutputStream().close();
        String out = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        game.waitFor();
        return out;
    }
}
