package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.systems.NativeCooldown;
import com.obtevan.demoniclegends.upgrade.LokiStyle;
import com.obtevan.demoniclegends.upgrade.UpgradeNetwork;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.WorldWeaponPool;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.common.ForgeHooks;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.PlayerTeam;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Items and styles: the hammer and its Ragnir, slams, World Weapons and the Loki style. */
class ItemsTest {
    private ServerPlayer player;

    @BeforeEach
    void scene() { Game.start(); Game.clear(); player = Game.player(); }

    @Test
    void hammerSummonsRagnirAndRecallsHim() {
        Game.hold("demoniclegends:hammer");
        assertTrue(Game.line("use").contains("Ragnir summoned"));
        NativeRagnirEntity ragnir = Game.newest(NativeRagnirEntity.class);
        assertNotNull(ragnir, "no Ragnir");
        assertEquals(player.m_20148_(), ragnir.getPersistentData().m_128342_("PlayerRagnirOwner22"));
        Game.tick(11); // the recall waits out the client's ten-tick debounce
        // The client's right click on air with an empty hand (the launcher's `use` plays the server's side only).
        String out = Game.capture(() -> ForgeHooks.onEmptyClick(Minecraft.m_91087_().f_91074_, InteractionHand.MAIN_HAND));
        assertTrue(out.contains("Ragnir returned to your inventory as a hammer."), out);
        assertTrue(ragnir.m_213877_(), "Ragnir was not recalled");
        assertTrue(player.m_21205_().m_150930_(DemonicLegends.HAMMER.get()));
    }

    @Test
    void dlHammerSlamStartsLokisSlam() {
        LegendEntity loki = Game.spawn("demoniclegends:loki", 12, 0, 0);
        assertTrue(Game.line("/dl hammer_slam @e[type=demoniclegends:loki]").contains("command result 1"));
        assertEquals(3, loki.action());
    }

    @Test
    void imuDrawsTheWorldWeaponNamed() {
        ImuEntity imu = Game.spawn("neronaimu:imu", 5, 0, 0);
        assertTrue(Game.line("/imucombat draw @e[type=neronaimu:imu,limit=1] gram_sword").contains("Imu draws gram_sword"));
        assertEquals(WorldWeaponPool.IDS.indexOf("gram_sword"), imu.weaponIndex());
        Game.tick(31);
        assertEquals(WorldWeaponPool.stack(imu.weaponIndex()).m_41720_(), imu.m_21205_().m_41720_(), "the weapon never reached Imu's hand");
    }

    /** The Loki moves screen sends the chosen move's id (1800 + n) through the upgrade channel. */
    @Test
    void lokiMovesScreenPicksTheMove() {
        MinepieceModVariables.PlayerVariables v = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow(IllegalStateException::new);
        v.PlayerSkill1 = LokiStyle.ID;
        v.PlayerDevilFruit = ItemStack.f_41583_;
        v.PlayerBounty = 1e13;
        UpgradeNetwork.CHANNEL.sendToServer(new UpgradeNetwork.Choose(1800 + 2));
        Game.tick(1);
        assertEquals(2, LokiStyle.selected(player));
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

    /** A right click on Loki holding a pirate flag: refused without a crew or while he is strong, then he joins the crew. */
    @Test
    void lokiJoinsTheCrewOnceWeakened() {
        LegendEntity loki = Game.spawn("demoniclegends:loki", 12, 0, 0);
        Game.hold("minepiece:pirate_flag");
        assertTrue(click(loki).contains("Create or join a pirate crew before recruiting Loki."));
        PlayerTeam crew = Game.level().m_6188_().m_83492_("crew");
        Game.level().m_6188_().m_6546_(player.m_36316_().getName(), crew);
        assertTrue(click(loki).contains("Weaken Loki to 25% health or lower before recruiting him."));
        loki.m_21153_(loki.m_21233_() * 0.2F);
        click(loki);
        assertEquals(crew, Game.level().m_6188_().m_83500_(loki.m_20149_()));
        assertEquals(player.m_20149_(), loki.getPersistentData().m_128461_("OWNER_UUID"));
        Game.level().m_6188_().m_83471_(crew);
    }

    /** What the host does when the player right-clicks an entity. */
    private String click(LegendEntity target) {
        return Game.capture(() -> ForgeHooks.onInteractEntity(player, target, InteractionHand.MAIN_HAND));
    }

    /** The cast key reaches LokiStyle.cast through its mixin on the host's technique procedure. */
    @Test
    void lokiStyleCastsThroughItsGiantForm() {
        Game.spawn("demoniclegends:celestial_dragon", 0, 0, 4);
        MinepieceModVariables.PlayerVariables v = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow(IllegalStateException::new);
        v.PlayerSkill1 = LokiStyle.ID;
        v.PlayerDevilFruit = ItemStack.f_41583_;
        v.PlayerEnergy = 100000;
        assertTrue(LokiStyle.cast(player));
        assertNotEquals(0, LokiStyle.rig(player).action(), "the giant form started no move");
        assertTrue(v.PlayerEnergy < 100000, "the move cost no energy");
        assertTrue(!NativeCooldown.ready(player), "no cooldown started");
    }
}
