/*
 * Checks the rules that boss, fruit and item features depend on. These are: operator-only commands
 * refused to a plain player, casts refused without a valid living target, a fruit technique held
 * back by the shared cooldown, fruit key handlers ignoring another fruit's eater, and a player
 * keeping the fruit eaten first. Before each test, scene starts and clears the game, ticks once
 * and closes any open screen. It then resets the MinePiece player variables to no fruit, 100000
 * energy and zero bounty, so energy comparisons start from a known value.
 */
package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.era1970.Content1970;
import com.obtevan.demoniclegends.systems.NativeCooldown;
import com.obtevan.demoniclegends.thorns.GunSnake;
import com.obtevan.demoniclegends.venom1980.VenomEffect;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules the boss, fruit and item jobs rest on: permissions, targets, arguments, cooldowns, fruit ownership. */
class RulesTest {
    /**
     * Set again by scene before each test, so it always refers to the current player.
     */
    private ServerPlayer player;

    @BeforeEach
    void scene() {
        Game.start();
        Game.clear();
        Game.tick(1);
        Minecraft.m_91087_().m_91152_(null); // the keys reach the server only with no screen open (the first-login race menu)
        player = Game.player();
        MinepieceModVariables.PlayerVariables v = vars();
        // The empty stack stands for no devil fruit eaten, so the first use of a fruit in each
        // test is accepted.
        v.PlayerDevilFruit = ItemStack.f_41583_;
        v.PlayerEnergy = 100000;
        v.PlayerBounty = 0;
    }

    private MinepieceModVariables.PlayerVariables vars() {
        // Throws IllegalStateException when the capability is missing, so a test fails at once
        // instead of reading defaults.
        return player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow(IllegalStateException::new);
    }

    @Test
    void legendAndImuCommandsNeedOperators() {
        Game.spawn("neronaimu:imu", 5, 0, 0);
        for (String command : new String[] { "/dl status", "/demoniclegends status", "/imucombat target @e[type=neronaimu:imu,limit=1] @s" }) {
            // Run as a plain player, each command must return 0 and print Unknown command. Run by
            // Game.line as an operator, the same command reports result 1.
            assertTrue(Game.capture(() -> assertEquals(0, EconomyTest.asNonOperator(command))).contains("Unknown command"), command);
            assertTrue(Game.line(command).contains("command result 1"), command);
        }
    }

    @Test
    void castsNeedALivingTargetAndAFreeImu() {
        Game.spawn("neronaimu:imu", 5, 0, 0);
        // The Imu has just spawned and has no living target, so the shadow cast is refused.
        assertTrue(Game.line("/imucombat shadow @e[type=neronaimu:imu,limit=1]").contains("Set a living target and wait for the current move"));
        Game.spawn("demoniclegends:eustass_kid", 3, 0, 0);
        Game.spawn("demoniclegends:imu_summoning_ritual", 6, 0, 0);
        // The ritual is not a living entity, so setting it as Kid's target is refused with that
        // message.
        String out = Game.line("/dl target @e[type=demoniclegends:eustass_kid] @e[type=demoniclegends:imu_summoning_ritual,limit=1]");
        assertTrue(out.contains("Target must be a living entity."), out);
    }

    @Test
    void aFruitMoveWaitsForItsCooldown() {
        Game.hold("demoniclegends:thorn_devil_fruit");
        Game.line("use");
        Game.line("press key_start_technique");
        Game.tick(3);
        assertNotNull(Game.newest(GunSnake.class), "the first cast made no gun snake");
        // Right after the first cast the shared cooldown is not ready yet.
        assertFalse(NativeCooldown.ready(player));
        player.getPersistentData().m_128473_("ThornSnakesReadyAt"); // only the shared cooldown holds the next cast
        double energy = vars().PlayerEnergy;
        Game.line("press key_start_technique");
        Game.tick(3);
        // Unchanged energy shows the second press was refused and cost nothing.
        assertEquals(energy, vars().PlayerEnergy);
    }

    /** The Doku and Kaze handlers serve only their own fruit's eater: with another fruit eaten, its keys neither coat nor cast, and cost nothing. */
    @Test
    void fruitHandlersIgnoreAnotherFruitsEater() {
        Game.hold("minepiece:item_devil_fruit_hie_hie");
        Game.line("use");
        Game.line("press key_transform");
        Game.line("press key_start_technique");
        Game.tick(3);
        // With the Hie Hie fruit eaten, the transform and technique keys must make no venom coat
        // and no spear.
        assertNull(Game.newest(VenomEffect.class), "a venom coat");
        assertNotEquals(Content1970.SPEAR.get(), player.m_21205_().m_41720_());
        // Energy stays at the 100000 set in scene.
        assertEquals(100000, vars().PlayerEnergy);
    }

    @Test
    void aPlayerKeepsTheFruitEatenFirst() {
        Game.hold("demoniclegends:thorn_devil_fruit");
        Game.line("use");
        Game.hold("demoniclegends:nightmare_devil_fruit");
        assertTrue(Game.line("use").contains("You already have a devil fruit."));
        // The refused second fruit leaves the fruit kind at 3.
        assertEquals(3, FruitAbility.kind(player));
    }
}
