/*
 * Keeps lightning bursts received from the server and draws them after entities each frame. flash
 * appends a Burst stamped with the current m_46467_() value, capped at MAX_STORED by dropping the
 * oldest. render discards expired bursts, then draws up to MAX_VISIBLE nearby ones by rebuilding
 * their segments from seed and age. The queue empties when the client level object changes or the
 * player logs out.
 */
package com.obtevan.demoniclegends.update19843.client;

import com.obtevan.demoniclegends.elders.client.EffectGeometry;
import com.obtevan.demoniclegends.update19830.View89;
import com.obtevan.demoniclegends.update19843.GenieImpact103;
import com.obtevan.demoniclegends.update19843.GenieLightningShape103;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class GenieLightningClient103 {
    private record Burst(Vec3 point, long born, long seed) {}
    private static final ArrayDeque<Burst> FLASHES = new ArrayDeque<>();
    private static Object world;

    /**
     * Runs before the queue is used so that bursts from a previous level never render in a new
     * one.
     */
    private static void world() {
        ClientLevel l = Minecraft.m_91087_().f_91073_;
        if (l != world) {
            FLASHES.clear();
            world = l;
        }
    }

    public static void flash(GenieImpact103.Flash flash) {
        world();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !flash.valid()) return;
        while (FLASHES.size() >= GenieLightningShape103.MAX_STORED) FLASHES.removeFirst();
        FLASHES.addLast(new Burst(new Vec3(flash.x(), flash.y(), flash.z()), mc.f_91073_.m_46467_(), flash.seed()));
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        FLASHES.clear();
        world = null;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        world();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        long now = mc.f_91073_.m_46467_();
        // A burst born after now is dropped, as is one aged LIFETIME or more.
        FLASHES.removeIf(b -> now < b.born || now - b.born >= GenieLightningShape103.LIFETIME);
        if (FLASHES.isEmpty()) return;
        PoseStack pose = event.getPoseStack();
        Vec3 cam = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource immediate = mc.m_91269_().m_110104_();
        VertexConsumer consumer = EffectGeometry.glow(immediate);
        int visible = 0;
        int colour = View89.color;
        for (Burst b : FLASHES) {
            // Far bursts are skipped before the counter, so they never take one of the MAX_VISIBLE
            // slots; bursts are drawn oldest first.
            if (b.point.m_82557_(cam) > 6400) continue;
            if (visible++ >= GenieLightningShape103.MAX_VISIBLE) break;
            // Adding the partial tick lets fade and shape advance smoothly between ticks.
            double age = now - b.born + event.getPartialTick();
            // Example: age 6.5 gives fade 0.5 and alpha 122.
            int alpha = (int) (245 * GenieLightningShape103.fade(age));
            pose.m_85836_();
            Vec3 r = b.point.m_82546_(cam);
            // Translating by the point minus the camera puts the segment offsets, which start at
            // zero, at the strike point.
            pose.m_85837_(r.f_82479_, r.f_82480_, r.f_82481_);
            Matrix4f m = pose.m_85850_().m_252922_();
            for (GenieLightningShape103.Segment s : GenieLightningShape103.build(b.seed, age)) {
                Vec3 a = new Vec3(s.a().x(), s.a().y(), s.a().z());
                Vec3 z = new Vec3(s.b().x(), s.b().y(), s.b().z());
                // Each segment is drawn twice on the same endpoints: a wider .150 line in a fixed
                // dark colour, then a thinner .052 line in View89.color unpacked into its red,
                // green and blue bytes.
                EffectGeometry.line(consumer, m, a, z, .150, 9, 0, 4, alpha);
                EffectGeometry.line(consumer, m, a, z, .052,
                        (colour >> 16) & 255, (colour >> 8) & 255, colour & 255, alpha);
            }
            // Pops the pose pushed above so the next burst's translation starts from the camera
            // pose.
            pose.m_85849_();
        }
        immediate.m_109912_(RenderType.m_110473_(EffectGeometry.WHITE));
    }

    private GenieLightningClient103() {}
}
