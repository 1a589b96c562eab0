package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.races1960.RaceContent;
import com.obtevan.demoniclegends.races1960.RoadPoneglyphEntity;
import com.obtevan.demoniclegends.races1960.client.PoneglyphScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Road Poneglyphs: a creative player raises the 8x8x8 monument by using its item on the ground. */
class PoneglyphTest {
    private static InteractionResult useOn(ServerPlayer p, BlockPos ground) {
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(RaceContent.ITEM.get()));
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false);
        return p.f_8941_.m_7179_(p, p.m_284548_(), p.m_21205_(), InteractionHand.MAIN_HAND, hit);
    }

    @Test
    void creativeUseRaisesTheMonumentItsOwnerInscribes() {
        ServerPlayer p = Game.player();
        BlockPos ground = new BlockPos(200, 127, 200);
        Vec3 home = p.m_20182_();
        GameType mode = p.f_8941_.m_9290_();
        p.m_7678_(200.5, 128, 196.5, 0F, 0F); // facing south: the monument spans x 197..204, z 200..207
        try {
            assertFalse(useOn(p, ground).m_19077_(), "survival players cannot place it");
            p.f_8941_.m_143473_(GameType.CREATIVE);
            assertTrue(useOn(p, ground).m_19077_());
            BlockPos origin = ground.m_7494_().m_7918_(-3, 0, 0);
            var block = p.m_284548_().m_8055_(origin).m_60734_();
            assertEquals(RaceContent.PONEGLYPH.get(), block);
            RoadPoneglyphEntity entity = assertInstanceOf(RoadPoneglyphEntity.class, p.m_284548_().m_7702_(origin));
            assertEquals(p.m_20148_(), entity.owner());
            assertEquals(RaceContent.PART.get(), p.m_284548_().m_8055_(origin.m_7918_(7, 7, 7)).m_60734_());
            p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            p.f_8941_.m_7179_(p, p.m_284548_(), ItemStack.f_41583_, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(origin), Direction.NORTH, origin, false));
            Screen editor = assertInstanceOf(PoneglyphScreen.class, Minecraft.m_91087_().f_91080_);
            for (var child : editor.m_6702_()) if (child instanceof MultiLineEditBox box) box.m_240159_("The way to Laugh Tale");
            OriginsTest.click("Save inscription");
            assertEquals("The way to Laugh Tale", entity.text());
            ServerPlayer reader = EconomyTest.login("Reader"); // a human, who cannot read the glyphs
            reader.m_7678_(200.5, 128, 196.5, 0F, 0F);
            String out = Game.capture(() -> reader.f_8941_.m_7179_(reader, reader.m_284548_(), ItemStack.f_41583_, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(origin), Direction.NORTH, origin, false)));
            Game.server().m_6846_().m_11286_(reader);
            assertTrue(out.contains("Bring Robin, Oden or Pudding"), out);
        } finally {
            Minecraft.m_91087_().m_91152_(null);
            p.f_8941_.m_143473_(mode);
            p.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
            p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }
}
