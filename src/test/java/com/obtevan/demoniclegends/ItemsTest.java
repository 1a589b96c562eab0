package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.systems.NativeCooldown;
import com.obtevan.demoniclegends.update19526.CombatEffect19526;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.LokiStyle;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.WorldWeaponPool;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Items and styles: the hammer and its Ragnir, slams, World Weapons and the Loki style. */
class ItemsTest {
    private ServerPlayer player;
    private float yaw, pitch; // `attack` and `interact` turn the player; the next classes aim from where he started

    @BeforeEach
    void scene() { Game.clear(); Game.chooseRace(); player = Game.player(); yaw = player.m_146908_(); pitch = player.m_146909_(); }

    @AfterEach
    void after() { Minecraft.m_91087_().m_91152_(null); Game.clear(); player.m_146922_(yaw); player.m_146926_(pitch); }

    @Test
    void hammerSummonsRagnirAndAnEmptyHandRecallsHim() {
        Game.hold("demoniclegends:hammer");
        assertTrue(Game.line("use").contains("Ragnir summoned"));
        NativeRagnirEntity ragnir = Game.newest(NativeRagnirEntity.class);
        assertNotNull(ragnir, "no Ragnir");
        assertEquals(player.m_20148_(), ragnir.getPersistentData().m_128342_("PlayerRagnirOwner22"));
        assertTrue(player.m_21205_().m_41619_(), "the hammer stayed in hand");
        Game.tick(11); // the recall waits out the client's ten-tick debounce
        String out = Game.line("use");
        assertTrue(out.contains("Ragnir returned to your inventory as a hammer."), out);
        assertTrue(ragnir.m_213877_(), "Ragnir was not recalled");
        assertTrue(player.m_21205_().m_150930_(DemonicLegends.HAMMER.get()));
    }

    /** Sneak-use is the hammer's own ground slam (no Ragnir): the blast kills a pig beside the player. */
    @Test
    void hammerSneakUseSlamsTheGround() {
        Game.hold("demoniclegends:hammer");
        net.minecraft.world.entity.LivingEntity pig = Game.spawn("minecraft:pig", 0, 0, 3);
        player.m_146922_(0);
        player.m_146926_(0);
        Game.line("sneak on");
        try {
            Game.line("use");
            Game.tick(2);
        } finally {
            Game.line("sneak off");
        }
        assertNull(Game.newest(NativeRagnirEntity.class), "sneak-use summoned Ragnir");
        assertFalse(pig.m_6084_(), "the slam left the pig alive");
    }

    @Test
    void imuDrawsTheWorldWeaponNamed() {
        ImuEntity imu = Game.spawn("neronaimu:imu", 5, 0, 0);
        assertTrue(Game.line("/imucombat draw @e[type=neronaimu:imu,limit=1] gram_sword").contains("Imu draws gram_sword"));
        assertEquals(WorldWeaponPool.IDS.indexOf("gram_sword"), imu.weaponIndex());
        Game.tick(31);
        assertEquals(WorldWeaponPool.stack(imu.weaponIndex()).m_41720_(), imu.m_21205_().m_41720_(), "the weapon never reached Imu's hand");
    }

    /** The technique screen's Loki button takes the style; its moves screen then picks the move the bounty unlocks. */
    @Test
    void lokiMovesScreenPicksTheMove() {
        Game.line("/minepiece set bounty @s 5000000000");
        String out = chooseLoki();
        assertTrue(out.contains("You received the Nidhogg Devil Fruit!") && out.contains("[screen] LokiMovesScreen"), out);
        Game.line("click Ragnir: Ragnarok");
        assertEquals(2, LokiStyle.selected(player));
    }

    /** The Loki style chosen with a full inventory: the hammer it gives is dropped at the player, as the fruit is. */
    @Test
    void lokiStyleDropsTheHammerAFullInventoryCannotTake() {
        Game.hold("minepiece:skill_selector");
        Game.line("/give @s minecraft:stone 2240"); // the other 35 slots full
        Game.line("use");
        Game.line("click Loki");
        boolean dropped = false;
        for (net.minecraft.world.entity.Entity e : Game.level().m_8583_())
            if (e instanceof net.minecraft.world.entity.item.ItemEntity item && item.m_32055_().m_150930_(DemonicLegends.HAMMER.get())) dropped = true;
        assertTrue(dropped, "the hammer was lost");
    }

    /** Loki's dragon (Nidhogg form) refuses its blast with no target, and starts it (action 2) once it has one. */
    @Test
    void lokisDragonBlastsOnlyATarget() {
        LegendEntity loki = Game.spawn("demoniclegends:loki", 12, 0, 0);
        Game.line("/dl form @e[type=demoniclegends:loki] nidhogg"); // the hybrid form first, for 80 ticks
        Game.tick(80);
        Game.line("/dl form @e[type=demoniclegends:loki] nidhogg");
        loki.m_6710_(null);
        assertTrue(Game.line("/dl blast @e[type=demoniclegends:loki]").contains("Started 0 Nidhogg blasts"));
        Game.line("/dl target @e[type=demoniclegends:loki] @s");
        assertTrue(Game.line("/dl blast @e[type=demoniclegends:loki]").contains("Started 1 Nidhogg blasts"));
        assertEquals(2, loki.action());
    }

    /** Loki's dragon blast breaks the ground at the configured terrain resistance (half by default): below the 11 layers of stone that full resistance lets its strongest ray reach. */
    @Test
    void lokisDragonBlastDigsAtTheConfiguredTerrainResistance() {
        Game.line("/tp @s -500.5 64 500.5"); // open ground, away from what other tests dug
        Game.tick(20);
        LegendEntity loki = Game.spawn("demoniclegends:loki", 12, 0, 0);
        Game.line("/dl form @e[type=demoniclegends:loki] nidhogg"); // the hybrid form first, for 80 ticks
        Game.tick(80);
        Game.line("/dl form @e[type=demoniclegends:loki] nidhogg");
        Game.line("/dl target @e[type=demoniclegends:loki] @s");
        assertTrue(Game.line("/dl blast @e[type=demoniclegends:loki]").contains("Started 1 Nidhogg blasts"));
        Game.tick(200);
        assertEquals(1, loki.getPersistentData().m_128451_("NidhoggBlastImpacts"));
        int deepest = 64;
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(-530, 30, 470), new BlockPos(-470, 63, 530)))
            if (Game.level().m_8055_(pos).m_60795_()) deepest = Math.min(deepest, pos.m_123342_());
        assertTrue(deepest < 53, "the crater stops at y " + deepest);
    }

    /** Loki with a pirate flag in hand (`interact`): refused without a crew or while he is strong, then he joins the crew. */
    @Test
    void lokiJoinsTheCrewOnceWeakened() {
        LegendEntity loki = Game.spawn("demoniclegends:loki", 4, 0, 0);
        Game.hold("minepiece:pirate_flag");
        assertTrue(Game.line("interact @e[type=demoniclegends:loki]").contains("Create or join a pirate crew before recruiting Loki."));
        Game.line("/team add crew");
        Game.line("/team join crew");
        PlayerTeam crew = Game.level().m_6188_().m_83489_("crew");
        try {
            assertTrue(Game.line("interact @e[type=demoniclegends:loki]").contains("Weaken Loki to 25% health or lower before recruiting him."));
            loki.m_21153_(loki.m_21233_() * 0.2F);
            assertTrue(Game.line("interact @e[type=demoniclegends:loki]").contains("Loki joined your pirate crew!"));
            assertEquals(crew, Game.level().m_6188_().m_83500_(loki.m_20149_()));
            assertEquals(player.m_20149_(), loki.getPersistentData().m_128461_("OWNER_UUID"));
        } finally {
            Game.level().m_6188_().m_83471_(crew);
        }
    }

    /** Loki's style chosen on the technique screen: the cast key starts the first move through the giant form, for energy and a cooldown. */
    @Test
    void lokiStyleCastsThroughItsGiantForm() {
        Game.spawn("demoniclegends:celestial_dragon", 0, 0, 4);
        chooseLoki();
        Game.line("click Done");
        MinepieceModVariables.PlayerVariables v = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow(IllegalStateException::new);
        v.PlayerEnergy = 100000;
        Game.line("press key_start_technique");
        assertNotEquals(0, LokiStyle.rig(player).action(), "the giant form started no move");
        assertTrue(v.PlayerEnergy < 100000, "the move cost no energy");
        assertTrue(!NativeCooldown.ready(player), "no cooldown started");
    }

    /** Loki's Ice Prison freezes the pig the giant form faces; the older Thor Bullet, on an action of its own, still fires. */
    @Test
    void lokiIcePrisonFreezesAndThorBulletStillFires() {
        Game.line("/gamemode creative");
        Game.line("/minepiece set bounty @s 5000000000");
        net.minecraft.world.entity.LivingEntity pig = Game.spawn("minecraft:pig", 0, 0, 12);
        chooseLoki();
        Game.line("click Ragnir: Ice");
        Game.hold("demoniclegends:hammer");
        Game.line("interact @e[type=minecraft:pig]");
        Game.line("press key_start_technique");
        Game.tick(20);
        assertNotNull(Game.newest(IcePrison.class), "no ice prison stands");
        assertTrue(IcePrison.frozen(pig), "the pig is not frozen");
        Game.tick(200);
        chooseLoki();
        Game.line("click Thor Bullet");
        Game.hold("demoniclegends:hammer");
        Game.line("press key_start_technique");
        Game.tick(2);
        assertNotNull(Game.newest(CombatEffect19526.class), "Thor Bullet fired no projectile");
    }

    /** An NPC Loki on the player freezes him with Ice Prison, and casts it again once his rotation of Ragnir moves comes round. */
    @Test
    void npcLokiCastsIcePrisonAgain() {
        Game.line("/gamemode creative");
        LegendEntity loki = Game.spawn("demoniclegends:loki", 0, 0, 20);
        Game.line("/dl target @e[type=demoniclegends:loki] @p");
        java.util.Set<Long> freezes = new java.util.HashSet<>();
        for (int i = 0; i < 120 && (freezes.size() < 2 || loki.getPersistentData().m_128451_("LokiVideoUses93") < 2); i++) {
            Game.tick(20);
            if (IcePrison.frozen(player)) freezes.add(player.getPersistentData().m_128454_("RagnirFrozenStarted"));
        }
        assertTrue(freezes.size() >= 2, "Loki's Ice Prison froze the player " + freezes.size() + " times");
        assertTrue(loki.getPersistentData().m_128451_("LokiVideoUses93") >= 2, "Ice Prison was cast once");
    }

    /** The skill selector's technique screen, its Loki button, then the screen closed: the moves screen opens. */
    private static String chooseLoki() {
        Game.hold("minepiece:skill_selector");
        Game.line("use");
        return Game.line("click Loki") + Game.line("esc") + Game.line("tick 1");
    }
}
