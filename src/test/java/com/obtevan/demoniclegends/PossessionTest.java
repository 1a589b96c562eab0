package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.elders.ElderForm;
import com.obtevan.demoniclegends.standalone.Covenant;
import com.obtevan.demoniclegends.update19528.CovenantMenu19528;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.PossessionActivation;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Possession: an Imu fruit eater selects Possession with the change-technique key, aims at a supported character and presses
 * the cast key; the body is then driven with the same keys (PossessionClient sends them through the possession channel).
 */
class PossessionTest {
    private ServerPlayer player;

    @BeforeEach
    void imuFruitOnPossession() {
        Game.clear();
        Game.tick(1);
        Minecraft.m_91087_().m_91152_(null); // no screen takes the keys (the race screen opens on joining)
        player = Game.player();
        vars().PlayerEnergy = 100000;
        Game.hold("demoniclegends:imu_devil_fruit");
        Game.line("use");
        for (int i = 0; i < 12 && !vars().PlayerSelectName.equals("Possession"); i++) press(NEXT);
        assertEquals("Possession", vars().PlayerSelectName);
    }

    /** The body given back and the fruit gone, so no session outlives its test. */
    @AfterEach
    void bodyBack() {
        Possession.end(player);
        Minecraft.m_91087_().m_91152_(null);
        Game.clear();
    }

    private MinepieceModVariables.PlayerVariables vars() {
        return player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow(IllegalStateException::new);
    }

    /** MinePiece's keys: the transform key changes the form, the change-technique key selects the next move, the start key casts it. */
    private static final String FORM = "key_transform", NEXT = "key_change_technique", CAST = "key_start_technique";

    private static String press(String key) {
        return Game.line("press " + key) + Game.line("tick 3");
    }

    private Mob possessWarcury() {
        Mob victim = Game.spawn("demoniclegends:warcury", 0, 0, 5);
        String out = press(CAST);
        assertNotNull(Possession.actor(player), out);
        return victim;
    }

    @Test
    void castTakesTheAimedGoroseisBodyAndItsMoves() {
        Mob victim = possessWarcury();
        LivingEntity actor = Possession.actor(player);
        assertNotSame(victim, actor);
        assertEquals(victim.m_6095_(), actor.m_6095_());
        assertTrue(actor.getPersistentData().m_128471_("LegendsPossessedForm27"));
        assertTrue(victim.getPersistentData().m_128471_("LegendsPossessed"));
        assertTrue(victim.m_21525_() && victim.m_20145_(), "the body left behind still acts or shows");
        assertTrue(player.getPersistentData().m_128441_("PossessionRecovery22"));
        assertEquals(100000 - PossessionActivation.COST, vars().PlayerEnergy);
        assertEquals("Shoulder Charge", vars().PlayerSelectName);
        press(NEXT);
        assertEquals("Uppercut", vars().PlayerSelectName);
        player.m_6021_(player.m_20185_() + 3, player.m_20186_(), player.m_20189_());
        Game.tick(1);
        assertEquals(player.m_20182_(), actor.m_20182_());
    }

    /** Nothing supported aimed at, or too little energy: no session, and neither energy nor the cooldown is charged. */
    @Test
    void refusedCastsChargeNothing() {
        Mob dragon = Game.spawn("demoniclegends:celestial_dragon", 0, 0, 5);
        String out = press(CAST);
        assertTrue(out.contains("Aim at a supported NPC"), out);
        dragon.m_146870_();
        vars().PlayerEnergy = PossessionActivation.COST - 1;
        Game.spawn("demoniclegends:warcury", 0, 0, 5);
        out = press(CAST);
        assertTrue(out.contains("requires " + PossessionActivation.COST + " energy"), out);
        assertNull(Possession.session(player));
        assertEquals(PossessionActivation.COST - 1, vars().PlayerEnergy);
        assertFalse(player.getPersistentData().m_128441_(PossessionActivation.READY));
    }

    /** The form key swaps a possessed Gorosei between his human and beast bodies, each with its own moves; the cast key uses the selected one. */
    @Test
    void formKeySwapsTheGoroseiBodyAndCastUsesItsMove() {
        possessWarcury();
        LivingEntity human = Possession.actor(player);
        press(FORM);
        LivingEntity beast = Possession.actor(player);
        assertInstanceOf(ElderForm.class, beast);
        assertEquals("Blade Tusks", vars().PlayerSelectName);
        press(CAST);
        assertEquals(9151, beast.getPersistentData().m_128459_("skill"));
        press(FORM);
        assertSame(human, Possession.actor(player));
        assertEquals("Shoulder Charge", vars().PlayerSelectName);
    }

    /** Leave Possession (the last move) gives the body back and returns the player, with his own items, where he stood. */
    @Test
    void leavePossessionGivesTheBodyBack() {
        Game.hold("minecraft:diamond");
        Vec3 home = player.m_20182_();
        float ownMaxHealth = player.m_21233_();
        Mob victim = possessWarcury();
        LivingEntity actor = Possession.actor(player);
        assertTrue(player.m_21205_().m_41619_(), "the player kept his own items in the borrowed body");
        assertEquals(victim.m_21233_(), player.m_21233_(), "the player does not have the body's strength");
        for (int i = 0; i < 4 && !vars().PlayerSelectName.equals("Leave Possession"); i++) press(NEXT);
        Game.line("press " + CAST);
        Game.line("tick 1"); // read before the freed Warcury, a foe of a pirate, can strike him away
        assertNull(Possession.session(player));
        assertTrue(actor.m_213877_());
        assertFalse(victim.m_21525_() || victim.m_20145_() || victim.getPersistentData().m_128471_("LegendsPossessed"));
        assertEquals("minecraft:diamond", ForgeRegistries.ITEMS.getKey(player.m_21205_().m_41720_()).toString());
        assertTrue(player.m_20182_().m_82554_(home) < 1, "not back home: " + player.m_20182_());
        assertEquals(ownMaxHealth, player.m_21233_());
        assertFalse(player.getPersistentData().m_128441_("PossessionRecovery22"));
    }

    /** After two minutes the body is given back; Possession then waits out its cooldown without charging energy. */
    @Test
    void possessionEndsWhenItsTimeRunsOut() {
        Mob victim = possessWarcury();
        Game.tick(Possession.DURATION);
        assertNull(Possession.session(player));
        assertFalse(victim.m_21525_() || victim.getPersistentData().m_128471_("LegendsPossessed"));
        double energy = vars().PlayerEnergy;
        press(CAST);
        assertNull(Possession.session(player));
        assertEquals(energy, vars().PlayerEnergy);
    }

    /**
     * A player is possessed only after accepting the possessor's covenant: PlayerCovenantConsent19528Mixin asks
     * CovenantActions19528 first, which invites him; accepting in the invitation menu resumes the cast. His items go to
     * the possessor and his own input is refused (PossessionPacketMixin, PossessionSenderMixin) until Leave Possession:
     * the change-technique key jumps to it (FruitCycleMixin around MinePiece's cycle), the cast key takes it (FruitCastMixin).
     */
    @Test
    void aPlayerIsPossessedOnceHeAcceptsTheCovenant() {
        Game.line("login Victim");
        ServerPlayer other = Game.server().m_6846_().m_11255_("Victim");
        try {
            Game.line("/tp Victim " + player.m_20185_() + " " + player.m_20186_() + " " + (player.m_20189_() + 5));
            Game.line("/give Victim minecraft:diamond");
            ItemStack diamond = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft:diamond")));
            String out = press(CAST);
            assertNull(Possession.session(player), out);
            assertInstanceOf(CovenantMenu19528.class, other.f_36096_, out);
            out = Game.line("as Victim menuclick 3") + Game.line("tick 3");
            assertEquals(1, Covenant.rank(other), out);
            assertSame(other, Possession.actor(player), out);
            assertTrue(Possession.locked(other) && Possession.sender(other) == null, "the possessed player still acts");
            assertTrue(player.m_150109_().m_36063_(diamond) && !other.m_150109_().m_36063_(diamond), "the victim's items did not pass");
            press(NEXT);
            assertEquals("Leave Possession", vars().PlayerSelectName);
            press(CAST);
            assertNull(Possession.session(player));
            assertFalse(Possession.locked(other));
            assertTrue(other.m_150109_().m_36063_(diamond) && !player.m_150109_().m_36063_(diamond), "the victim's items did not come back");
        } finally {
            Game.server().m_6846_().m_11286_(other);
        }
    }
}
