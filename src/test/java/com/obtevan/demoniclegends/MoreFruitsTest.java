package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.fenrir.FenrirController;
import com.obtevan.demoniclegends.gear419529.Gear4Controller19529;
import com.obtevan.demoniclegends.update19526.DualFruits19526;
import com.obtevan.demoniclegends.update19814.FruitDirectory73;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Fenrir's form and Savage Fang, Blackbeard's two fruits and Gomu's gears: fruits eaten and keys pressed as a player does. */
class MoreFruitsTest {
    @BeforeEach
    void scene() {
        Game.clear();
        Game.tick(1);
        Minecraft.m_91087_().m_91152_(null); // no screen takes the keys (the race screen opens on joining)
        vars().PlayerEnergy = 100000;
    }

    /** No form or fruit outlives its test. */
    @AfterEach
    void noFruitLeft() {
        Minecraft.m_91087_().m_91152_(null);
        Game.clear();
    }

    private static MinepieceModVariables.PlayerVariables vars() {
        return Game.player().getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow(IllegalStateException::new);
    }

    /** The fruit held and eaten: `/give`, then `use`. */
    private static String eat(String id) {
        return Game.hold(id) + Game.line("use");
    }

    /** A key pressed, then the ticks its move takes. */
    private static String press(String key, int ticks) {
        return Game.line("press " + key) + Game.line("tick " + ticks);
    }

    /** Blackbeard chosen on the technique screen, opened by the skill selector given into that (first empty) hotbar slot. */
    private static void blackbeard(int slot) {
        Game.line("/give @s minepiece:skill_selector");
        Game.line("slot " + slot);
        Game.line("use");
        Game.line("click Blackbeard");
        Game.line("esc");
    }

    /** Fenrir's transform key gives the beast form for its energy; once its cooldown (MinePiece's, shared by the moves) is over, the cast key bites with Savage Fang. */
    @Test
    void fenrirTransformsAndBitesWithSavageFang() {
        eat("demoniclegends:fenrir_devil_fruit");
        Game.line("/tp @s -300 64 0"); // on open ground, away from what other tests built and dug
        Mob pig = Game.spawn("minecraft:pig", 0, 0, 3);
        String out = press("key_transform", 300);
        assertEquals(2, FenrirController.form(Game.player()), out);
        assertTrue(vars().PlayerEnergy < 100000, "the form cost no energy");
        out = press("key_change_technique", 2);
        assertEquals("Savage Fang", vars().PlayerSelectName, out);
        out = press("key_start_technique", 30);
        assertTrue(pig.m_21223_() < pig.m_21233_(), "Savage Fang did not bite: " + out);
    }

    /** Fenrir's beast form has a form kind of its own, not Cthulhu's: it is not given Cthulhu's flight. */
    @Test
    void fenrirBeastIsNotTakenForCthulhu() {
        eat("demoniclegends:fenrir_devil_fruit");
        String out = press("key_transform", 100);
        assertEquals(2, FenrirController.form(Game.player()), out);
        assertFalse(Game.player().m_150110_().f_35936_, "the Fenrir beast may fly as Cthulhu: " + out);
    }

    /** Fenrir's beast form out of energy goes back to human form, also while it rides. */
    @Test
    void fenrirBeastOutOfEnergyReturnsToHumanFormWhileRiding() {
        eat("demoniclegends:fenrir_devil_fruit");
        String out = press("key_transform", 100);
        assertEquals(2, FenrirController.form(Game.player()), out);
        Game.player().m_20329_(Game.spawn("minecraft:pig", 0, 0, 2));
        vars().PlayerEnergy = 0;
        out = Game.line("tick 40");
        assertEquals(0, FenrirController.form(Game.player()), out);
        assertTrue(out.contains("Fenrir returned to human form: energy depleted."), out);
    }

    /** Moon Breaker's charge, held with the cast key, counts up on the HUD by the client level's time (the server's). */
    @Test
    void fenrirMoonBreakerChargeCountsOnTheHud() {
        eat("demoniclegends:fenrir_devil_fruit");
        Game.line("sneak on");
        for (int i = 0; i < 3; i++) Game.line("press key_change_technique");
        Game.line("sneak off");
        Game.line("hold key_start_technique 15");
        String hud = Game.line("hud");
        assertTrue(hud.contains("Moon Breaker: Charging 0."), hud);
    }

    /** Blackbeard (given Yami Yami by his style) eats a second fruit, and dies of a third, far from home; he comes back with his two. */
    @Test
    void blackbeardEatsASecondFruitAndDiesOfAThird() {
        blackbeard(0);
        String out = eat("minepiece:item_devil_fruit_hie_hie");
        assertTrue(out.contains("Blackbeard: 2/2 Devil Fruits"), out);
        assertEquals(MinepieceModItems.ITEM_DEVIL_FRUIT_HIE_HIE.get(), vars().PlayerDevilFruit.m_41720_());
        Game.line("/tp @s 300 64 0"); // the blast far from the other tests' ground
        out = eat("minepiece:item_devil_fruit_gomu_gomu") + Game.line("tick 25");
        assertTrue(out.contains("respawned"), out);
        CompoundTag data = DualFruits19526.data(Game.player());
        assertEquals(2, DualFruits19526.count(data));
        assertEquals(2, data.m_128451_("Active"));
    }

    /** A second fruit is refused, and stays in the hand uneaten: to a fruit user (FruitOwnership), and to a Blackbeard whose first fruit is not Yami Yami. */
    @Test
    void aSecondFruitIsRefused() {
        eat("minepiece:item_devil_fruit_hie_hie");
        String out = eat("minepiece:item_devil_fruit_gomu_gomu");
        assertTrue(out.contains("you already have a fruit"), out);
        blackbeard(1);
        out = Game.line("slot 0") + Game.line("use");
        assertTrue(out.contains("Blackbeard must eat the Yami Yami no Mi first"), out);
        assertEquals(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get(), Game.player().m_21205_().m_41720_());
        assertEquals(MinepieceModItems.ITEM_DEVIL_FRUIT_HIE_HIE.get(), vars().PlayerDevilFruit.m_41720_());
    }

    /** A crew NPC fed a fruit (Captain John, Jiki Jiki) stands in the fruit directory until he dies. */
    @Test
    void aFedNpcLeavesTheFruitDirectoryWhenHeDies() {
        Mob john = Game.spawn("demoniclegends:captain_john", 40, 0, 0);
        Game.tick(41);
        assertTrue(listed(john), "the fed captain is not in the directory");
        john.m_6074_();
        assertFalse(listed(john), "the dead captain still holds his fruit");
    }

    /** Whether the fruit directory, as the world saves it, lists this eater. */
    private static boolean listed(Mob eater) {
        ListTag owners = FruitDirectory73.get(Game.level()).m_7176_(new CompoundTag()).m_128437_("Owners", 10);
        for (int i = 0; i < owners.size(); i++) if (owners.m_128728_(i).m_128342_("Id").equals(eater.m_20148_())) return true;
        return false;
    }

    /** A Gomu eater's transform key climbs Gear 2 and 3 (MinePiece's gear change), then Gear 4 Boundman, Snakeman and Gear 5 (Gear4Transform19530Mixin). */
    @Test
    void gomuGearsClimbThroughGearFourToGearFive() {
        eat("minepiece:item_devil_fruit_gomu_gomu");
        List<Integer> stages = new ArrayList<>();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            out.append(press("key_transform", 30));
            stages.add(Gear4Controller19529.stage(Game.player()));
        }
        assertEquals(List.of(2, 3, 41, 43, 5), stages, out.toString());
        assertTrue(out.indexOf("Gear 4: Snakeman") > 0 && out.indexOf("Gear 5") > 0, out.toString());
    }
}
