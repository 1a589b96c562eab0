/*
 * Draws a charged cymbal strike as lit, tinted boxes between the owner and an aim point. The
 * render overloads find a horizontal facing, a base in front of the owner and a head point toward
 * the aim, then move and turn the pose stack there relative to the eye. CymbalPose.emitCharged
 * calls back into a Sink: boxes go straight to cube, and wrists are handed to CymbalArmPose, whose
 * parts each get their own pushed pose. Render types are shared through a static per-skin cache.
 */
package com.obtevan.demoniclegends.expansion.client;

import com.obtevan.demoniclegends.expansion.CymbalArmPose;
import com.obtevan.demoniclegends.expansion.CymbalPose;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class CymbalRenderer {

    private static final ResourceLocation LUFFY = new ResourceLocation("minepiece", "textures/entities/luffy2.png");
    /**
     * Each row is one face as four corner indices in the range 0 to 7; cube decodes them into box
     * corners.
     */
    private static final int[][] FACES = {{0, 2, 3, 1}, {4, 5, 7, 6}, {0, 4, 6, 2}, {1, 3, 7, 5}, {2, 6, 7, 3}, {0, 1, 5, 4}};
    /**
     * Brightness per face, in FACES order, multiplied into the vertex colour of ordinary boxes.
     */
    private static final float[] SHADE = {0.83F, 0.95F, 0.86F, 0.96F, 1.0F, 0.76F};
    private static final float[] ARM_SHADE = {0.94F, 0.96F, 0.94F, 0.96F, 0.96F, 0.94F};
    /**
     * RGB multipliers picked by the tint index, which cube clamps to 0..3.
     */
    private static final float[][] TINT = {{1.0F, 1.0F, 1.0F}, {0.99F, 0.97F, 0.95F}, {1.0F, 0.98F, 0.96F}, {0.68F, 0.56F, 0.48F}};

    /** The owner's skin if it is a client player, otherwise the default texture. */
    public static ResourceLocation skin(Entity owner) {
        return owner instanceof AbstractClientPlayer player ? player.m_108560_() : LUFFY;
    }

    /** One render type per skin, never more than {@code CACHE_LIMIT}; the oldest entry is evicted first. */
    private static final Map<ResourceLocation, RenderType> TYPES = new LinkedHashMap<>();
    private static final int CACHE_LIMIT = 16;

    private static RenderType type(Entity owner) {
        ResourceLocation skin = skin(owner);
        // Eviction runs only for a new skin on a full cache: with 16 entries, a 17th skin first
        // drops the earliest-inserted one, so the size stays at 16.
        if (!TYPES.containsKey(skin) && TYPES.size() >= CACHE_LIMIT) {
            TYPES.remove(TYPES.keySet().iterator().next());
        }
        return TYPES.computeIfAbsent(skin, RenderType::m_110458_);
    }

    /** Drops all cached render types. */
    static void clear() {
        TYPES.clear();
    }

    /** @param target the entity whose size shapes the charge (null falls back to 0.6 by 1.8);
     *  @param aim    the point the strike is aimed at;
     *  @param eye    the origin the pose is rendered relative to. */
    public static RenderType render(Entity owner, Entity target, Vec3 aim, Vec3 eye, float partial, float reach,
                                    PoseStack pose, MultiBufferSource buffers) {
        // No retraction; extension is the reach minus 10.
        return render(owner, target, aim, eye, partial, reach, 0.0F, reach - 10.0F, pose, buffers);
    }

    /**
     * Pushes exactly one pose and pops it before returning, so the caller's stack is left
     * balanced.
     */
    public static RenderType render(Entity owner, Entity target, Vec3 aim, Vec3 eye, float partial, float reach, float retract,
                                    float extension, PoseStack pose, MultiBufferSource buffers) {
        RenderType type = type(owner);
        VertexConsumer out = buffers.m_6299_(type);
        // Light is sampled once at the owner and reused for every vertex.
        final int light = Minecraft.m_91087_().m_91290_().m_114394_(owner, partial);

        // Zeroing y keeps the facing horizontal, so an aim straight above the owner leaves a
        // near-zero vector and falls back to +z.
        Vec3 dir = aim.m_82546_(ExpansionClient.pos(owner, partial)).m_82542_(1.0, 0.0, 1.0);
        Vec3 d = dir.m_82556_() < 0.001 ? new Vec3(0.0, 0.0, 1.0) : dir.m_82541_();
        // d turned a quarter turn about y: d = (0, 0, 1) gives right = (1, 0, 0).
        final Vec3 right = new Vec3(d.f_82481_, 0.0, -d.f_82479_);
        Vec3 base = ExpansionClient.pos(owner, partial).m_82520_(0.0, owner.m_20206_() * 0.7, 0.0)
                .m_82549_(d.m_82490_(0.3));
        // The head sits on the line from base to aim, scaled by the factor CymbalPose.reach
        // returns.
        Vec3 head = base.m_82549_(aim.m_82546_(base).m_82490_(CymbalPose.reach(reach, extension)));
        float yaw = CymbalPose.angle(d.f_82479_, d.f_82481_);

        // Translating by head minus eye makes vertices eye-relative, and the yaw turn puts box
        // coordinates in the strike's own frame.
        Vec3 local = head.m_82546_(eye);
        pose.m_85836_();
        pose.m_85837_(local.f_82479_, local.f_82480_, local.f_82481_);
        pose.m_252781_(new Quaternionf().rotationY(yaw));
        // Captured once, so every box from emitCharged shares this matrix, while arm parts build
        // their own.
        Matrix4f matrix4f = pose.m_85850_().m_252922_();

        CymbalPose.emitCharged(reach, retract, extension, target == null ? 0.6F : target.m_20205_(),
                target == null ? 1.8F : target.m_20206_(), new CymbalPose.Sink() {
            @Override
            public void box(String name, int id, int tint, float cx, float cy, float cz, float sx, float sy, float sz) {
                cube(out, matrix4f, cx, cy, cz, sx, sy, sz, tint, light);
            }

            @Override
            public void wrist(int id, float side, float down, float forward, float lift) {
                // The shoulder offset from the head is projected onto right, up and forward, the
                // axes of the rotated frame.
                Vec3 s = ExpansionSockets.shoulder(owner, id, right, partial).m_82546_(head);
                CymbalArmPose.Point shoulder = new CymbalArmPose.Point(
                        (float) (s.f_82479_ * right.f_82479_ + s.f_82481_ * right.f_82481_),
                        (float) s.f_82480_,
                        (float) (s.f_82479_ * d.f_82479_ + s.f_82481_ * d.f_82481_));
                // Arm thickness scales with the owner's width, clamped to 0.2..1.2.
                float arm = Math.max(0.2F, Math.min(1.2F, owner.m_20205_() * 0.4F));
                // Each part is pushed and popped on its own, so its translation and rotation don't
                // carry over to the next part.
                CymbalArmPose.emit(id, shoulder, new CymbalArmPose.Point(side, down, forward), arm, lift, part -> {
                    pose.m_85836_();
                    pose.m_85837_(part.x(), part.y(), part.z());
                    pose.m_252781_(new Quaternionf(part.qx(), part.qy(), part.qz(), part.qw()));
                    // Arm parts are centred on their own origin, use tint 0 and the flatter
                    // ARM_SHADE.
                    cube(out, pose.m_85850_().m_252922_(), 0, 0, 0, part.w(), part.h(), part.d(), 0, light, true);
                    pose.m_85849_();
                });
            }
        });

        pose.m_85849_();
        return type;
    }

    private record Arm(int side, Vec3 start, Vec3 end, float width) {}

    private static void cube(VertexConsumer b, Matrix4f m4, float cx, float cy, float cz, float sx, float sy, float sz, int tint, int light) {
        cube(b, m4, cx, cy, cz, sx, sy, sz, tint, light, false);
    }

    /**
     * Emits 24 vertices, four per face, all mapped to the same 4 by 4 texel patch of a 64-wide
     * texture. Colour is tint times shade: tint 3 on face 5 gives red 255 × 0.68 × 0.76 ≈ 131.78,
     * cast to 131.
     */
    private static void cube(VertexConsumer b, Matrix4f m4, float cx, float cy, float cz, float sx, float sy, float sz, int tint, int light, boolean arm) {
        float[] tone = TINT[Math.max(0, Math.min(3, tint))];
        for (int face = 0; face < 6; ++face) {
            // Corner bits pick the sign per axis: bit 0 for x, bit 1 for y, bit 2 for z.
            for (int corner = 0; corner < 4; ++corner) {
                int v = FACES[face][corner];
                // Corners 0 and 1 take u = 48/64 and the others 44/64; corners 0 and 3 take v =
                // 32/64 and the others 28/64.
                float u = ((corner < 2) ? 48 : 44) / 64.0F;
                float vv = ((corner == 0 || corner == 3) ? 32 : 28) / 64.0F;
                float shade = (arm ? ARM_SHADE : SHADE)[face];
                // Each coordinate is the centre plus or minus half the size, so sx = 2 spans cx −
                // 1 to cx + 1.
                b.m_252986_(m4, cx + (((v & 1) == 0) ? -sx : sx) * 0.5F, cy + (((v & 2) == 0) ? -sy : sy) * 0.5F, cz + (((v & 4) == 0) ? -sz : sz) * 0.5F)
                        .m_6122_((int)(255.0F * tone[0] * shade), (int)(255.0F * tone[1] * shade), (int)(255.0F * tone[2] * shade), 255)
                        .m_7421_(u, vv).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
            }
        }
    }

    /**
     * Only static members exist, so instances are blocked.
     */
    private CymbalRenderer() {}
}
