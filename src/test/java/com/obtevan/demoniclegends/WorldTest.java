package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.mixin.update19817.WorldGeneration76Mixin;
import com.obtevan.demoniclegends.update19817.Belly76;
import com.obtevan.demoniclegends.update19817.Domains76;
import com.obtevan.demoniclegends.update19817.Network76;
import com.obtevan.demoniclegends.update19817.world.MapLayout76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19831.EconomyRules90;
import java.lang.reflect.Method;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The One Piece world: a new world of the mod's world type, its islands raised by the generation handler where the atlas
 * puts them, `/newerarepair` on them, whole-island claims and paid voyages there. The refusals in the flat world are in
 * ServerToolsTest and PrisonVoyageTest.
 */
class WorldTest {
    private static final WorldAtlas76.Site TOWN = WorldAtlas76.site("loguetown");

    @BeforeAll
    static void onePieceWorld() { Game.line("world demoniclegends_voyages:onepiece"); }

    @AfterAll
    static void flatWorld() { Game.line("world minecraft:flat"); }

    /** A chunk as the world makes it: loaded, then WorldGeneration76Mixin's handler on ChunkGenerator.m_213609_, called as the injector would. */
    static ChunkAccess generated(int x, int z) throws Exception {
        ServerLevel level = Game.level();
        ChunkAccess chunk = level.m_6325_(x >> 4, z >> 4);
        Method islands = WorldGeneration76Mixin.class.getDeclaredMethod("islands", WorldGenLevel.class, ChunkAccess.class, StructureManager.class, CallbackInfo.class);
        islands.setAccessible(true);
        islands.invoke(new WorldGeneration76Mixin() {}, level, chunk, new StructureManager(), new CallbackInfo("m_213609_", true));
        return chunk;
    }

    private static Block block(String name) { return ForgeRegistries.BLOCKS.getValue(new ResourceLocation(name)); }

    private static Block block(ChunkAccess chunk, int x, int y, int z) { return chunk.m_8055_(new BlockPos(x, y, z)).m_60734_(); }

    @Test
    void theGeneratorRaisesTheIslandFloodsTheSeaAndWallsTheRedLine() throws Exception {
        int x = TOWN.x() + 180, z = TOWN.z() + 180;
        ChunkAccess island = generated(x, z);
        assertEquals(block("grass_block"), block(island, x, 64, z));
        assertEquals(Blocks.f_50069_, block(island, x, 63, z));
        ChunkAccess sea = generated(TOWN.x() - 100, z);
        assertEquals(Blocks.f_49990_, block(sea, TOWN.x() - 100, 63, z));
        assertEquals(Blocks.f_50016_, block(sea, TOWN.x() - 100, 64, z));
        ChunkAccess red = generated(MapLayout76.MIN_X, z);
        assertEquals(block("red_terracotta"), block(red, MapLayout76.MIN_X, 199, z));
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

    private static String notice(ServerPlayer p) { return p.getPersistentData().m_128461_("VoyageNotice19818"); }

    @Test
    void anIslandIsClaimedWholeOnceThenRefusedToASecondClaimant() {
        ServerPlayer me = Game.player(), rival = EconomyTest.login("Rival");
        BlockPos on = TOWN.arrival();
        try {
            for (ServerPlayer p : new ServerPlayer[] { me, rival }) {
                p.m_6021_(on.m_123341_() + 0.5, on.m_123342_(), on.m_123343_() + 0.5);
                Game.line("/newera rank " + p.m_36316_().getName() + " yonko");
                Game.line("/belly set " + p.m_36316_().getName() + " " + (EconomyRules90.domain(p) + 5));
            }
            Game.tick(3);
            Network76.CHANNEL.sendToServer(new Network76.Action("claimIsland", "loguetown"));
            assertEquals("Reserved all of Loguetown. Plant a Territory Flag anywhere on the island within ten minutes.", notice(me));
            assertEquals(me.m_20149_(), Domains76.get(Game.server()).at("minecraft:overworld", on).owner);
            assertEquals(5, Belly76.balance(me));
            Domains76.action(rival, "claimIsland", "loguetown"); // what the channel's handler does for the rival's client
            assertEquals("Loguetown is already owned. Defeat its flag before conquering.", notice(rival));
            assertEquals(EconomyRules90.domain(rival) + 5, Belly76.balance(rival));
        } finally {
            Game.server().m_6846_().m_11286_(rival);
        }
    }

    @Test
    void aPaidVoyageChargesTenThousandBellyAndLandsAtTheIsland() {
        ServerPlayer me = Game.player();
        me.m_6021_(TOWN.x() - 300.5, 80, TOWN.z() - 300.5);
        Game.line("/belly set Player 15000");
        Game.tick(3);
        Network76.CHANNEL.sendToServer(new Network76.Action("travel", "loguetown"));
        assertEquals("Arrived at Loguetown.", notice(me));
        assertEquals(5000, Belly76.balance(me));
        assertEquals(TOWN.arrival().m_123341_(), me.m_20183_().m_123341_());
        assertEquals(TOWN.arrival().m_123343_(), me.m_20183_().m_123343_());
    }
}
