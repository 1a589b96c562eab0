/*
 * Keeps a client-side table of timed effect scenes keyed by entity id and draws them each frame
 * after entities are rendered. accept stores or ends a scene from a received tag. The render
 * handler reads each tag's Move, Start and position fields. It drops scenes after 160 ticks or
 * once their entity is gone or dead, and draws at most six scenes within 128 blocks of the camera.
 * Scenes are pruned when the client level object changes and cleared on logout, so an entity id
 * left over from another level is not drawn.
 */
package com.obtevan.demoniclegends.elders.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class MarsFruitVisuals {
    /**
     * Insertion order lets accept evict the oldest-added entity first; re-sending an existing id
     * replaces its tag but keeps its original place in that order.
     */
    private static final Map<Integer, CompoundTag> SCENES = new LinkedHashMap<>();
    /**
     * Last client level seen by the render handler, compared by identity to detect a level change.
     */
    private static Object world;

    // A negative move ends the entity's scene; past 24 scenes the oldest one is dropped.
    public static void accept(CompoundTag d) {
        int id = d.m_128451_("Entity");
        if (d.m_128451_("Move") < 0) SCENES.remove(id);
        else {
            // The check runs before put, so the map settles at 25 entries: at 25 the oldest is
            // removed and the new one added. Resending an id already present also triggers this
            // eviction at that size.
            if (SCENES.size() > 24) SCENES.remove(SCENES.keySet().iterator().next());
            SCENES.put(id, d);
        }
    }

    /**
     * Reads a vector from three doubles named by the prefix plus X, Y and Z, e.g. "Center" reads
     * CenterX, CenterY and CenterZ.
     */
    private static Vec3 v(CompoundTag d, String p) {
        return new Vec3(d.m_128459_(p + "X"), d.m_128459_(p + "Y"), d.m_128459_(p + "Z"));
    }

    private static void ring(VertexConsumer c, Matrix4f m, Vec3 center, double r, double w, int red, int g, int b,
                             float age, float spin) {
        // Draws a flat annulus in the horizontal plane at center's height as 32 quads between
        // radius r and r+w. Each step is PI/16, so 32 steps close the circle, and spin shifts the
        // start by whole segments, e.g. spin 8 rotates it a quarter turn. age only becomes the
        // quad's last integer, which callers pass as fixed values from 160 to 220.
        for (int i = 0; i < 32; i++) {
            double a = (i + spin) * Math.PI / 16D, b0 = (i + 1 + spin) * Math.PI / 16D;
            Vec3 i0 = center.m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r);
            Vec3 i1 = center.m_82520_(Math.cos(b0) * r, 0, Math.sin(b0) * r);
            Vec3 o0 = center.m_82520_(Math.cos(a) * (r + w), 0, Math.sin(a) * (r + w));
            Vec3 o1 = center.m_82520_(Math.cos(b0) * (r + w), 0, Math.sin(b0) * (r + w));
            EffectGeometry.quad(c, m, i0, i1, o1, o0, red, g, b, (int) age);
        }
    }

    private static void box(VertexConsumer c, Matrix4f m, double x0, double y0, double z0, double sx, double sy,
                            double sz, int r, int g, int b) {
        // Eight corners of an axis-aligned box from (x0,y0,z0) with extents sx, sy and sz; each
        // face below lists four corner indices, and every face gets the same final value 235.
        Vec3[] p = {new Vec3(x0, y0, z0), new Vec3(x0 + sx, y0, z0), new Vec3(x0 + sx, y0 + sy, z0),
                new Vec3(x0, y0 + sy, z0), new Vec3(x0, y0, z0 + sz), new Vec3(x0 + sx, y0, z0 + sz),
                new Vec3(x0 + sx, y0 + sy, z0 + sz), new Vec3(x0, y0 + sy, z0 + sz)};
        for (int[] f : new int[][]{{0, 3, 2, 1}, {4, 5, 6, 7}, {0, 1, 5, 4}, {3, 7, 6, 2}, {0, 4, 7, 3}, {1, 2, 6, 5}})
            EffectGeometry.quad(c, m, p[f[0]], p[f[1]], p[f[2]], p[f[3]], r, g, b, 235);
    }

    private static void feather(VertexConsumer c, PoseStack ms, Vec3 at, Vec3 dir, float age, float scale) {
        // The push here and the pop at the end confine the rotation and scale to this feather's
        // three boxes.
        ms.m_85836_();
        ms.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
        // Yaw from atan2(x,z) turns local +Z toward dir's horizontal direction, then pitch from
        // asin(y) tilts it. y is clamped to [-1,1] because asin returns NaN outside that range.
        // For dir (0,-1,0), yaw is 0 and pitch is 90 degrees.
        ms.m_252781_(Axis.f_252436_.m_252977_((float) Math.toDegrees(Math.atan2(dir.f_82479_, dir.f_82481_))));
        ms.m_252781_(Axis.f_252529_.m_252977_((float) -Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, dir.f_82480_))))));
        // age is used directly as a roll angle in degrees about the long axis, so callers set spin
        // speed by scaling it.
        ms.m_252781_(Axis.f_252403_.m_252977_(age));
        ms.m_85841_(scale, scale, scale);
        Matrix4f m = ms.m_85850_().m_252922_();
        // A long thin shaft from z -1.6 to 1.6, a wide flat vane over most of it, and a short
        // piece at the +Z end from 0.95 to 1.65.
        box(c, m, -.12, -.12, -1.6, .24, .24, 3.2, 255, 194, 78);
        box(c, m, -.48, -.08, -1.25, .96, .16, 2.2, 18, 9, 28);
        box(c, m, -.28, -.1, .95, .56, .2, .7, 181, 27, 84);
        ms.m_85849_();
    }

    @SubscribeEvent
    public static void world(RenderLevelStageEvent event) {
        // Only this stage draws; every other stage of the same event returns at once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // A new level object means stored ids may refer to other entities, so scenes whose id no
        // longer resolves are dropped here.
        if (world != mc.f_91073_) {
            world = mc.f_91073_;
            SCENES.entrySet().removeIf(e -> mc.f_91073_.m_6815_(e.getKey()) == null);
        }
        // Scene positions are world coordinates; translating by the negated camera position below
        // makes them camera-relative.
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack ms = event.getPoseStack();
        VertexConsumer c = EffectGeometry.glow(mc.m_91269_().m_110104_());
        long now = mc.f_91073_.m_46467_();
        int near = 0;
        // Iterates a copy because scenes are removed from SCENES inside the loop.
        for (var en : new ArrayList<>(SCENES.entrySet())) {
            CompoundTag d = en.getValue();
            Entity e = mc.f_91073_.m_6815_(en.getKey());
            // Ticks since the scene's Start game time plus the frame's partial tick; e.g. Start
            // 1000, now 1012 and partial 0.5 give 12.5.
            float age = now - d.m_128454_("Start") + event.getPartialTick();
            int move = d.m_128451_("Move");
            // 16384 is 128 squared. Short-circuit evaluation increments near only for scenes in
            // range, so the seventh nearby scene onward is skipped this frame but kept.
            if (e == null || !e.m_6084_() || age > 160) SCENES.remove(en.getKey());
            else if (!(e.m_20182_().m_82557_(cam) > 16384) && ++near <= 6) {
                ms.m_85836_();
                ms.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
                Matrix4f m = ms.m_85850_().m_252922_();
                Vec3 center = v(d, "Center"), origin = v(d, "Origin"), end = v(d, "End");
                // Move 0 first shows an expanding ring: radius 0.5 at age 0, nearly 1.78 just
                // before 16. It then draws a three-layer beam from origin to end with rings at
                // 0.2, 0.4, 0.6 and 0.8 of its length.
                if (move == 0) {
                    if (age < 16) ring(c, m, origin, .5 + age * .08, .2, 255, 146, 91, 220, age);
                    else {
                        EffectGeometry.line(c, m, origin, end, 1, 77, 8, 61, 150);
                        EffectGeometry.line(c, m, origin, end, .38, 255, 113, 84, 245);
                        EffectGeometry.line(c, m, origin, end, .12, 255, 244, 202, 255);
                        for (int i = 0; i < 4; i++)
                            ring(c, m, origin.m_165921_(end, (i + 1) / 5D), 1.5, .14, 228, 120, 65, 160, age + i);
                    }
                } else if (move == 1) {
                    // Three parallel lines are offset on x by -1, -0.3 and 0.4. The ring at end
                    // stays at radius 0.3 until age about 24.9, then grows 0.35 per tick, reaching
                    // 5.6 at age 40.
                    for (int i = 0; i < 3; i++)
                        EffectGeometry.line(c, m, origin.m_82520_(i * .7 - 1, 0, 0), end.m_82520_(i * .7 - 1, 0, 0), .13,
                                255, 198, 116, 180);
                    ring(c, m, end, Math.max(.3, (age - 24) * .35), .25, 136, 29, 84, 190, age);
                } else if (move == 2) {
                    // Type 10 selects compound entries. At most nine feathers are drawn, any
                    // marked Hit is skipped, and each is rolled 40 degrees further than the one
                    // before.
                    ListTag list = d.m_128437_("Feathers", 10);
                    for (int i = 0; i < Math.min(9, list.size()); i++) {
                        CompoundTag f = list.m_128728_(i);
                        if (!f.m_128471_("Hit"))
                            feather(c, ms, v(f, "At"), v(f, "Dir"), age * 12 + i * 40, 1);
                    }
                } else if (move == 3) {
                    // Six rings stacked 2.1 apart, radii 2 to 6.75, alternate ones spinning the
                    // other way. Twelve feathers circle at radius 7, advancing 0.1 radians per
                    // tick at heights 1, 3, 5, 7 repeating, each pointed along the circle's
                    // tangent.
                    for (int i = 0; i < 6; i++)
                        ring(c, m, center.m_82520_(0, i * 2.1, 0), 2 + i * .95, .42, 24 + i * 9, 9, 42, 190,
                                age * (i % 2 == 0 ? 1 : -1));
                    for (int i = 0; i < 12; i++) {
                        double a = i * Math.PI / 6 + age * .1;
                        feather(c, ms, center.m_82520_(Math.cos(a) * 7, i % 4 * 2 + 1, Math.sin(a) * 7),
                                new Vec3(-Math.sin(a), 0, Math.cos(a)), age * 3, .6f);
                    }
                } else if (move == 4) {
                    // r grows the three high rings from nothing to full size over the first 40
                    // ticks, e.g. half size at age 20.
                    float r = Math.max(0, Math.min(1, age / 40));
                    for (int i = 0; i < 3; i++)
                        ring(c, m, center.m_82520_(0, 12 + i * 3, 0), r * (11 + i * 3), .25, i == 1 ? 220 : 92,
                                i == 1 ? 141 : 13, i == 1 ? 48 : 71, 210, age * (i % 2 == 0 ? 1 : -1));
                    // From age 40, five columns 72 degrees apart at radius 9 repeat a 16-tick
                    // cycle. The line thickens, and the feather drops from height 12 by 0.8 per
                    // tick, reaching 0 at fall 15.
                    if (age >= 40)
                        for (int i = 0; i < 5; i++) {
                            double a = i * Math.PI * .4;
                            Vec3 p = center.m_82520_(Math.cos(a) * 9, 0, Math.sin(a) * 9);
                            float fall = age % 16;
                            EffectGeometry.line(c, m, p.m_82520_(0, 24, 0), p, .12 + fall * .012, 255, 144, 83, 180);
                            feather(c, ms, p.m_82520_(0, 12 - fall * .8, 0), new Vec3(0, -1, 0), i * 72, 2.1f);
                        }
                    // From age 116 a ring expands from radius 3 by 1.1 per tick, about 51 when the
                    // scene expires at 160.
                    if (age >= 116)
                        ring(c, m, center, 3 + (age - 116) * 1.1, .6, 191, 41, 86, 220, 0);
                }
                // Matches this scene's push so the camera translation does not carry into the next
                // scene.
                ms.m_85849_();
            }
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Resetting world too makes the first frame in the next level run the pruning branch.
        SCENES.clear();
        world = null;
    }

    private MarsFruitVisuals() {
    }
}
