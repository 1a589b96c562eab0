package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.ships.ShipSlicer;
import com.obtevan.demoniclegends.ships.physics.FloatingShipEntity;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Ship slicing and `/newera_ship`: a wooden ship afloat in a pool is cut in two by Ship Slicer's wave, and its halves anchored back. */
class ShipTest {
    private static final int SHIP = 235, CUT = 21, HALF = (SHIP - CUT) / 2;
    private static int sites;
    private ServerPlayer player;
    private ServerLevel level;
    private BlockState plank;
    private int ox, oz;

    @BeforeEach
    void scene() {
        Game.clear();
        Game.tick(1);
        Minecraft.m_91087_().m_91152_(null); // the first login's race pick, which takes the keys
        for (int i = 0; i < 60 && ShipSlicer.pending() > 0; i++) Game.tick(5); // an earlier cast's wave runs out
        player = Game.player();
        level = Game.level();
        plank = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("oak_planks")).m_49966_();
        ox = 16 * (40 + 4 * sites++) + 2; // a fresh site: the ship, and its half on -x, across a chunk corner
        oz = 16 * 40;
    }

    @AfterEach
    void wavesRunOut() { Minecraft.m_91087_().m_91152_(null); for (int i = 0; i < 60 && ShipSlicer.pending() > 0; i++) Game.tick(5); } // no wave left for the next class

    /** Ship Slicer cast at a floating hull: the wave finds it, the cut line (its keel column) is taken out, and the two sides become floating halves that carry every other block. */
    @Test
    void shipSlicerCutsAFloatingShipInTwo() {
        String out = slice(true);
        assertTrue(out.contains("Ship split underway."), out);
        List<FloatingShipEntity> halves = halves();
        assertEquals(2, halves.size());
        assertEquals(halves.get(0).m_20148_(), halves.get(1).pair);
        for (FloatingShipEntity half : halves) {
            assertEquals(FloatingShipEntity.FLOATING, half.mode());
            assertEquals(player.m_20148_(), half.owner);
            assertEquals(HALF, half.hull.cells.length);
            assertTrue(half.hull.minX == ox - 3 || half.hull.minX == ox + 1, "a half's side " + half.hull.minX);
        }
        assertEquals(0, planks());
        assertTrue(level.m_46801_(at(0, 60, 12)) && level.m_46801_(at(0, 63, 6)), "the cut line below the waterline is not water");
        assertTrue(level.m_8055_(at(0, 64, 6)).m_60795_(), "the cut line above the waterline is not air");
    }

    /** A player who drops onto a drifting half's side wall stands on its top, above the water, and is carried along as it drifts. */
    @Test
    void aPlayerStandsOnAFloatingHalfAndDriftsWithIt() {
        slice(true);
        FloatingShipEntity half = halves().stream().filter(h -> h.hull.minX == ox - 3).findFirst().orElseThrow();
        AABB box = half.m_20191_();
        player.m_6021_(box.f_82288_ + 0.5, box.f_82292_ + 0.3, box.f_82290_ + 6.5);
        Game.tick(3);
        double onWall = player.m_20185_() - half.m_20191_().f_82288_;
        Game.tick(60);
        assertTrue(player.m_20096_(), "the player fell");
        assertEquals(half.m_20191_().f_82292_, player.m_20186_(), 1e-3);
        assertTrue(half.m_20191_().f_82288_ < box.f_82288_ - 1, "the half did not drift");
        assertEquals(onWall, player.m_20185_() - half.m_20191_().f_82288_, 0.05);
    }

    /** `/newera_ship anchor` by the owner: the nearest half snaps back to the block grid where it floated and is gone; the other half is anchored in turn. */
    @Test
    void anchorPutsTheHalvesBack() {
        slice(true);
        assertTrue(Game.line("/newera_ship anchor").contains("command result 1"));
        FloatingShipEntity anchored = halves().stream().filter(h -> h.mode() == FloatingShipEntity.ANCHOR_CHECK).findFirst().orElseThrow();
        until(() -> !anchored.m_6084_());
        assertFalse(anchored.m_6084_());
        for (int i = 0; i < HALF; i++) assertEquals(plank, level.m_8055_(anchored.original(i)), "cell " + i);
        assertEquals(HALF, planks());
        assertTrue(Game.line("/newera_ship anchor").contains("command result 1"));
        until(() -> halves().isEmpty());
        assertEquals(0, halves().size());
        assertEquals(SHIP - CUT, planks());
    }

    /** A half nobody anchors sinks away: after two minutes it is discarded with its blocks. */
    @Test
    void aWreckLeftAfloatDespawnsAfterTwoMinutes() {
        slice(true);
        Game.tick(2300);
        assertEquals(2, halves().size());
        Game.tick(100);
        assertEquals(0, halves().size());
        assertEquals(0, planks());
    }

    /** Anchoring while the halves are still being lifted out stops the split: both halves put back what they took, in place. */
    @Test
    void anchorDuringTheSplitRollsItBack() {
        String out = split(true);
        List<FloatingShipEntity> halves = halves();
        for (FloatingShipEntity half : halves) assertEquals(FloatingShipEntity.BUILDING, half.mode());
        out += Game.line("/newera_ship anchor");
        assertTrue(out.contains("Ship conversion stopped; preserved blocks are being restored.") && out.contains("command result 1"), out);
        until(() -> halves().isEmpty());
        assertEquals(0, halves().size());
        for (FloatingShipEntity half : halves)
            for (int i = 0; i < HALF; i++) assertEquals(plank, level.m_8055_(half.original(i)), "cell " + i);
    }

    /** A block put in the way of an anchoring half pauses it (the half spans 8 chunk sections, restored 4 a tick); run again, the anchor resumes where it stopped. */
    @Test
    void anchorPausesAtAnOccupiedBlockAndResumes() {
        slice(true);
        player.m_6021_(ox - 1.5, 64, oz + 12); // by the half on -x
        assertTrue(Game.line("/newera_ship anchor").contains("command result 1"));
        FloatingShipEntity half = halves().stream().filter(h -> h.mode() == FloatingShipEntity.ANCHOR_CHECK).findFirst().orElseThrow();
        assertEquals(ox - 3, half.hull.minX);
        until(() -> half.restored > 0);
        assertTrue(half.restored < HALF, "restored " + half.restored);
        BlockPos next = half.original(half.restored);
        level.m_7731_(next, Blocks.f_50069_.m_49966_(), 3);
        String out = Game.line("tick 1");
        assertTrue(out.contains("Anchoring paused at an occupied block."), out);
        assertEquals(FloatingShipEntity.PAUSED, half.mode());
        level.m_7731_(next, Blocks.f_49990_.m_49966_(), 3);
        assertTrue(Game.line("/newera_ship anchor").contains("command result 1"));
        until(() -> !half.m_6084_());
        for (int i = 0; i < HALF; i++) assertEquals(plank, level.m_8055_(half.original(i)), "cell " + i);
    }

    /** The anchor refuses with no half of the player's nearby, onto an obstructed grid (the half floats on), and for a half already being restored. */
    @Test
    void anchorRefusesWhatItCannotPlace() {
        String out = Game.line("/newera_ship anchor");
        assertTrue(out.contains("No floating ship half owned by you is nearby.") && out.contains("command result 0"), out);
        slice(true);
        List<FloatingShipEntity> halves = halves();
        for (FloatingShipEntity half : halves) level.m_7731_(half.original(0), Blocks.f_50069_.m_49966_(), 3);
        assertTrue(Game.line("/newera_ship anchor").contains("command result 1"));
        out = Game.line("tick 1");
        assertTrue(out.contains("Cannot anchor here: the block grid is obstructed or protected."), out);
        for (FloatingShipEntity half : halves) assertEquals(FloatingShipEntity.FLOATING, half.mode());
        assertEquals(0, planks());
        for (FloatingShipEntity half : halves) level.m_7731_(half.original(0), Blocks.f_49990_.m_49966_(), 3);
        Game.line("/newera_ship anchor");
        out = Game.line("/newera_ship anchor");
        assertTrue(out.contains("This half is already being restored.") && out.contains("command result 0"), out);
    }

    /** Ship Slicer's cast needs a sword and 600 energy, runs one wave at a time, then cools down; a refused cast costs nothing. */
    @Test
    void shipSlicerCastNeedsASwordEnergyAndItsCooldown() {
        MinepieceModVariables.PlayerVariables v = mihawk();
        player.m_150109_().m_6211_();
        assertTrue(cast().contains("Hold a sword to use Ship Slicer."));
        Game.hold("minecraft:iron_sword");
        v.PlayerEnergy = 500;
        assertTrue(cast().contains("Ship Slicer requires 600 energy."));
        v.PlayerEnergy = 1000;
        cast();
        assertEquals(1, ShipSlicer.pending());
        assertTrue(cast().contains("Ship Slicer is already active."));
        until(() -> ShipSlicer.pending() == 0);
        assertTrue(cast().contains("Ship Slicer is cooling down."));
        assertEquals(400, v.PlayerEnergy, 1e-9);
        assertEquals(0, ShipSlicer.pending());
    }

    /** What is not a floating ship the wave leaves intact: a hull resting on the ground, and a floating one where mob griefing is off. */
    @Test
    void shipSlicerLeavesGroundedHullsAndProtectedWorldsIntact() {
        String out = slice(false);
        assertTrue(out.contains("No floating ship found. Land-connected builds are left intact."), out);
        assertEquals(SHIP, planks());
        assertEquals(0, halves().size());

        GameRules.BooleanValue griefing = level.m_46469_().m_46170_(GameRules.f_46132_);
        griefing.m_46246_(false, Game.server());
        try {
            Game.clear();
            ox += 32;
            slice(true);
            assertEquals(SHIP, planks());
            assertEquals(0, halves().size());
        } finally {
            griefing.m_46246_(true, Game.server());
        }
    }

    /**
     * A 7 x 13 oak hull (keel at y 60, walls up to y 64, a dry hold) ahead of the site on +z, afloat in a pool 11 x 19 of water
     * down to y 56, or resting on its bottom, typed with `/fill`; the player (Mihawk's style, Ship Slicer selected, a sword in hand) faces it.
     */
    private void ship(boolean afloat) {
        player.m_6021_(ox + 0.5, 64, oz + 0.5);
        for (String fill : new String[] {"~-5 " + (afloat ? 56 : 60) + " ~3 ~5 63 ~21 minecraft:water", "~-3 60 ~6 ~3 64 ~18 minecraft:oak_planks", "~-2 61 ~7 ~2 64 ~17 minecraft:air"})
            assertTrue(Game.line("/fill " + fill).contains("Successfully filled"), fill);
        mihawk();
    }

    /** The player facing +z, with 1000 energy, chooses Mihawk's style on the technique screen, takes a sword and selects Ship Slicer (the change key, forward, then back while sneaking). */
    private MinepieceModVariables.PlayerVariables mihawk() {
        player.m_146922_(0);
        player.m_146926_(0);
        MinepieceModVariables.PlayerVariables v = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow(IllegalStateException::new);
        v.PlayerEnergy = 1000;
        Game.hold("minepiece:skill_selector");
        Game.line("use");
        Game.line("click Mihawk");
        Game.line("esc");
        Game.hold("minecraft:iron_sword");
        Game.line("press key_change_technique"); // slot 1, then back from slot 1 while sneaking: Ship Slicer
        Game.line("sneak on");
        Game.line("press key_change_technique");
        Game.line("sneak off");
        assertEquals(ShipSlicer.SLOT, v.PlayerSelectNumber);
        return v;
    }

    /** Ship Slicer cast by the technique key; returns what it printed. */
    private String cast() { return Game.line("press key_start_technique") + Game.line("tick 1"); }

    /** Ship Slicer cast at the ship; ticks until the split makes its two halves (or long after the wave has run out). */
    private String split(boolean afloat) {
        ship(afloat);
        return cast() + until(() -> halves().size() == 2);
    }

    /** The split, then ticks until both halves have lifted their blocks out and float. */
    private String slice(boolean afloat) {
        String out = split(afloat);
        return out + until(() -> halves().size() < 2 || halves().stream().allMatch(h -> h.mode() == FloatingShipEntity.FLOATING));
    }

    /** Ticks one at a time until the condition holds (the ship jobs work to a per-tick budget), at most 600 ticks; returns what they printed. */
    private static String until(java.util.function.BooleanSupplier done) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) out.append(Game.line("tick 1"));
        return out.toString();
    }

    private List<FloatingShipEntity> halves() {
        List<FloatingShipEntity> out = new ArrayList<>();
        for (Entity e : level.m_8583_()) if (e instanceof FloatingShipEntity half && half.m_6084_()) out.add(half);
        return out;
    }

    private int planks() {
        int n = 0;
        for (int x = -5; x <= 5; x++) for (int z = 3; z <= 21; z++) for (int y = 56; y <= 66; y++) if (level.m_8055_(at(x, y, z)) == plank) n++;
        return n;
    }

    private BlockPos at(int x, int y, int z) { return new BlockPos(ox + x, y, oz + z); }
}
