package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.cerberus.PetCerberus;
import com.obtevan.demoniclegends.cerberus.ScrambleDamage;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The pet Cerberus: the saber summons him for his owner; he takes the owner's enemies, spares the owner and his crew, and bites with Scramble. */
class CerberusTest {
    private ServerPlayer player;
    private float yaw, pitch; // `attack` and `interact` turn the player; the next classes aim from where he started

    @BeforeEach
    void scene() { Game.clear(); Game.chooseRace(); player = Game.player(); yaw = player.m_146908_(); pitch = player.m_146909_(); }

    /** What the fight left (a freeze on the player, mobs still acting, sneaking) stays out of the next class's scene. */
    @AfterEach
    void after() { Game.line("sneak off"); Game.clear(); player.m_146922_(yaw); player.m_146926_(pitch); }

    /** The saber's use summons him (his follow goal goes in through the KidGoalAccess mixin); 40 ticks later he is still out, his owner's. */
    @Test
    void saberSummonsCerberusWhoStaysWithHisOwner() {
        LegendEntity pet = summoned();
        Game.tick(40);
        String out = Game.line("use");
        assertTrue(out.contains("Cerberus is already summoned. Sneak-use the saber to dismiss him."), out);
        assertTrue(pet.m_6084_() && !pet.m_213877_(), "Cerberus left his owner");
    }

    /** Whoever the owner hits (`attack`) becomes the pet's target; no other target is taken. */
    @Test
    void ownersHitCommandsHimAndNothingElseDoes() {
        LegendEntity pet = summoned();
        LegendEntity enemy = Game.spawn("demoniclegends:loki", 0, 0, 4), other = Game.spawn("demoniclegends:loki", -12, 0, 0);
        pet.m_6710_(other);
        assertNull(pet.m_5448_(), "took a target of his own");
        Game.line("attack @e[type=demoniclegends:loki]");
        assertEquals(enemy, pet.m_5448_());
    }

    /** The pet's bite on his owner or a crewmate (`/team`) and the owner's hit on his pet are cancelled. */
    @Test
    void ownerCrewAndPetSpareOneAnother() {
        LegendEntity pet = summoned(), mate = Game.spawn("demoniclegends:loki", -12, 0, 0);
        Game.line("/team add cerberus_crew");
        Game.line("/team join cerberus_crew");
        Game.line("/team join cerberus_crew @e[type=demoniclegends:loki]");
        PlayerTeam crew = Game.level().m_6188_().m_83489_("cerberus_crew");
        try {
            assertEquals(crew, Game.level().m_6188_().m_83500_(mate.m_6302_()));
            player.m_6469_(pet.m_269291_().m_269333_(pet), 5);
            mate.m_6469_(pet.m_269291_().m_269333_(pet), 5);
            Game.line("attack @e[type=demoniclegends:cerberus]");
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
        LegendEntity foreign = Game.spawn("demoniclegends:cerberus", 4, 0, 0);
        foreign.getPersistentData().m_128362_(PetCerberus.OWNER, UUID.randomUUID());
        player.getPersistentData().m_128362_(PetCerberus.PET, foreign.m_20148_());
        Game.hold("demoniclegends:cerberus");
        Game.line("sneak on");
        assertTrue(Game.line("use").contains("Cerberus dismissed."));
        assertFalse(foreign.m_213877_(), "another owner's Cerberus dismissed");
        foreign.m_146870_();
        Game.line("sneak off");
        LegendEntity pet = summoned();
        Game.line("sneak on");
        Game.line("use");
        assertTrue(pet.m_213877_(), "not dismissed");
        assertFalse(player.getPersistentData().m_128403_(PetCerberus.PET));
    }

    /** Scramble (skill 9301, out of bite reach), run by the AI procedure's mixin each tick: three heads of 40 each.
     *  The Cerberus has no owner here. */
    @Test
    void scrambleSendsThreeHeadsOfFortyDamage() {
        LegendEntity cerberus = Game.spawn("demoniclegends:cerberus", 4, 0, 0), enemy = Game.spawn("demoniclegends:loki", 20, 0, 0);
        enemy.m_21557_(true);
        cerberus.m_6710_(enemy);
        Game.tick(60);
        assertEquals(enemy.m_21233_() - 3 * ScrambleDamage.DAMAGE, enemy.m_21223_());
    }

    /** The saber held and used: his summon, and the pet it links to the player. */
    private LegendEntity summoned() {
        Game.hold("demoniclegends:cerberus");
        String out = Game.line("use");
        assertTrue(out.contains("Cerberus summoned. He will attack whoever you hit."), out);
        LegendEntity pet = (LegendEntity) Game.level().m_8791_(player.getPersistentData().m_128342_(PetCerberus.PET));
        assertNotNull(pet, "no Cerberus linked");
        return pet;
    }
}
