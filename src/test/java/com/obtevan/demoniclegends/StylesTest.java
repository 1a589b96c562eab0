package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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

    /** Cast again, the Susanoo is dismissed for free and steps off its slot; cast once more, it is refused while it recovers. */
    @Test
    void shanksSusanooDismissesThenRecovers() {
        MinepieceModVariables.PlayerVariables v = vars();
        v.PlayerSkill1 = 2;
        v.PlayerSelectNumber = ShanksSkills.SUSANO_SLOT;
        v.PlayerEnergy = 1000;
        ShanksSkills.cast(player);
        ShanksSkills.cast(player);
        assertFalse(ShanksSusano19522.active(player), "the second cast did not dismiss the Susanoo");
        assertEquals(1, (int) v.PlayerSelectNumber); // the dismissal steps off the Susanoo slot
        v.PlayerSelectNumber = ShanksSkills.SUSANO_SLOT;
        String out = Game.capture(() -> ShanksSkills.cast(player));
        assertTrue(out.contains("Susanoo is recovering"), out);
        assertEquals(400, v.PlayerEnergy, 1e-9);
    }

    /** Mihawk's style (MinePiece skill 5): the technique key (its mixin's handler) steps from slot 15 onto Ship Slicer at 600 energy. */
    @Test
    void mihawkSelectsShipSlicer() {
        MinepieceModVariables.PlayerVariables v = vars();
        v.PlayerSkill1 = 5;
        v.PlayerSelectNumber = 15;
        assertTrue(ShipSlicerControls.select(player));
        assertEquals(ShipSlicer.SLOT, (int) v.PlayerSelectNumber);
        assertEquals("Ship Slicer", v.PlayerSelectName);
        assertEquals(ShipSlicer.COST, v.PlayerSelectCost, 1e-9);
    }

    /** Ship Slicer cast with a sword (its mixin's handler): 600 energy paid, the search finds no floating ship, and the wave still cuts the enemy in its path. */
    @Test
    void shipSlicerWaveCutsWhatStandsAhead() {
        MinepieceModVariables.PlayerVariables v = vars();
        v.PlayerSkill1 = 5;
        v.PlayerSelectNumber = ShipSlicer.SLOT;
        v.PlayerEnergy = 1000;
        player.m_146922_(0);
        player.m_146926_(0);
        net.minecraft.world.entity.Mob target = Game.spawn("demoniclegends:eustass_kid", 0, 0, 8);
        target.m_21557_(true); // held in the wave's path
        Game.tick(1);
        Game.hold("minecraft:iron_sword");
        assertTrue(ShipSlicerControls.cast(player));
        assertEquals(400, v.PlayerEnergy, 1e-9);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 60 && ShipSlicer.pending() > 0; i++) out.append(Game.line("tick 5"));
        assertTrue(out.toString().contains("No floating ship found. Land-connected builds are left intact."), out.toString());
        assertTrue(target.m_21223_() < target.m_21233_(), "the wave did not cut the target");
        assertEquals(0, ShipSlicer.pending());
    }

    private MinepieceModVariables.PlayerVariables vars() {
        return player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow(IllegalStateException::new);
    }
}
