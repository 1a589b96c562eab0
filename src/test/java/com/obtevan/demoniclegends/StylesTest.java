package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.expansion.ShanksSkills;
import com.obtevan.demoniclegends.hak19525.HakStyles19525;
import com.obtevan.demoniclegends.ships.ShipSlicer;
import com.obtevan.demoniclegends.ships.ShipSlicerControls;
import com.obtevan.demoniclegends.susano19524.SusanoShell19524;
import com.obtevan.demoniclegends.update19522.ShanksSusano19522;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Styles: Rocks, Shanks and Mihawk, and ship slicing. */
class StylesTest {
    private ServerPlayer player;

    @BeforeEach
    void scene() { Game.clear(); player = Game.player(); }

    /** The Rocks token (its mixin hands id 618 to HakStyles19525): the style is taken, then Pandemonium cuts all around. */
    @Test
    void rocksPandemoniumCutsAllAround() {
        HakStyles19525.choose(player, 618);
        assertEquals(618, (int) vars().PlayerSkill1);
        LivingEntity target = Game.spawn("minepiece:enel", 3, 0, 0);
        player.getPersistentData().m_128347_("skill", 61815);
        for (int i = 0; i < 24; i++) {
            assertTrue(HakStyles19525.tickSkill(Game.level(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player));
            Game.tick(1);
        }
        assertTrue(target.m_21223_() < target.m_21233_(), "Pandemonium did not hit the target");
        assertEquals(0, player.getPersistentData().m_128459_("skill"));
    }

    /** Shanks's style (MinePiece skill 2) on its Susanoo slot: the cast (its mixin's handler) raises the Red Susanoo for 600 energy. */
    @Test
    void shanksRaisesTheRedSusanoo() {
        MinepieceModVariables.PlayerVariables v = vars();
        v.PlayerSkill1 = 2;
        v.PlayerSelectNumber = ShanksSkills.SUSANO_SLOT;
        v.PlayerEnergy = 1000;
        assertTrue(ShanksSkills.cast(player));
        assertTrue(ShanksSusano19522.active(player), "no Susanoo");
        assertNotNull(Game.newest(SusanoShell19524.class), "no Susanoo body");
        assertEquals(400, v.PlayerEnergy, 1e-9);
    }

    /** Mihawk's style (MinePiece skill 5): the technique key (its mixin's handler) steps from slot 15 onto Ship Slicer, and the cast pays 600 energy and queues the cut. */
    @Test
    void mihawkSelectsAndCastsShipSlicer() {
        MinepieceModVariables.PlayerVariables v = vars();
        v.PlayerSkill1 = 5;
        v.PlayerSelectNumber = 15;
        v.PlayerBounty = 1e9;
        v.PlayerEnergy = 1000;
        assertTrue(ShipSlicerControls.select(player));
        assertEquals(ShipSlicer.SLOT, (int) v.PlayerSelectNumber);
        Game.hold("minecraft:iron_sword");
        assertTrue(ShipSlicerControls.cast(player));
        assertEquals(400, v.PlayerEnergy, 1e-9);
        assertEquals(1, ShipSlicer.pending());
    }

    private MinepieceModVariables.PlayerVariables vars() {
        return player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow(IllegalStateException::new);
    }
}
