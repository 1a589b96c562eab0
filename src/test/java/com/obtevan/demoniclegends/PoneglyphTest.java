package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.races1960.RaceContent;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Road Poneglyphs: a creative player raises the 8x8x8 monument by using its item on the ground, and inscribes it. */
class PoneglyphTest {
    @AfterEach
    void clean() {
        Minecraft.m_91087_().m_91152_(null);
        if (Game.server().m_6846_().m_11255_("Reader") != null) Game.server().m_6846_().m_11286_(Game.server().m_6846_().m_11255_("Reader"));
        Game.clear();
    }

    @Test
    void placedInCreativeWrittenInItsEditorAndReadBack() {
        Game.line("/tp @p 200.5 65 196.5"); // facing south: the monument spans x 197..204, z 199..206
        Game.hold("demoniclegends:road_poneglyph");
        Game.line("useon 200 63 199");
        assertEquals(Blocks.f_50016_, Game.level().m_8055_(new BlockPos(200, 64, 199)).m_60734_(), "survival players cannot place it");
        Game.line("/gamemode creative");
        assertTrue(Game.line("useon 200 63 199").contains("Road Poneglyph placed."));
        assertEquals(RaceContent.PONEGLYPH.get(), Game.level().m_8055_(new BlockPos(197, 64, 199)).m_60734_());
        Game.line("slot 1");
        assertTrue(Game.line("useon 200 64 199 north").contains("[screen] PoneglyphScreen"));
        Game.line("field 1");
        Game.line("type The way to Laugh Tale");
        assertTrue(Game.line("click Save").contains("[screen] closed"));
        assertTrue(Game.line("useon 200 64 199 north").contains("Poneglyph inscription: The way to Laugh Tale"), "read back in its editor");
        Game.line("login Reader"); // a player of no reading race
        Game.line("/tp Reader 200.5 65 196.5");
        assertTrue(Game.line("as Reader useon 200 64 199 north").contains("Bring Robin, Oden or Pudding"));
    }
}
