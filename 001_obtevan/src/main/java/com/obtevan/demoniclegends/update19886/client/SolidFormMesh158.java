/*
 * Draws a rigged body whose bones are flat arrays of 8 floats per vertex: position, texture
 * coordinates and normal. The constructor cuts each bone into parts. upload moves parts into
 * static vertex buffers as far as BatchedRigMesh grants budget. render draws uploaded parts with
 * each bone's matrix and sends the rest through the buffer source until they are uploaded. A
 * shader reload closes every live mesh, so the next render rebuilds its buffers.
 */
package com.obtevan.demoniclegends.update19886.client;

import com.obtevan.demoniclegends.client.performance.BatchedRigMesh;
import com.obtevan.neronaimu.client.ImuMeshCache;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Opaque form body mesh, uploaded in chunks to static vertex buffers with
 * constant white colour; glowing bones draw at full lightmap. Chunks not yet
 * uploaded are drawn through the regular buffer source.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SolidFormMesh158 implements AutoCloseable {
    private record Part(int bone, int start, int length) {}
    /**
     * A multiple of 8, so each part starts on a vertex; a 600000-float bone splits into 262144,
     * 262144 and 75712 floats.
     */
    private static final int PART_FLOATS = 256 * 1024;
    private static final int FULL_BRIGHT = 15728880;
    /**
     * Identity set used by reload; close removes a mesh and upload adds it back.
     */
    private static final Set<SolidFormMesh158> LIVE = Collections.newSetFromMap(new IdentityHashMap<>());
    private final float[][] vertices;
    private final boolean[] glow;
    private final Part[] parts;
    private final VertexBuffer[] buffers;
    /**
     * Parts upload strictly in order, so every part below this index has a buffer.
     */
    private int uploaded;
    private final Matrix4f modelView = new Matrix4f();
    private final Vector3f point = new Vector3f(), normal = new Vector3f();

    public SolidFormMesh158(float[][] vertices, boolean[] glow) {
        // Only the outer arrays are cloned; the per-bone float arrays stay shared with the caller.
        this.vertices = vertices.clone(); this.glow = glow.clone();
        ArrayList<Part> out = new ArrayList<>();
        for (int bone = 0; bone < vertices.length; bone++)
            for (int start = 0; start < vertices[bone].length; start += PART_FLOATS)
                out.add(new Part(bone, start, Math.min(PART_FLOATS, vertices[bone].length - start)));
        parts = out.toArray(Part[]::new);
        buffers = new VertexBuffer[parts.length];
        LIVE.add(this);
    }

    @SubscribeEvent
    public static void reload(RegisterShadersEvent event) {
        // Iterates a copy because close removes each mesh from LIVE.
        for (SolidFormMesh158 mesh : new ArrayList<>(LIVE)) mesh.close();
    }

    private void upload() {
        LIVE.add(this);
        // Budget is requested per part by vertex count, length / 8; once refused, the remaining
        // parts wait for a later render.
        while (uploaded < parts.length && BatchedRigMesh.claimUpload158(parts[uploaded].length() / 8)) {
            Part part = parts[uploaded]; float[] source = vertices[part.bone()];
            BufferBuilder builder = new BufferBuilder(Math.max(256, part.length() / 8 * 36));
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85812_);
            for (int v = part.start(); v < part.start() + part.length(); v += 8)
                builder.m_5954_(source[v], source[v + 1], source[v + 2], 1.0F, 1.0F, 1.0F, 1.0F,
                        source[v + 3], source[v + 4], 0, 0, source[v + 5], source[v + 6], source[v + 7]);
            VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
            buffers[uploaded] = buffer;
            // uploaded advances only after the data reaches the buffer, and the finally always
            // unbinds.
            try { buffer.m_85921_(); buffer.m_231221_(builder.m_231175_()); ++uploaded; }
            finally { VertexBuffer.m_85931_(); }
        }
    }

    public boolean render(ResourceLocation texture, MultiBufferSource source, Matrix4f[] cube,
                          Matrix3f[] normalMatrix, boolean[] part, int normalLight, int overlay) {
        // False means nothing was drawn, for a source that is not a BufferSource or is not
        // accepted by ImuMeshCache.
        if (!(source instanceof MultiBufferSource.BufferSource buffered) || !ImuMeshCache.supported(source)) return false;
        upload();
        buffered.m_109911_();
        RenderType type = RenderType.m_110458_(texture);
        type.m_110185_();
        // The draw forces white, so the caller's shader colour is saved here and restored in
        // finally.
        float[] color = RenderSystem.getShaderColor().clone();
        try {
            RenderSystem.enableDepthTest(); RenderSystem.depthMask(true);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            ShaderInstance shader = RenderSystem.getShader();
            if (shader == null) return false;
            for (int i = 0; i < uploaded; i++) {
                Part p = parts[i];
                // A null mask draws every bone.
                if (part != null && !part[p.bone()]) continue;
                buffers[i].m_85921_();
                setUvConstants(shader, glow[p.bone()] ? FULL_BRIGHT : normalLight, overlay);
                // The bone matrix is folded into the model-view; normalMatrix is used only by the
                // pending path.
                modelView.set(RenderSystem.getModelViewMatrix()).mul(cube[p.bone()]);
                buffers[i].m_253207_(modelView, RenderSystem.getProjectionMatrix(), shader);
            }
            VertexBuffer.m_85931_();
            if (uploaded < parts.length) {
                // Parts not yet uploaded are written through the buffer source and flushed with
                // the same render type in this call.
                pending(texture, source, cube, normalMatrix, part, normalLight, overlay);
                buffered.m_109912_(type);
            }
            return true;
        } finally {
            VertexBuffer.m_85931_(); type.m_110188_();
            // Constant attributes are reset to zero so that draws made after this one do not pick
            // up this mesh's light and overlay.
            GL30.glVertexAttribI2i(3, 0, 0); GL30.glVertexAttribI2i(4, 0, 0);
            RenderSystem.setShaderColor(color[0], color[1], color[2], color[3]);
        }
    }

    private static void setUvConstants(ShaderInstance shader, int light, int overlay) {
        GL20.glDisableVertexAttribArray(3);
        GL20.glDisableVertexAttribArray(4);
        // Each packed int splits into its low and high 16 bits, so 0x000A0003 gives (3, 10), and
        // >>> keeps the high half non-negative. With the arrays disabled, these constants are what
        // the shader reads.
        GL30.glVertexAttribI2i(3, overlay & 0xFFFF, overlay >>> 16);
        GL30.glVertexAttribI2i(4, light & 0xFFFF, light >>> 16);
    }

    private void pending(ResourceLocation texture, MultiBufferSource source, Matrix4f[] cube,
                         Matrix3f[] normals, boolean[] part, int normalLight, int overlay) {
        if (uploaded == parts.length) return;
        VertexConsumer consumer = source.m_6299_(RenderType.m_110458_(texture));
        for (int i = uploaded; i < parts.length; i++) {
            Part p = parts[i]; int bone = p.bone();
            if (part != null && !part[bone]) continue;
            float[] v = vertices[bone];
            for (int index = p.start(); index < p.start() + p.length(); index += 8) {
                cube[bone].transformPosition(v[index], v[index+1], v[index+2], point);
                // On this path positions and normals are transformed on the CPU, and normals are
                // renormalised after the normal matrix.
                normals[bone].transform(v[index+5], v[index+6], v[index+7], normal).normalize();
                consumer.m_5483_(point.x, point.y, point.z).m_6122_(255,255,255,255)
                        .m_7421_(v[index+3], v[index+4]).m_86008_(overlay)
                        .m_85969_(glow[bone] ? FULL_BRIGHT : normalLight)
                        .m_5601_(normal.x, normal.y, normal.z).m_5752_();
            }
        }
    }

    @Override public void close() {
        for (int i = 0; i < buffers.length; i++) if (buffers[i] != null) { buffers[i].close(); buffers[i] = null; }
        // Resetting uploaded makes a later render upload every part again.
        uploaded = 0; LIVE.remove(this);
    }
}
