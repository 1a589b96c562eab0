package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.fenrir.FenrirController;
import com.obtevan.demoniclegends.fenrir.FenrirRegistry;
import com.obtevan.demoniclegends.gear419529.Gear4Controller19529;
import com.obtevan.demoniclegends.gear5.procedures.ChangeGear2Procedure;
import com.obtevan.demoniclegends.gear5.procedures.SkillChangeGear2Procedure;
import com.obtevan.demoniclegends.update19526.DualFruits19526;
import com.obtevan.demoniclegends.update19814.FruitDirectory73;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.EatDevilFruitProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Dual fruits, Gomu gears and the Fenrir fruit: each through the handler its mixin or key calls. */
class MoreFruitsTest {
    private ServerPlayer player;

    @BeforeEach
    void scene() {
        Game.clear();
        player = Game.player();
        FruitAbility.stop(player);
        vars().PlayerDevilFruit = ItemStack.f_41583_;
        vars().PlayerEnergy = 100000;
    }

    /** No form or fruit outlives its test. */
    @AfterEach
    void noFruitLeft() {
        FenrirController.clear(player);
        FruitAbility.stop(player);
        Game.clear();
    }

    private MinepieceModVariables.PlayerVariables vars() {
        return player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow(IllegalStateException::new);
    }

    /** The Fenrir fruit's use (its mixin) cycles the player into the beast form. */
    @Test
    void fenrirFruitTakesTheBeastForm() {
        EatDevilFruitProcedure.execute(Game.level(), 0, 0, 0, player, new ItemStack(FenrirRegistry.FRUIT.get()));
        String out = Game.capture(() -> assertTrue(FenrirController.cycleForm(player)));
        assertEquals(2, FenrirController.form(player), out);
        assertTrue(vars().PlayerEnergy < 100000, "the form cost no energy");
    }

    /** Blackbeard (PlayerSkill1 604) eats Yami Yami, then a second fruit: the eating handler DualFruitUse19526Mixin calls. */
    @Test
    void blackbeardEatsASecondFruitAfterYami() {
        vars().PlayerSkill1 = 604;
        DualFruits19526.consume(new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_YAMI_YAMI.get()), Game.level(), player);
        DualFruits19526.consume(new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_HIE_HIE.get()), Game.level(), player);
        CompoundTag data = DualFruits19526.data(player);
        assertEquals(2, DualFruits19526.count(data));
        assertEquals(2, data.m_128451_("Active"));
        assertEquals(MinepieceModItems.ITEM_DEVIL_FRUIT_HIE_HIE.get(), vars().PlayerDevilFruit.m_41720_());
    }

    /** Before Yami Yami, Blackbeard is refused a fruit: it comes back uneaten. */
    @Test
    void blackbeardIsRefusedAFruitBeforeYami() {
        vars().PlayerSkill1 = 604;
        ItemStack hie = new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_HIE_HIE.get());
        String out = Game.capture(() -> assertEquals(hie, DualFruits19526.consume(hie, Game.level(), player)));
        assertTrue(out.contains("Blackbeard must eat the Yami Yami no Mi first"), out);
        assertTrue(vars().PlayerDevilFruit.m_41619_(), "the refused fruit was eaten");
    }

    /** A third fruit kills Blackbeard (a second player, so the shared one lives); he comes back with his two fruits. */
    @Test
    void blackbeardDiesOfAThirdFruitAndRespawnsWithHisTwo() {
        ServerPlayer teach = EconomyTest.login("Teach");
        try {
            teach.m_6021_(player.m_20185_() + 200, player.m_20186_(), player.m_20189_());
            MinepieceModVariables.PlayerVariables v = teach.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow(IllegalStateException::new);
            v.PlayerSkill1 = 604;
            DualFruits19526.consume(new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_YAMI_YAMI.get()), Game.level(), teach);
            DualFruits19526.consume(new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_HIE_HIE.get()), Game.level(), teach);
            ItemStack third = DualFruits19526.consume(new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get()), Game.level(), teach);
            assertTrue(third.m_41619_() && teach.m_21224_(), "the third fruit was not eaten, or Blackbeard lives");
            assertTrue(player.m_6084_(), "the blast reached the shared player");
            teach = Game.server().m_6846_().m_11236_(teach, false);
            assertEquals(2, DualFruits19526.count(DualFruits19526.data(teach)));
        } finally {
            Game.server().m_6846_().m_11286_(teach);
        }
    }

    /** An ordinary player with a fruit is refused a second one (FruitOwnership): it stays in his hand, uneaten. */
    @Test
    void aFruitUserIsRefusedASecondFruit() {
        EatDevilFruitProcedure.execute(Game.level(), 0, 0, 0, player, new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_HIE_HIE.get()));
        Game.hold("minepiece:item_devil_fruit_gomu_gomu");
        String out = Game.line("use") + Game.line("tick 40");
        assertTrue(out.contains("you already have a fruit"), out);
        assertEquals(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get(), player.m_21205_().m_41720_());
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

    /** MinePiece's gear change as StandaloneGearChangeMixin runs it, then technique 25 ticked as StandaloneGearSkillMixin runs it, until it ends. */
    private void changeGear() {
        ChangeGear2Procedure.execute(Game.level(), player);
        for (int t = 0; t < 100 && player.getPersistentData().m_128459_("skill") == 25; t++) SkillChangeGear2Procedure.execute(Game.level(), player);
    }

    /** Gears 2 and 3 by MinePiece's gear change; past gear 3 the transform key's handler (Gear4Transform19530Mixin) takes Gear 4 Boundman, Snakeman, then Gear 5. */
    @Test
    void gomuGearsClimbThroughGearFourToGearFive() {
        EatDevilFruitProcedure.execute(Game.level(), 0, 0, 0, player, new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get()));
        List<Integer> stages = new ArrayList<>();
        for (int i = 0; i < 2; i++) { changeGear(); stages.add(Gear4Controller19529.stage(player)); }
        for (int i = 0; i < 3; i++) { Game.tick(20); assertTrue(Gear4Controller19529.change(player)); stages.add(Gear4Controller19529.stage(player)); }
        assertEquals(List.of(2, 3, 41, 43, 5), stages);
    }
}
