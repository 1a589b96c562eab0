/*
 * Turns network flash messages into short-lived burst visuals in the world. flash rebuilds each
 * burst's line points from its radius and seed and queues the burst with the current level time.
 * At the after-entities stage, render expires bursts eight or more ticks old and draws the rest as
 * outline lines, an expanding ring or both, chosen by bits of View89.rules and tinted with
 * View89.color. Both paths first call world(), so a change of client level, like a logout, empties
 * the queue.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.elders.client.EffectGeometry;
import com.obtevan.demoniclegends.upgrade.HakiBurstNetwork;
import com.obtevan.demoniclegends.upgrade.HakiBurstShape;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side haki burst flashes, each shown for eight ticks. */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class OmenHakiClient {
    /**
     * at is the world centre, born the level time of arrival, points the offsets from at, and
     * radius the clamped value used for width, culling and the ring.
     */
    private record Burst(net.minecraft.world.phys.Vec3 at, long born,
        net.minecraft.world.phys.Vec3[] points, float radius) {}
    /**
     * Oldest first; flash keeps it at 16 entries or fewer.
     */
    private static final java.util.ArrayDeque<Burst> FLASHES = new java.util.ArrayDeque<>();
    /**
     * The level the queue belongs to, compared by identity.
     */
    private static Object world;

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        FLASHES.clear(); world = null;
    }

    /** Drops queued flashes when the client level changes. */
    private static void world() {
        net.minecraft.client.multiplayer.ClientLevel level =
            net.minecraft.client.Minecraft.m_91087_().f_91073_;
        // A level change, including one to or from null, drops every queued burst.
        if (level != world) { FLASHES.clear(); world = level; }
    }

    public static void flash(HakiBurstNetwork.Flash data) {
        world();
        net.minecraft.client.multiplayer.ClientLevel level =
            net.minecraft.client.Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        // A burst with a non-finite position or radius is dropped before any geometry is built.
        if (!Double.isFinite(data.x()) || !Double.isFinite(data.y())
            || !Double.isFinite(data.z()) || !Float.isFinite(data.radius())) return;
        // Burst geometry is rebuilt locally from the radius and seed.
        double[][] shared = HakiBurstShape.points(data.radius(), data.seed());
        net.minecraft.world.phys.Vec3[] local = new net.minecraft.world.phys.Vec3[shared.length];
        for (int i = 0; i < shared.length; i++) local[i] = new net.minecraft.world.phys.Vec3(
            shared[i][0], shared[i][1], shared[i][2]);
        while (FLASHES.size() >= 16) FLASHES.removeFirst();
        // The points use the unclamped radius, while the stored radius is clamped to 1 through 24;
        // a radius of 30 gives 30-unit points but a ring of at most 24.
        FLASHES.addLast(new Burst(new net.minecraft.world.phys.Vec3(data.x(), data.y(),
            data.z()), level.m_46467_(), local,
            Math.max(1F, Math.min(24F, data.radius()))));
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        world();
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;
        long time = minecraft.f_91073_.m_46467_();
        // Drops bursts born after the current time, as after the time jumps back, and bursts eight
        // or more ticks old.
        FLASHES.removeIf(f -> time < f.born || time - f.born >= 8);
        if (FLASHES.isEmpty()) return;
        com.mojang.blaze3d.vertex.PoseStack stack = event.getPoseStack();
        net.minecraft.world.phys.Vec3 camera = event.getCamera().m_90583_();
        net.minecraft.client.renderer.MultiBufferSource.BufferSource buffers =
            minecraft.m_91269_().m_110104_();
        com.mojang.blaze3d.vertex.VertexConsumer consumer = EffectGeometry.glow(buffers);
        for (Burst f : FLASHES) {
            // Bursts far from the camera are skipped; a radius above 6 uses the larger threshold,
            // 36,864 instead of 6,400.
            if (f.at.m_82557_(camera) > (f.radius > 6F ? 36_864 : 6_400)) continue;
            stack.m_85836_();
            net.minecraft.world.phys.Vec3 from =
                f.at.m_82546_(camera);
            // Moves the origin to the burst centre relative to the camera, so the points can stay
            // burst-relative.
            stack.m_85837_(from.f_82479_, from.f_82480_, from.f_82481_);
            org.joml.Matrix4f matrix = stack.m_85850_().m_252922_();
            float width = f.radius > 6F ? 2.4F : 1F;
            // Alpha fades linearly from 220 over eight ticks; at age 2 with a partial tick of 0 it
            // is 165.
            int alpha = (int) (220 * (1 - (time - f.born + event.getPartialTick()) / 8F));
            // Bits 2 and 3 of rules give a style from 0 to 3: style 2 draws only the ring, style 3
            // draws both, and styles 0 and 1 draw only the outline.
            int style = com.obtevan.demoniclegends.update19830.View89.rules >> 2 & 3;
            int rgb = com.obtevan.demoniclegends.update19830.View89.color;
            if (style != 2) for (int side = 0; side < 6; side++) for (int i = 0; i < 5; i++) {
                // Each of the six sides owns six consecutive points joined by five segments, so
                // points needs at least 36 entries, and sides are never joined to each other.
                int base = side * 6 + i;
                EffectGeometry.line(consumer, matrix, f.points[base], f.points[base + 1],
                    .12 * width, 12, 0, 0, alpha); // dark border under the colored flash
                // The coloured line is thinner and drawn after the border, so the border shows
                // around it.
                EffectGeometry.line(consumer, matrix, f.points[base], f.points[base + 1],
                    .047 * width, rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, alpha);
            }
            if (style == 2 || style == 3) {
                // The ring grows to full radius by age 7; at age 3 it is half the radius.
                double ring = f.radius * Math.min(1, (time - f.born + event.getPartialTick() + 1) / 8D);
                for (int i = 0; i < 32; i++) {
                    // 32 steps of pi/16 close a full circle at height 0.1 above the burst centre.
                    double a = i * Math.PI / 16, b = (i + 1) * Math.PI / 16;
                    EffectGeometry.line(consumer, matrix, new net.minecraft.world.phys.Vec3(
                        Math.cos(a) * ring, .1, Math.sin(a) * ring),
                        new net.minecraft.world.phys.Vec3(Math.cos(b) * ring, .1, Math.sin(b) * ring),
                        .06 * width, rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, alpha);
                }
            }
            stack.m_85849_();
        }
        // Ends the buffer batch for the render type made from EffectGeometry.WHITE once every
        // burst has been queued.
        buffers.m_109912_(net.minecraft.client.renderer.RenderType.m_110473_(EffectGeometry.WHITE));
    }

    private OmenHakiClient() {}
}
