/*
 * Draws the Cerberus scramble head entity from two raw float meshes read from mod resources. One
 * mesh uses the entity texture and the other the iron block texture. Each mesh is read once into a
 * static array that every renderer instance reuses. load checks the stream, and draw passes each
 * 8-float vertex to a vertex consumer under the current pose, which both meshes share.
 */
package com.obtevan.demoniclegends.cerberus.client;

import com.obtevan.demoniclegends.cerberus.ScrambleHead;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class ScrambleHeadRenderer extends EntityRenderer<ScrambleHead> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("demoniclegends", "textures/entity/cerberus.png");
    private static final ResourceLocation BLADE =
            new ResourceLocation("minecraft", "textures/block/iron_block.png");
    /**
     * These are lazily filled caches, where null means not yet loaded; being static, they are
     * shared by all instances.
     */
    private static float[] mesh;
    private static float[] blade;

    public ScrambleHeadRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Reads the file on the first call only and returns the cached array afterwards.
     */
    public static float[] mesh() {
        if (mesh != null) return mesh;
        mesh = load("cerberus_scramble_head.mesh");
        return mesh;
    }

    private static float[] load(String name) {
        // A missing resource makes requireNonNull throw NullPointerException, which the
        // IOException catch below does not wrap.
        try (InputStream stream = ScrambleHeadRenderer.class.getResourceAsStream(
                "/assets/demoniclegends/models/entity/" + name);
             DataInputStream data = new DataInputStream(new BufferedInputStream(Objects.requireNonNull(stream)))) {
            // The file holds an int float count followed by that many floats, both big-endian as
            // DataInputStream reads them.
            int count = data.readInt();
            // The count must be a positive multiple of 32, meaning whole groups of four 8-float
            // vertices, up to one million. For example, 64 passes as 8 vertices and 40 fails.
            if (count < 32 || count > 1_000_000 || count % 32 != 0) throw new IOException("Invalid Scramble mesh");
            float[] values = new float[count];
            for (int index = 0; index < count; index++) {
                values[index] = data.readFloat();
                if (!Float.isFinite(values[index])) throw new IOException("Non-finite Scramble vertex");
            }
            return values;
        } catch (IOException error) {
            throw new IllegalStateException("Cerberus Scramble mesh could not be loaded", error);
        }
    }

    @Override
    public ResourceLocation m_5478_(ScrambleHead entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(ScrambleHead entity, float yaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        pose.m_85836_();
        // Applies a transform built from 180 - yaw on one axis and one built from the negated
        // entity value on another, then three equal 0.6 factors, before both meshes are drawn.
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        pose.m_252781_(Axis.f_252529_.m_252977_(-entity.m_146909_()));
        pose.m_85841_(0.6F, 0.6F, 0.6F);
        draw(mesh(), TEXTURE, pose, buffers, light);
        // The blade mesh is loaded on its first draw, in the same way mesh() loads the head mesh.
        if (blade == null) blade = load("cerberus_scramble_blade.mesh");
        draw(blade, BLADE, pose, buffers, light);
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    // Each vertex is 8 floats: position (3), UV (2), normal (3).
    private static void draw(float[] values, ResourceLocation texture, PoseStack pose,
                             MultiBufferSource buffers, int light) {
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(texture));
        PoseStack.Pose matrices = pose.m_85850_();
        // The check in load keeps index + 7 inside the array. The four 255 values and the overlay
        // constant are the same for every vertex.
        for (int index = 0; index < values.length; index += 8) {
            consumer.m_252986_(matrices.m_252922_(), values[index], values[index + 1], values[index + 2])
                    .m_6122_(255, 255, 255, 255)
                    .m_7421_(values[index + 3], values[index + 4])
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light)
                    .m_252939_(matrices.m_252943_(), values[index + 5], values[index + 6], values[index + 7])
                    .m_5752_();
        }
    }
}
