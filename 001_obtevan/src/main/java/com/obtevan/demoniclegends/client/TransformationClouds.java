/*
 * Draws a short-lived smoke cloud with lightning around entities named by transform packets.
 * `state` records or drops a cloud per entity id, and only packets of kind 1 with positive ticks
 * are stored. `render` runs at the after-entities stage. It prunes clouds that have expired or
 * belong to another level, then draws 60 smoke quads and 10 jagged four-segment bolts around each
 * living entity. At the end it flushes both texture buffers. All clouds are cleared on logout or
 * when no level is loaded.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.upgrade.UpgradeNetwork;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class TransformationClouds {

    /**
     * `world` is compared by identity to detect a level change; `start` and `until` are level game
     * times in ticks.
     */
    private record Cloud(Object world, long start, long until, int kind) {}
    private static final Map<Integer, Cloud> CLOUDS = new HashMap<>();
    private static final ResourceLocation SMOKE = new ResourceLocation("demoniclegends", "textures/entity/transformation_smoke.png");
    private static final ResourceLocation WHITE = new ResourceLocation("demoniclegends", "textures/entity/blast.png");
    public static void state(UpgradeNetwork.Transform packet) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Lifetime is capped at 40 ticks: a packet with 100 ticks expires 40 ticks after arrival.
        if (level == null || packet.ticks() <= 0 || packet.kind() != 1) { CLOUDS.remove(packet.id()); return; }
        CLOUDS.put(packet.id(), new Cloud(level, level.m_46467_(), level.m_46467_() + Math.min(40, packet.ticks()), packet.kind()));
    }

    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { CLOUDS.clear(); }

    @SubscribeEvent public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) { CLOUDS.clear(); return; }
        long now = minecraft.f_91073_.m_46467_();
        // Expiry happens only here, so a cloud whose entity is missing still lives until `until`.
        CLOUDS.entrySet().removeIf(entry -> entry.getValue().world != minecraft.f_91073_ || now >= entry.getValue().until);
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource source = minecraft.m_91269_().m_110104_();
        for (var entry : CLOUDS.entrySet()) {
            Entity entity = minecraft.f_91073_.m_6815_(entry.getKey());
            // Missing or dead entities are skipped without removing their entry.
            if (entity == null || !entity.m_6084_()) continue;
            Cloud cloud = entry.getValue();
            float age = now - cloud.start + event.getPartialTick();
            // Size has floors: an entity 1.8 high and 0.6 wide is drawn with height 2 and width
            // 1.6.
            float height = Math.max(2f, entity.m_20206_()), width = Math.max(height * .8f, entity.m_20205_());
            // The cloud centre sits at 45% of the height, given relative to the camera position.
            Vec3 origin = entity.m_20182_().m_82520_(0, height * .45, 0).m_82546_(camera);
            poseStack.m_85836_(); poseStack.m_85837_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
            VertexConsumer smoke = source.m_6299_(RenderType.m_110473_(SMOKE));
            int shade = cloud.kind == 1 ? 9 : 246;
            // Each puff advances 2.399963 rad around the axis and the pattern turns 0.025 rad per
            // tick. Puffs sit on five radii from 0.12 to 0.60 of the width and seven heights
            // spanning ±0.55 of the height, and their size pulses by ±12%.
            for (int i = 0; i < 60; i++) {
                double angle = i * 2.399963 + age * .025;
                float radius = (.12f + i % 5 * .12f) * width;
                puff(poseStack, smoke, (float) Math.cos(angle) * radius,
                        ((i % 7) / 6f - .5f) * height * 1.1f,
                        (float) Math.sin(angle) * radius,
                        Math.max(height * .30f, width * .28f) * (1f + .12f * (float) Math.sin(age * .23 + i)), shade, 228, i % 3);
            }
            if (cloud.kind == 1) {
                VertexConsumer lightning = source.m_6299_(RenderType.m_110473_(WHITE));
                for (int i = 0; i < 10; i++) {
                    // Ten bolts are spaced π/5 apart; their angle jumps by 0.22 rad once every 3
                    // ticks, giving a flicker rather than a smooth spin.
                    double angle = i * Math.PI / 5 + Math.floor(age / 3) * .22;
                    float offsetX = (float) Math.cos(angle) * width * .8f, offsetZ = (float) Math.sin(angle) * width * .8f;
                    for (int segment = 0; segment < 4; segment++) {
                        // Each bolt runs from 0.4 of the height below the centre to 0.6 above it,
                        // zigzagging sideways by ±0.1 of the width per segment, with a
                        // half-thickness of at least 0.035.
                        float start = segment / 4f, end = (segment + 1) / 4f;
                        float side = (segment % 2 == 0 ? .1f : -.1f) * width;
                        bolt(poseStack, lightning, offsetX * start + side, height * (start - .4f), offsetZ * start,
                                offsetX * end - side, height * (end - .4f), offsetZ * end, Math.max(.035f, height * .018f));
                    }
                }
            }
            poseStack.m_85849_();
        }
        // Flushing here makes the quads queued this stage draw now, after the loop has filled both
        // buffers.
        source.m_109912_(RenderType.m_110473_(SMOKE));
        source.m_109912_(RenderType.m_110473_(WHITE));
    }

    private static void vertex(PoseStack pose, VertexConsumer consumer, float x, float y, float z, float u, float v, int red, int green, int blue, int alpha) {
        consumer.m_252986_(pose.m_85850_().m_252922_(), x, y, z).m_6122_(red, green, blue, alpha).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0, 1, 0).m_5752_();
    }

    /**
     * Plane 0 lays the square in XY, plane 1 in XZ and plane 2 in YZ; cycling through them with i
     * % 3 keeps puffs visible from any side. The gray level is used for all three colour channels.
     */
    private static void puff(PoseStack pose, VertexConsumer consumer, float x, float y, float z, float radius, int red, int alpha, int plane) {
        float[][] corners = {{-radius, -radius}, {radius, -radius}, {radius, radius}, {-radius, radius}};
        for (int i = 0; i < 4; i++) {
            float a = corners[i][0], b = corners[i][1];
            vertex(pose, consumer, x + (plane == 2 ? 0 : a), y + (plane == 1 ? 0 : b), z + (plane == 0 ? 0 : plane == 1 ? b : a),
                    i == 0 || i == 3 ? 0 : 1, i < 2 ? 1 : 0, red, red, red, alpha);
        }
    }

    /**
     * The quad is widened along x only, and its colour darkens from 95,15,135 at the start to
     * 30,4,45 at the end.
     */
    private static void bolt(PoseStack pose, VertexConsumer consumer, float x1, float y1, float z1, float x2, float y2, float z2, float width) {
        vertex(pose, consumer, x1 - width, y1, z1, 0, 0, 95, 15, 135, 255); vertex(pose, consumer, x1 + width, y1, z1, 1, 0, 95, 15, 135, 255);
        vertex(pose, consumer, x2 + width, y2, z2, 1, 1, 30, 4, 45, 255); vertex(pose, consumer, x2 - width, y2, z2, 0, 1, 30, 4, 45, 255);
    }
}
