/*
 * Records, per entity id, the tick of a recent howl release by a form 2 living entity. These are
 * gathered from its render events and from a check of the local player each client tick. After
 * entities render, it draws twelve jagged two-layer lightning bolts radiating from each recorded
 * entity, built from camera-facing ribbons in world coordinates. An entry is dropped once its age
 * leaves the 0 to 12 tick window, or when no level is loaded. At most six entities within 96
 * blocks are drawn per frame.
 */
package com.obtevan.demoniclegends.fenrir.client;

import com.obtevan.demoniclegends.fenrir.FenrirController;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

import software.bernie.geckolib.event.GeoRenderEvent;

/**
 * Remembers recent Howl releases so the lightning visual stays for 12 ticks
 * (0.6 seconds) after the release.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class HowlLightning {
    /**
     * Maps entity id to release tick; put overwrites, so each entity holds only its newest
     * release.
     */
    private static final Map<Integer, Long> RECENT = new HashMap<>();
    private static final ResourceLocation WHITE = new ResourceLocation("minecraft", "textures/block/white_concrete.png");

    private static void observe(Entity entity) {
        if (!(entity instanceof LivingEntity living) || FenrirController.form(living) != 2)
            return;

        long release = living.getPersistentData().m_128454_("FenrirHowlRelease182");
        long age = living.m_9236_().m_46467_() - release;
        // Only releases 0 to 12 ticks old are stored, and a stored release of 0 is ignored.
        if (release > 0 && age >= 0 && age <= 12)
            RECENT.put(living.m_19879_(), release);
    }

    /**
     * receiveCanceled keeps the observation even when another handler cancels the render.
     */
    @SubscribeEvent(receiveCanceled = true)
    public static void actor(RenderLivingEvent.Pre<?, ?> event) {
        observe(event.getEntity());
    }

    @SubscribeEvent(receiveCanceled = true)
    public static void geo(GeoRenderEvent.Entity.Pre event) {
        observe(event.getEntity());
    }

    /**
     * The local player is also checked once per tick at END, whether or not a render event fires
     * for it. With no player, the instanceof test fails and nothing happens.
     */
    @SubscribeEvent
    public static void local(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END)
            observe(Minecraft.m_91087_().f_91074_);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 point, int red, int green, int blue, int alpha) {
        // Every vertex uses the same texture point, overlay, fixed light and upward normal, so
        // only position and colour vary.
        consumer.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_6122_(red, green, blue, alpha).m_7421_(.5f, .5f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                .m_5601_(0, 1, 0).m_5752_();
    }

    private static void ribbon(VertexConsumer consumer, Matrix4f matrix, Vec3 from, Vec3 to, Vec3 camera,
                               double half, int red, int green, int blue, int alpha) {
        // The side offset is perpendicular to both the segment and the line to the camera, so the
        // quad faces the viewer. It extends half on each side, giving a total width of 2 × half.
        Vec3 axis = to.m_82546_(from), toCamera = camera.m_82546_(from);
        Vec3 side = axis.m_82537_(toCamera).m_82541_().m_82490_(half);
        vertex(consumer, matrix, from.m_82546_(side), red, green, blue, alpha);
        vertex(consumer, matrix, from.m_82549_(side), red, green, blue, alpha);
        vertex(consumer, matrix, to.m_82549_(side), red, green, blue, alpha);
        vertex(consumer, matrix, to.m_82546_(side), red, green, blue, alpha);
    }

    @SubscribeEvent
    public static void world(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES)
            return;

        Minecraft minecraft = Minecraft.m_91087_();
        // With no level loaded, the stored releases are discarded.
        if (minecraft.f_91073_ == null) {
            RECENT.clear();
            return;
        }

        long now = minecraft.f_91073_.m_46467_();
        float partial = event.getPartialTick();
        Vec3 camera = event.getCamera().m_90583_();
        int budget = 0;
        // One consumer is shared by every bolt of every entity in this frame.
        VertexConsumer consumer = minecraft.m_91269_().m_110104_()
                .m_6299_(RenderType.m_110473_(WHITE));
        PoseStack pose = event.getPoseStack();

        for (var iterator = RECENT.entrySet().iterator(); iterator.hasNext();) {
            var entry = iterator.next();
            // Age is in fractional ticks, so the bolts animate smoothly between ticks.
            double age = (double) (now - entry.getValue()) + partial;
            if (age > 12 || age < 0) {
                iterator.remove();
                continue;
            }
            // Entities that are gone or farther than 96 blocks are skipped but kept until their
            // age expires. The budget only counts entities that pass those checks, which caps
            // drawing at six per frame.
            if (!(minecraft.f_91073_.m_6815_(entry.getKey()) instanceof LivingEntity boss)
                    || boss.m_20182_().m_82557_(camera) > 96 * 96 || budget++ >= 6)
                continue;

            // Bolts start at 55% of the entity's height, but never lower than 2 blocks above its
            // feet.
            Vec3 center = boss.m_20182_().m_82520_(0, Math.max(2, boss.m_20206_() * .55), 0);
            // Reach grows from 4 to 15 blocks over the first 3 ticks; at age 1.5 it is 9.5.
            double radius = 4 + 11 * Math.min(1, age / 3);
            // Full strength until age 8, then a linear fade to 0 at age 12; at age 10 the fade is
            // .5.
            double fade = Math.min(1, (12 - age) / 4);
            // Seeded from the entity's UUID, so the same jitter repeats every frame and the bolts
            // keep their shape while only radius and fade change.
            Random random = new Random(boss.m_20148_().getLeastSignificantBits());
            pose.m_85836_();
            // After translating by minus the camera position, world coordinates can be passed
            // straight to the vertices.
            pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
            Matrix4f matrix = pose.m_85850_().m_252922_();
            for (int bolt = 0; bolt < 12; bolt++) {
                // Twelve bolts spaced π/6 apart, each nudged by up to .16 radians.
                double yaw = bolt * Math.PI / 6 + random.nextDouble() * .16;
                Vec3 previous = center;
                for (int segment = 1; segment <= 5; segment++) {
                    // Each of the five segments moves a fifth of the radius outward, with random
                    // sideways and vertical jitter plus a sine wobble.
                    double t = radius * segment / 5;
                    Vec3 point = center.m_82520_(Math.cos(yaw) * t + (random.nextDouble() - .5) * 1.3,
                            (random.nextDouble() - .5) * 2.8 + Math.sin(segment * 2 + bolt) * .6,
                            Math.sin(yaw) * t + (random.nextDouble() - .5) * 1.3);
                    // Two ribbons on the same segment: a wider bright one and a narrower
                    // near-black one.
                    ribbon(consumer, matrix, previous, point, camera, .12, 220, 8, 21, (int) (230 * fade));
                    ribbon(consumer, matrix, previous, point, camera, .065, 8, 0, 5, (int) (255 * fade));
                    // The third joint sprouts one branch 3 blocks out at yaw + .8 and 1.4 blocks
                    // up, drawn with the same pair of ribbons.
                    if (segment == 3) {
                        Vec3 branch = point.m_82520_(Math.cos(yaw + .8) * 3, 1.4,
                                Math.sin(yaw + .8) * 3);
                        ribbon(consumer, matrix, point, branch, camera, .085, 210, 0, 17, (int) (220 * fade));
                        ribbon(consumer, matrix, point, branch, camera, .042, 3, 0, 3, (int) (255 * fade));
                    }
                    previous = point;
                }
            }
            pose.m_85849_();
        }
    }
    private HowlLightning() {
    }
}
