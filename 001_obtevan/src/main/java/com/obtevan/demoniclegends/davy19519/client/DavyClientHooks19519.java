/*
 * Client-side bridge for the effects. receive passes an incoming packet to DavyClientState19519
 * together with the current client level. world runs once per frame at the after-particles stage
 * and renders all active effects through a DavyRenderSink19519. Before rendering, world stores the
 * camera position in the static cx, cy, cz. lod measures distance against those values, so it
 * reflects the most recent rendered frame.
 */
package com.obtevan.demoniclegends.davy19519.client;

import com.obtevan.demoniclegends.davy19519.DavyClientState19519;
import com.obtevan.demoniclegends.davy19519.VisualPacket19519;
import com.obtevan.demoniclegends.elders.client.EffectGeometry;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class DavyClientHooks19519 {
    public static double cx;
    public static double cy;
    public static double cz;

    public static void receive(VisualPacket19519 packet) {
        DavyClientState19519.receive(Minecraft.m_91087_().f_91073_, packet);
    }

    public static boolean lod(Entity entity) {
        double dx = entity.m_20185_() - cx;
        double dy = entity.m_20186_() - cy;
        double dz = entity.m_20189_() - cz;
        // Comparing against 192 squared avoids a square root; the negated form also treats a NaN
        // distance as far.
        return !(dx * dx + dy * dy + dz * dz <= 192.0 * 192.0);
    }

    @SubscribeEvent
    public static void world(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            // With no level loaded, stored effects are dropped instead of being kept for later.
            DavyClientState19519.clear();
            return;
        }
        // The camera is copied into the statics before rendering so lod calls made during this
        // render see this frame's position.
        Vec3 camera = event.getCamera().m_90583_();
        cx = camera.f_82479_;
        cy = camera.f_82480_;
        cz = camera.f_82481_;
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        VertexConsumer sink = EffectGeometry.glow(buffers);
        Matrix4f matrix = event.getPoseStack().m_85850_().m_252922_();
        DavyClientState19519.render(
                level,
                level.m_46467_(),
                event.getPartialTick(),
                cx,
                cy,
                cz,
                new DavyRenderSink19519(sink, matrix, cx, cy, cz));
        // The buffer for this render type is finished only after every effect has written to it,
        // so the quads are submitted within this stage.
        buffers.m_109912_(RenderType.m_110473_(EffectGeometry.WHITE));
    }
}
