package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.elders.ElderLandEntity;
import com.obtevan.demoniclegends.fuwa19533.FuwaController19533;
import com.obtevan.demoniclegends.fuwa19533.FuwaEffectEntity19533;
import com.obtevan.demoniclegends.kid.KidController;
import com.obtevan.demoniclegends.standalone.Covenant;
import com.obtevan.demoniclegends.systems.NativeCooldown;
import com.obtevan.demoniclegends.thorns.GunSnake;
import com.obtevan.demoniclegends.update19848.TreeEntity108;
import com.obtevan.demoniclegends.upgrade.KirinEntity;
import com.obtevan.demoniclegends.venom1980.VenomController;
import com.obtevan.demoniclegends.venom1980.VenomEffect;
import com.obtevan.demoniclegends.wind.WindController;
import com.obtevan.neronaimu.ImuEntity;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.EatDevilFruitProcedure;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Fruits and forms: a fruit eaten (or given as the host's eating procedure gives it), then its keys sent to the server. */
class FruitsTest {
    private ServerPlayer player;

    @BeforeEach
    void noFruit() {
        Game.start();
        Game.clear();
        player = Game.player();
        FruitAbility.stop(player);
        player.m_21051_(MinepieceModAttributes.FORM.get()).m_22100_(0);
        MinepieceModVariables.PlayerVariables v = vars();
        v.PlayerDevilFruit = ItemStack.f_41583_;
        v.PlayerEnergy = 100000;
        v.PlayerBounty = 0;
    }

    /** No form or fruit outlives its test. */
    @AfterEach
    void noFruitLeft() { noFruit(); }

    private MinepieceModVariables.PlayerVariables vars() {
        return player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow(IllegalStateException::new);
    }

    /** Held and eaten with a right click. */
    private static void eat(String id) { Game.hold(id); Game.line("use"); }

    /** The project's own fruits are plain food items: the host's eating procedure makes them the player's fruit. */
    private void given(String id) {
        EatDevilFruitProcedure.execute(Game.level(), 0, 0, 0, player, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id))));
    }

    /** What the fruit keys send: 0 form, 1 cast, 2/3 select. */
    private static String key(int move) {
        return Game.capture(() -> FlameNetwork.CHANNEL.sendToServer(new FlameNetwork.Request(move))) + Game.line("tick 3");
    }

    @Test
    void thornFruitEatenCastsItsGunSnakes() {
        eat("demoniclegends:thorn_devil_fruit");
        assertEquals(3, FruitAbility.kind(player));
        key(1);
        assertTrue(player.getPersistentData().m_128471_("ThornMove0"));
        assertNotNull(Game.newest(GunSnake.class), "no gun snake");
    }

    @Test
    void nightmareFruitEatenTakesTheKirinForm() {
        eat("demoniclegends:nightmare_devil_fruit");
        key(0);
        assertInstanceOf(KirinEntity.class, FruitAbility.avatar(player));
    }

    @Test
    void imuFruitTakesImuFormAndCastsItsSelectedMove() {
        given("demoniclegends:imu_devil_fruit");
        key(0);
        ImuEntity imu = assertInstanceOf(ImuEntity.class, FruitAbility.avatar(player));
        player.getPersistentData().m_128405_("LegendsFruitSelect", 6); // Nova Eclipse, as the technique list selects it
        for (int t = 0; t < 40 && !NativeCooldown.ready(player); t++) Game.tick(20); // taking the form started the shared cooldown
        Game.spawn("demoniclegends:celestial_dragon", 0, 0, 5);
        double energy = vars().PlayerEnergy;
        key(1);
        assertNotEquals(0, imu.action());
        assertTrue(vars().PlayerEnergy < energy, "the move cost no energy");
    }

    @Test
    void imuFormGivesItsEaterTheHighestCovenant() {
        given("demoniclegends:imu_devil_fruit");
        key(0);
        assertEquals(4, Covenant.rank(player));
        assertTrue(player.getPersistentData().m_128471_("DomiCovenant"));
        player.getPersistentData().m_128405_("LegendsFruitSelect", 10); // Grant Covenant: its menu opens past the shared cooldown
        String out = Game.capture(() -> FruitAbility.cast(player));
        assertTrue(out.contains("Aim directly at a real player within 32 blocks"), out);
    }

    @Test
    void nidhoggFruitTakesLokisGiantForm() {
        given("demoniclegends:nidhogg_devil_fruit");
        key(0);
        LegendEntity giant = assertInstanceOf(LegendEntity.class, FruitAbility.avatar(player));
        assertEquals(Profile.LOKI, giant.profile());
        assertEquals(player, giant.avatarOwner());
    }

    @Test
    void zoanFruitTakesItsBeastForm() {
        given("demoniclegends:fengxi_devil_fruit");
        key(0);
        assertInstanceOf(ElderLandEntity.class, FruitAbility.avatar(player));
    }

    @Test
    void cthulhuFruitTakesItsFormForEnergy() {
        given("demoniclegends:cthulhu_devil_fruit");
        key(0);
        assertNotNull(FruitAbility.avatar(player), "no Cthulhu form");
        assertEquals(100000 - 120, vars().PlayerEnergy);
    }

    @Test
    void jikiFruitRaisesItsRottenConstruct() {
        given("demoniclegends:jiki_jiki_no_mi");
        key(0);
        KidController.Session session = KidController.state(player);
        assertTrue(session != null && session.rotten != null, "no magnetic construct");
    }

    /** Kaze, Fuwa and Doku cast through their mixins on the host's technique keys: their handlers, called as the mixins call them. */
    @Test
    void kazeFruitBlowsItsGale() {
        eat("demoniclegends:kaze_kaze_no_mi");
        player.m_146926_(0); // the dash goes where the player looks: level
        Vec3 start = player.m_20182_();
        assertTrue(WindController.press(player));
        assertTrue(player.getPersistentData().m_128441_("WindUses183_GALE"));
        assertTrue(vars().PlayerEnergy < 100000, "the gale cost no energy");
        Game.tick(20);
        assertTrue(player.m_20182_().m_82554_(start) > 2, "the gale did not carry the player");
    }

    @Test
    void fuwaFruitCastsItsFirstMove() {
        eat("demoniclegends:fuwa_fuwa_no_mi");
        assertTrue(FuwaController19533.cast(player));
        assertTrue(player.getPersistentData().m_128441_("FuwaCast19533"));
        assertNotNull(Game.newest(FuwaEffectEntity19533.class), "the move raised no effect");
        assertTrue(vars().PlayerEnergy < 100000, "the move cost no energy");
    }

    @Test
    void dokuFruitCoatsThePlayerInVenom() {
        eat("demoniclegends:doku_doku_no_mi");
        assertTrue(Game.capture(() -> VenomController.transform(player)).contains("Venom: Purple Venom Coating"));
        assertNotNull(Game.newest(VenomEffect.class), "no venom coat");
    }

    /** The handlers serve only their own fruit's eater: with Fuwa eaten, the Kaze and Doku keys do nothing and cost nothing. */
    @Test
    void fruitHandlersIgnoreAnotherFruitsEater() {
        eat("demoniclegends:fuwa_fuwa_no_mi");
        assertFalse(WindController.press(player));
        assertFalse(VenomController.transform(player));
        assertEquals(100000, vars().PlayerEnergy);
    }

    @Test
    void moriFruitGrowsTheForestForm() {
        eat("minepiece:item_devil_fruit_mori_mori");
        key(0);
        assertInstanceOf(TreeEntity108.class, FruitAbility.avatar(player));
    }

    @Test
    void flameFormNeedsTheHybridSeiryuAndABounty() {
        eat("minepiece:item_devil_fruit_uo_uo_seiryu");
        player.m_21051_(MinepieceModAttributes.FORM.get()).m_22100_(1.0);
        assertTrue(key(0).contains("Flaming Dragon requires"));
        assertNull(FlameAbility.avatar(player));
        vars().PlayerBounty = 1e10;
        String out = key(0);
        assertTrue(out.contains("Flaming Dragon: H stronger Boro Breath"), out);
        assertEquals(Profile.KAIDO_FLAMING, FlameAbility.avatar(player).profile());
    }
}
