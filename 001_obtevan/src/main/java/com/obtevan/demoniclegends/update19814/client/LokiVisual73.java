/*
 * Draws extra visuals for legends with the Loki profile: the items in each hand, placed at the
 * rig's palm sockets, and a two-layer orb at the hammer head while a charge is shown. render
 * pushes one pose for the whole call, scales it and turns it by the interpolated body yaw. Each
 * hand then gets a nested pose built from its sampled rig matrix, palm socket, fitted scale and
 * fixed rotations before the item renderer draws it. fit measures each model's transformed
 * bounding box once per hand and caches it, and sphere emits the orb's quad mesh.
 */
package com.obtevan.demoniclegends.update19814.client;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LokiHandConstraint;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.RigPose;
import com.obtevan.demoniclegends.client.EnergyOrbRenderer;
import com.obtevan.demoniclegends.integration.ElbafChains;
import com.obtevan.demoniclegends.update19814.Thor73;
import com.obtevan.demoniclegends.upgrade.UpgradeVisuals;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Vector3f;

/** Client-only rendering of Loki's held items at the rig's palms and of the charge orb on the hammer head. */
public final class LokiVisual73 {
    /**
     * Returns true for every profile except Loki, the inverse of the profile test that makes
     * render draw.
     */
    public static boolean genericItem(LegendEntity legend) {
        return legend.profile() != Profile.LOKI;
    }

    public static void render(LegendEntity legend, float time, float partial, PoseStack stack,
                              MultiBufferSource buffers, int light) {
        // Nothing is drawn for other profiles, or when the legend is a dragon, is chained, or the
        // flag from m_20145_ is set.
        if (legend.profile() != Profile.LOKI || legend.dragon()
                || legend.m_20145_() || ElbafChains.chained(legend)) return;
        ItemStack weapon = legend.m_21205_();
        var details = RigPose.sample(legend, partial, false);
        // Each push is paired with a pop in finally, so the caller's pose stack stays balanced
        // even if item rendering throws.
        stack.m_85836_();
        try {
            UpgradeVisuals.scaleLegend(legend, stack);
            // Blends the two yaw fields by the partial tick; rotating by 180 minus that yaw turns
            // the pose to face the body.
            float yaw = Mth.m_14189_(partial, legend.f_20884_, legend.f_20883_);
            stack.m_252781_(Axis.f_252436_.m_252977_(180F - yaw));
            for (int hand = 0; hand < 2; hand++) {
                ItemStack held = hand == 0 ? legend.m_21205_() : legend.m_21206_();
                // Empty stacks are skipped, and so is the hammer when it is in the main hand; the
                // hammer in the off hand is still drawn.
                if (held.m_41619_() || (hand == 0 && held.m_150930_(DemonicLegends.HAMMER.get())))
                    continue;
                boolean left = hand == 1;
                stack.m_85836_();
                try {
                    // The left hand uses rig matrix 7 and the right hand matrix 15. Both the
                    // position and normal matrices are multiplied so that lighting normals follow
                    // the bone.
                    stack.m_85850_().m_252922_().mul(details[left ? 7 : 15]);
                    stack.m_85850_().m_252943_().mul(new Matrix3f(details[left ? 7 : 15]));
                    var palm = LokiHandConstraint.socket(left ? "left_palm" : "right_palm");
                    stack.m_85837_(palm.x, palm.y, palm.z);
                    var context = left
                            ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                            : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
                    float fit = fit(legend, held, context);
                    stack.m_85841_(fit, fit, fit);
                    stack.m_252781_(Axis.f_252529_.m_252977_(-90F));
                    stack.m_252781_(Axis.f_252436_.m_252977_(180F));
                    // The small sideways offset is mirrored per side; the upward and backward
                    // offsets are the same for both hands.
                    stack.m_85837_(left ? -0.0625D : 0.0625D, 0.125D, -0.625D);
                    Minecraft.m_91087_().m_91291_().m_269491_(legend, held, context, left,
                            stack, buffers, legend.m_9236_(), light, OverlayTexture.f_118083_,
                            legend.m_19879_());
                } finally { stack.m_85849_(); }
            }
            // The orb shows only during action 94 with the hammer held and no ThorRelease19814
            // value. It also needs either a ThorStart19814 key or an action time under 3. No extra
            // push is made here, so the head matrix stacks onto the outer pose, which the outer
            // finally pops.
            if (legend.action() == 94 && Thor73.held(legend)
                    && legend.getPersistentData().m_128454_("ThorRelease19814") == 0 && (
                    legend.getPersistentData().m_128441_("ThorStart19814")
                    || legend.actionTime(partial) < 3.0F)) {
                stack.m_85850_().m_252922_().mul(details[16]);
                var head = LokiHandConstraint.socket("hammer_head");
                stack.m_85837_(head.x, head.y, head.z);
                // The radius comes from the current charge and the profile height, so taller
                // profiles can get a differently sized orb.
                float radius = (float) Thor73.radius(Thor73.charge(legend, partial),
                        legend.profile().height);
                var vertices = buffers.m_6299_(RenderType.m_110473_(EnergyOrbRenderer.TEX));
                // The outer shell uses alpha 205 and a deeper tint; the inner shell is two thirds
                // of the radius, fully opaque and lighter. Both go into the same buffer.
                sphere(stack, vertices, radius, 92, 198, 255, 205);
                sphere(stack, vertices, radius * 0.66F, 193, 239, 255, 255);
            }
        } finally { stack.m_85849_(); }
    }

    /**
     * Caches per model the largest measured extent, as two entries: index 0 for the right hand and
     * index 1 for the left. A value of -1 means not yet measured. Weak keys let entries go once a
     * model is no longer referenced.
     */
    private static final Map<BakedModel, float[]> EXTENTS = new WeakHashMap<>();

    /** Scales the item model so its largest extent in the display context is half the profile height. */
    private static float fit(LegendEntity legend, ItemStack stack, ItemDisplayContext context) {
        var model = Minecraft.m_91087_().m_91291_().m_174264_(stack, legend.m_9236_(),
                legend, legend.m_19879_());
        float[] largest = EXTENTS.computeIfAbsent(model, ignored -> new float[]{-1F, -1F});
        int hand = context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND ? 1 : 0;
        if (largest[hand] < 0F) {
            float minX = Float.POSITIVE_INFINITY, minY = minX, minZ = minX;
            float maxX = Float.NEGATIVE_INFINITY, maxY = maxX, maxZ = maxX;
            PoseStack transform = new PoseStack();
            // Applies the model's own display transform for this context to a fresh stack; the
            // boolean flips it for the left hand.
            model.m_7442_().m_269404_(context).m_111763_(hand == 1, transform);
            var matrix = transform.m_85850_().m_252922_();
            // Face -1 asks for the quads with no direction; values 0 to 5 then cover each
            // Direction.
            for (int face = -1; face < 6; face++) {
                for (var quad : model.m_213637_(null, face < 0 ? null : Direction.values()[face],
                        RandomSource.m_216335_(42L))) {
                    int[] data = quad.m_111303_();
                    // Each quad holds 4 vertices, so stride is the number of ints per vertex. The
                    // first three ints are position floats stored as bits.
                    int stride = data.length / 4;
                    for (int vertex = 0; vertex < 4; vertex++) {
                        // Subtracting 0.5 centres the model's unit cube on the origin before the
                        // display transform is applied.
                        var point = matrix.transformPosition(new Vector3f(
                                Float.intBitsToFloat(data[vertex * stride]) - 0.5F,
                                Float.intBitsToFloat(data[vertex * stride + 1]) - 0.5F,
                                Float.intBitsToFloat(data[vertex * stride + 2]) - 0.5F));
                        minX = Math.min(minX, point.x); minY = Math.min(minY, point.y);
                        minZ = Math.min(minZ, point.z); maxX = Math.max(maxX, point.x);
                        maxY = Math.max(maxY, point.y); maxZ = Math.max(maxZ, point.z);
                    }
                }
            }
            largest[hand] = Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ));
            // With no quads, the bounds stay infinite and the span is not finite. In that case, or
            // for spans under 0.01, a default of 0.9 is used.
            if (!Float.isFinite(largest[hand]) || largest[hand] < 0.01F) largest[hand] = 0.9F;
        }
        // The scale makes the largest extent half the profile height, clamped to 0.05–128. For
        // example, height 2.0 with extent 0.5 gives 2.0, and the default 0.9 gives about 1.11.
        return Math.max(0.05F, Math.min(128F,
                legend.profile().height * 0.5F / largest[hand]));
    }

    private static void sphere(PoseStack stack, VertexConsumer vertices, float radius,
                               int red, int green, int blue, int alpha) {
        var matrix = stack.m_85850_().m_252922_();
        // The sphere has 12 latitude rows from the south to the north pole and 20 longitude
        // columns. Corners 0 to 3 walk (row, col), (row+1, col), (row+1, col+1), (row, col+1). For
        // example, row 0 corner 1 lies at -π/2 + π/12, which is -75°.
        for (int row = 0; row < 12; row++) {
            for (int column = 0; column < 20; column++) {
                for (int corner = 0; corner < 4; corner++) {
                    double latitude = -Math.PI / 2D + Math.PI * (row + (corner == 1 || corner == 2 ? 1 : 0)) / 12D;
                    double longitude = Math.PI * 2D * (column + (corner >= 2 ? 1 : 0)) / 20D;
                    float x = (float) (Math.cos(latitude) * Math.cos(longitude));
                    float y = (float) Math.sin(latitude);
                    float z = (float) (Math.cos(latitude) * Math.sin(longitude));
                    // The unit direction also serves as the normal. The UV stays at the texture
                    // centre and a fixed packed light value is used, so the orb's brightness does
                    // not depend on the world light passed to render.
                    vertices.m_252986_(matrix, x * radius, y * radius, z * radius)
                            .m_6122_(red, green, blue, alpha).m_7421_(0.5F, 0.5F)
                            .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                            .m_5601_(x, y, z).m_5752_();
                }
            }
        }
    }
}
