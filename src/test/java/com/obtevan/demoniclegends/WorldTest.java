package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.fruits.FruitCatalog;
import com.obtevan.demoniclegends.update19817.Belly76;
import com.obtevan.demoniclegends.update19817.Domains76;
import com.obtevan.demoniclegends.update19817.world.MapLayout76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19831.EconomyRules90;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The One Piece world: a new world of the mod's world type, its sea and Red Line from its density function and its islands
 * where the atlas puts them, `/newerarepair` on them, whole-island claims and paid voyages there through the voyage atlas.
 * The refusals in the flat world are in ServerToolsTest and PrisonVoyageTest.
 */
class WorldTest {
    private static final WorldAtlas76.Site TOWN = WorldAtlas76.site("loguetown");

    @BeforeAll
    static void onePieceWorld() { Game.line("world demoniclegends_voyages:onepiece 6"); } // a seed whose Loguetown chest rolls the devil fruit table twice

    @AfterEach
    void closeScreens() { Minecraft.m_91087_().m_91152_(null); }

    @AfterAll
    static void flatWorld() { Game.line("world minecraft:flat"); Minecraft.m_91087_().m_91152_(null); }

    private static Block block(String name) { return ForgeRegistries.BLOCKS.getValue(new ResourceLocation(name)); }

    /** The block of a column as the world generates its chunk. */
    private static Block block(int x, int y, int z) { return Game.level().m_6325_(x >> 4, z >> 4).m_8055_(new BlockPos(x, y, z)).m_60734_(); }

    /** Below y 0 only the density function has built (stone on the Red Line, water in the sea); above, the island, the flooded sea and the Red Line's wall. */
    @Test
    void theWorldRaisesTheIslandFloodsTheSeaAndWallsTheRedLine() {
        int x = TOWN.x() + 180, z = TOWN.z() + 180, sea = TOWN.x() - 100;
        assertEquals(Blocks.f_50069_, block(MapLayout76.MIN_X, -10, z));
        assertEquals(Blocks.f_49990_, block(sea, -10, z));
        assertEquals(block("grass_block"), block(x, 64, z));
        assertEquals(Blocks.f_50069_, block(x, 63, z));
        assertEquals(Blocks.f_49990_, block(sea, 63, z));
        assertEquals(Blocks.f_50016_, block(sea, 64, z));
        assertEquals(block("red_terracotta"), block(MapLayout76.MIN_X, 199, z));
    }

    @Test
    void mapRepairRestoresLostGroundAndKeepsWhatWasBuilt() {
        ServerLevel level = Game.level();
        BlockPos lost = new BlockPos(TOWN.x() + 190, 64, TOWN.z() + 195), built = lost.m_7918_(1, 0, 0);
        level.m_6325_(lost.m_123341_() >> 4, lost.m_123343_() >> 4);
        level.m_46597_(lost, Blocks.f_50016_.m_49966_());
        level.m_46597_(built, block("white_wool").m_49966_());
        assertTrue(Game.line("/newerarepair loguetown").contains("Repairing missing ground/water on Loguetown"));
        assertTrue(Game.line("tick 20").contains("Map repair finished: Loguetown"));
        assertEquals(block("grass_block"), level.m_8055_(lost).m_60734_());
        assertEquals(block("white_wool"), level.m_8055_(built).m_60734_());
    }

    /** The Loguetown chest that the island's blueprint places. */
    private static BlockPos theLoguetownChest() {
        BlockPos on = TOWN.arrival(), chest = null;
        for (int x = -48; x <= 48 && chest == null; x++) for (int z = -48; z <= 48; z++) for (int y = 60; y <= 72; y++)
            if (block(on.m_123341_() + x, y, on.m_123343_() + z) == Blocks.f_50087_) chest = new BlockPos(on.m_123341_() + x, y, on.m_123343_() + z);
        assertTrue(chest != null, "no chest on Loguetown");
        return chest;
    }

    /** Opened by the player: what its menu lists. */
    private static String open(BlockPos chest) {
        Game.line("/tp Player " + (chest.m_123341_() + 0.5) + " " + (chest.m_123342_() + 1) + " " + (chest.m_123343_() + 1.5));
        Game.player().m_150109_().m_6211_();
        String out = Game.line("useon " + chest.m_123341_() + " " + chest.m_123342_() + " " + chest.m_123343_() + " north");
        Game.player().m_6915_();
        assertTrue(out.contains("menu opened: ChestMenu"), out);
        return out;
    }

    /** Opened by the player, the Loguetown chest is filled from its sea's table (East Blue: iron and gold). */
    @Test
    void theLoguetownChestIsFilledFromItsSeasTableWhenOpened() {
        String out = open(theLoguetownChest());
        assertTrue(out.contains("iron_ingot") || out.contains("gold_ingot"), out);
    }

    /** The island tables roll MinePiece's devil fruit table as one entry: this world's chest rolled it twice and holds one fruit. */
    @Test
    void theLoguetownChestHoldsOneDevilFruitFromItsTable() {
        BlockPos chest = theLoguetownChest();
        open(chest);
        var box = (RandomizableContainerBlockEntity) Game.level().m_7702_(chest);
        int fruits = 0;
        for (int i = 0; i < box.m_6643_(); i++) if (FruitCatalog.fruit(box.m_8020_(i))) fruits++;
        assertEquals(1, fruits);
    }

    /** The atlas's Domains tab: the island the player stands on is claimed whole for its price; once another owns it, the claim is refused at no cost. */
    @Test
    void anIslandIsClaimedWholeOnceThenRefusedToASecondClaimant() {
        ServerPlayer me = Game.player();
        BlockPos on = TOWN.arrival();
        Game.line("/tp Player " + (on.m_123341_() + 0.5) + " " + on.m_123342_() + " " + (on.m_123343_() + 0.5));
        Game.line("/newera rank Player yonko");
        Game.line("/belly set Player " + (2 * EconomyRules90.domain(me) + 5));
        Game.hold("demoniclegends:voyage_atlas");
        Game.tick(3);
        String out = claim();
        assertTrue(out.contains("[chat] Reserved all of Loguetown. Plant a Territory Flag anywhere on the island within ten minutes."), out);
        Domains76.Domain domain = Domains76.get(Game.server()).at("minecraft:overworld", on);
        assertEquals(me.m_20149_(), domain.owner);
        assertEquals(EconomyRules90.domain(me) + 5, Belly76.balance(me));
        domain.owner = java.util.UUID.randomUUID().toString(); // a rival's since
        out = claim();
        assertTrue(out.contains("[chat] Loguetown is already owned. Defeat its flag before conquering."), out);
        assertEquals(EconomyRules90.domain(me) + 5, Belly76.balance(me));
    }

    private static String claim() {
        Minecraft.m_91087_().m_91152_(null);
        return Game.line("use") + Game.line("click Domains") + Game.line("click Loguetown") + Game.line("click Claim island") + Game.line("tick 3"); // the atlas takes one action each 3 ticks
    }

    /** The atlas's Voyage button on a chosen island: ten thousand Belly, and the player lands at its arrival point. */
    @Test
    void aPaidVoyageChargesTenThousandBellyAndLandsAtTheIsland() {
        ServerPlayer me = Game.player();
        Game.line("/tp Player " + (TOWN.x() - 300.5) + " 80 " + (TOWN.z() - 300.5));
        Game.line("/belly set Player 15000");
        Game.hold("demoniclegends:voyage_atlas");
        String out = Game.line("use") + Game.line("click Loguetown") + Game.line("click Voyage");
        assertTrue(out.contains("[chat] Arrived at Loguetown."), out);
        assertEquals(5000, Belly76.balance(me));
        assertEquals(TOWN.arrival().m_123341_(), me.m_20183_().m_123341_());
        assertEquals(TOWN.arrival().m_123343_(), me.m_20183_().m_123343_());
    }
}
