package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.elders.ElderLandEntity;
import com.obtevan.demoniclegends.era1970.Content1970;
import com.obtevan.demoniclegends.fuwa19533.FuwaEffectEntity19533;
import com.obtevan.demoniclegends.fuwa19533.FuwaLandmass19533;
import com.obtevan.demoniclegends.kid.KidController;
import com.obtevan.demoniclegends.standalone.Covenant;
import com.obtevan.demoniclegends.systems.NativeCooldown;
import com.obtevan.demoniclegends.thorns.GunSnake;
import com.obtevan.demoniclegends.update19848.TreeEntity108;
import com.obtevan.demoniclegends.upgrade.KirinEntity;
import com.obtevan.demoniclegends.venom1980.VenomContent;
import com.obtevan.demoniclegends.venom1980.VenomEffect;
import com.obtevan.neronaimu.ImuEntity;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Fruits and forms: a fruit given and eaten, then MinePiece's keys pressed (N transform, R select, Z cast). */
class FruitsTest {
    private ServerPlayer player;

    @BeforeEach
    void noFruit() {
        Game.start();
        Game.clear();
        Game.tick(1);
        Minecraft.m_91087_().m_91152_(null); // the keys reach the server only with no screen open (the first-login race menu)
        player = Game.player();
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

    /** `/give` and a right click: the fruit eaten. */
    private static String eat(String id) { return Game.hold(id) + Game.line("use"); }

    /** A key pressed (its name's last part), then the ticks that carry it to the server and run it. */
    private static String press(String key) { return Game.line("press " + key) + Game.line("tick 3"); }

    @Test
    void thornFruitEatenCastsItsGunSnakes() {
        eat("demoniclegends:thorn_devil_fruit");
        press("key_start_technique");
        assertTrue(player.getPersistentData().m_128471_("ThornMove0"));
        assertNotNull(Game.newest(GunSnake.class), "no gun snake");
    }

    @Test
    void nightmareFruitEatenTakesTheKirinForm() {
        eat("demoniclegends:nightmare_devil_fruit");
        press("key_transform");
        assertInstanceOf(KirinEntity.class, FruitAbility.avatar(player));
    }

    @Test
    void imuFruitTakesImuFormAndDrawsALegendaryWeapon() {
        eat("demoniclegends:imu_devil_fruit");
        press("key_transform");
        ImuEntity imu = assertInstanceOf(ImuEntity.class, FruitAbility.avatar(player));
        for (int t = 0; t < 40 && !NativeCooldown.ready(player); t++) Game.tick(20); // taking the form started the shared cooldown
        press("key_start_technique"); // Draw Legendary Weapon, selected on eating
        assertNotEquals(0, imu.action());
        assertTrue(player.getPersistentData().m_128441_("ImuWorldWeaponLoan"), "no weapon drawn");
    }

    /** An item given while the weapon is drawn lands in the emptied hand slot; the weapon takes the slot and the item is kept. */
    @Test
    void imuWeaponDrawKeepsAnItemGivenMeanwhile() {
        eat("demoniclegends:imu_devil_fruit");
        press("key_transform");
        for (int t = 0; t < 40 && !NativeCooldown.ready(player); t++) Game.tick(20);
        press("key_start_technique"); // Draw Legendary Weapon empties the held slot for 30 ticks
        Game.line("/give @s minecraft:diamond");
        Game.tick(40);
        assertTrue(TemporaryWorldWeapons.borrowed(player.m_21205_()), "no weapon in the hand");
        assertTrue(player.m_150109_().m_36063_(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft:diamond")))), "the diamond was lost");
    }

    /** The change key steps the Imu's moves forward, and back with Shift (typed while sneaking). */
    @Test
    void imuFruitShiftChangeKeyStepsBack() {
        eat("demoniclegends:imu_devil_fruit");
        press("key_transform");
        int first = FruitAbility.selectedAction(player);
        press("key_change_technique");
        assertNotEquals(first, FruitAbility.selectedAction(player));
        Game.line("sneak on");
        press("key_change_technique");
        Game.line("sneak off");
        assertEquals(first, FruitAbility.selectedAction(player));
    }

    /** Grant Covenant, chosen with the select key, opens its menu on the NPC the player faces, with each of its options. */
    @Test
    void imuFormGivesItsEaterTheHighestCovenant() {
        eat("demoniclegends:imu_devil_fruit");
        press("key_transform");
        assertEquals(4, Covenant.rank(player));
        assertTrue(player.getPersistentData().m_128471_("DomiCovenant"));
        for (int i = 0; i < 11 && FruitAbility.selectedAction(player) != 13; i++) press("key_change_technique");
        assertTrue(press("key_start_technique").contains("Aim at an NPC or player within 32 blocks"));
        Game.spawn("demoniclegends:celestial_dragon", 0, 0, 4);
        Game.line("interact @e[type=demoniclegends:celestial_dragon]"); // faces it (out of reach: no click)
        String out = press("key_start_technique");
        assertTrue(out.contains("menu opened: CovenantMenu19528"), out);
        for (String option : new String[] { "I: Shallows", "II: Depths", "III: Abyssal", "Release", "Black Flames" }) assertTrue(out.contains(option), out);
    }

    @Test
    void nidhoggFruitTakesLokisGiantForm() {
        eat("demoniclegends:nidhogg_devil_fruit");
        press("key_transform");
        LegendEntity giant = assertInstanceOf(LegendEntity.class, FruitAbility.avatar(player));
        assertEquals(Profile.LOKI, giant.profile());
        assertEquals(player, giant.avatarOwner());
    }

    @Test
    void zoanFruitTakesItsBeastForm() {
        eat("demoniclegends:fengxi_devil_fruit");
        press("key_transform");
        assertInstanceOf(ElderLandEntity.class, FruitAbility.avatar(player));
    }

    @Test
    void cthulhuFruitTakesItsFormForEnergy() {
        eat("demoniclegends:cthulhu_devil_fruit");
        press("key_transform");
        assertNotNull(FruitAbility.avatar(player), "no Cthulhu form");
        assertEquals(100000 - 120, vars().PlayerEnergy);
    }

    @Test
    void jikiFruitRaisesItsRottenConstruct() {
        Game.line("/tp @s 48.5 64 0.5"); // open ground: Punk Rotten needs space, and earlier classes leave the ground at home broken
        eat("demoniclegends:jiki_jiki_no_mi");
        press("key_transform");
        KidController.Session session = KidController.state(player);
        assertTrue(session != null && session.rotten != null, "no magnetic construct");
    }

    @Test
    void kazeFruitCastsItsWindSpear() {
        eat("demoniclegends:kaze_kaze_no_mi");
        String out = press("key_start_technique");
        assertEquals(Content1970.SPEAR.get(), player.m_21205_().m_41720_(), out);
        assertTrue(vars().PlayerEnergy < 100000, "the spear cost no energy");
    }

    @Test
    void fuwaFruitCastsItsFirstMove() {
        eat("demoniclegends:fuwa_fuwa_no_mi");
        press("key_start_technique");
        assertTrue(player.getPersistentData().m_128441_("FuwaCast19533"));
        assertNotNull(Game.newest(FuwaEffectEntity19533.class), "the move raised no effect");
        assertTrue(vars().PlayerEnergy < 100000, "the move cost no energy");
    }

    /** Floating Landmass (R twice while sneaking): two corners clicked, the blocks lifted, then set down where the player looks. */
    @Test
    void fuwaLandmassIsSetDownWhereThePlayerLooks() {
        BlockPos feet = player.m_20183_(), ground = new BlockPos(feet.m_123341_(), 63, feet.m_123343_()); // the flat world's top stone under the player
        eat("demoniclegends:fuwa_fuwa_no_mi");
        Game.line("sneak on");
        press("key_change_technique");
        press("key_change_technique");
        Game.line("sneak off");
        Game.line(useOn(ground.m_7918_(2, 0, 1)));
        Game.tick(1);
        Game.line(useOn(ground.m_7918_(3, -1, 2)));
        press("key_start_technique");
        Game.tick(70);
        assertTrue(press("key_start_technique").contains("obstructed"), "set down into the ground"); // still facing into the hole
        Game.line(useOn(ground.m_7918_(0, 0, 3)));
        String out = press("key_start_technique");
        Game.tick(40);
        assertTrue(out.contains("Placing the landmass."), out);
        assertFalse(Game.level().m_8055_(ground.m_7918_(1, 2, 4)).m_60795_(), "nothing set down");
        assertTrue(Game.level().m_8055_(ground.m_7918_(2, 0, 1)).m_60795_(), "the source was filled again");
    }

    /** A block put into a lifted cell's spot: the landmass, given back at its deadline, still finishes, so the next one lifts. */
    @Test
    void fuwaLandmassFinishesWhenALiftedSpotIsFilled() {
        BlockPos feet = player.m_20183_(), ground = new BlockPos(feet.m_123341_(), 63, feet.m_123343_());
        FuwaLandmass19533.clearSelection(player.m_20148_()); // no corner left by an earlier test, as on logging out
        eat("demoniclegends:fuwa_fuwa_no_mi");
        Game.line("sneak on");
        press("key_change_technique");
        press("key_change_technique");
        Game.line("sneak off");
        Game.line(useOn(ground.m_7918_(2, 0, 1)));
        Game.tick(1);
        Game.line(useOn(ground.m_7918_(3, -1, 2)));
        press("key_start_technique");
        Game.tick(40);
        BlockPos spot = ground.m_7918_(2, 0, 1);
        assertTrue(Game.level().m_8055_(spot).m_60795_(), "the first landmass did not lift");
        Game.line("/fill " + spot.m_123341_() + " " + spot.m_123342_() + " " + spot.m_123343_() + " " + spot.m_123341_() + " " + spot.m_123342_() + " " + spot.m_123343_() + " minecraft:oak_planks");
        Game.tick(900); // past the lift's deadline and the move's cooldown
        Game.line(useOn(ground.m_7918_(-1, 0, -1)));
        Game.tick(1);
        Game.line(useOn(ground.m_7918_(-2, -1, -2)));
        String out = press("key_start_technique");
        assertFalse(out.contains("Finish the current landmass first."), out);
        Game.tick(20);
        assertTrue(Game.level().m_8055_(ground.m_7918_(-1, 0, -1)).m_60795_(), "the second landmass did not lift");
    }

    private static String useOn(BlockPos pos) { return "useon " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_(); }

    /** Spider Gatling, then Leg Slam (the change key), kill a pig 12 blocks ahead; one at 25 is beyond their reach. */
    @Test
    void spiderFruitMovesKillAPigInReach() {
        eat("demoniclegends:spider_yokai_devil_fruit");
        for (String move : new String[] {"gatling", "slam"}) {
            Pig pig = Game.spawn("minecraft:pig", 0, 0, 12);
            Game.line("interact @e[type=minecraft:pig]");
            press("key_start_technique");
            Game.tick(110);
            assertFalse(pig.m_6084_(), "the " + move + " did not kill the pig");
            press("key_change_technique");
        }
        Pig far = Game.spawn("minecraft:pig", 0, 0, 25);
        Game.line("interact @e[type=minecraft:pig]");
        press("key_start_technique");
        Game.tick(110);
        assertTrue(far.m_6084_(), "a pig out of reach was hit");
    }

    @Test
    void dokuFruitCoatsThePlayerInVenom() {
        eat("demoniclegends:doku_doku_no_mi");
        assertTrue(press("key_transform").contains("Venom: Purple Venom Coating"));
        assertNotNull(Game.newest(VenomEffect.class), "no venom coat");
    }

    /** The Venom Demon's coat poisons a pig beside it for the contact's 100 ticks, not a fixed 200. */
    @Test
    void dokuVenomDemonPoisonsForTheContactsTime() {
        eat("demoniclegends:doku_doku_no_mi");
        press("key_transform");
        Game.tick(20);
        assertTrue(press("key_transform").contains("Venom Demon"));
        Pig pig = Game.spawn("minecraft:pig", 0, 0, 1);
        Game.tick(20);
        MobEffectInstance poison = pig.m_21124_(VenomContent.POISON.get());
        assertNotNull(poison, "the pig is not poisoned");
        assertTrue(poison.m_19557_() <= 100, "poisoned for " + poison.m_19557_() + " ticks");
    }

    @Test
    void moriFruitGrowsTheForestForm() {
        eat("minepiece:item_devil_fruit_mori_mori");
        press("key_transform");
        assertInstanceOf(TreeEntity108.class, FruitAbility.avatar(player));
    }

    /** In the forest form the client sends an attack as the colossus' punch, which hurts the dragon ahead. */
    @Test
    void moriColossusPunchHurtsTheDragonAhead() {
        eat("minepiece:item_devil_fruit_mori_mori");
        press("key_transform");
        Mob dragon = Game.spawn("demoniclegends:celestial_dragon", 0, 0, 4);
        String out = Game.line("attack @e[type=demoniclegends:celestial_dragon]") + Game.line("tick 20");
        assertTrue(dragon.m_21223_() < dragon.m_21233_(), out);
        assertFalse(out.contains("[launcher] failed"), out);
    }

    /** The Seiryu eater's transform key: the hybrid form, the Flaming Dragon, then the Drum Dragon with a bounty. */
    @Test
    void seiryuTransformClimbsToTheFlamingDragon() {
        eat("minepiece:item_devil_fruit_uo_uo_seiryu");
        press("key_transform");
        assertEquals(1.0, player.m_21051_(MinepieceModAttributes.FORM.get()).m_22115_());
        Game.tick(10);
        press("key_transform");
        assertEquals(Profile.KAIDO_FLAMING, FlameAbility.avatar(player).profile());
        Game.tick(10);
        assertTrue(press("key_transform").contains("Flaming Drum Dragon requires"));
        Game.line("/minepiece set bounty @s 10000000000");
        Game.tick(10);
        press("key_transform");
        assertEquals(3, player.getPersistentData().m_128451_("FishPhase19831"));
        Game.tick(10);
        press("key_transform");
        assertEquals(0, player.getPersistentData().m_128451_("FishPhase19831"));
        assertNull(player.m_21124_(MobEffects.f_19607_), "the dragon's fire resistance ends with it");
    }
}
