/*
 * Keeps per-bone vertex data for a model and draws each bone with its own pose and normal matrix.
 * Drawing goes either through static GPU vertex buffers and a custom registered shader or, when
 * that path is unsupported, through lazily built CPU meshes fed into a render-type vertex
 * consumer. Uploaded caches are tracked in a shared identity set so that shader registration can
 * free their buffers. Every public draw method funnels into draw, which picks the path through
 * supported. Per-bone wing and eye flags decide filtering and full-bright lighting.
 */
package com.obtevan.neronaimu.client;

import com.obtevan.demoniclegends.client.performance.CpuMesh;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Static one-bone vertex caches, drawn with the cached shader when no shader
 * pack is active and with a CPU mesh fallback otherwise.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ImuMeshCache {
    /**
     * Identity set of caches that currently hold uploaded buffers; upload adds to it, close
     * removes from it, and register closes every member.
     */
    private static final Set<ImuMeshCache> LIVE =
            Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Set by the registration callback once the shader loads and null until then, which makes
     * supported false and sends drawing to the CPU path.
     */
    private static ShaderInstance shader;
    /**
     * The reflective lookups run once; the methods found and the Oculus flag are reused by every
     * later check.
     */
    private static boolean integrationChecked;
    private static Method irisInstance, irisActive, optifineActive;
    private static boolean unknownShaderIntegration;

    /**
     * One float array per bone with eight floats per vertex; a zero-length array marks a bone with
     * nothing to draw.
     */
    private final float[][] vertices;
    private VertexBuffer[] buffers;
    private CpuMesh[] cpu;
    /**
     * Parallel to vertices: wing bones are skipped unless a caller asks for them, and eye bones
     * are lit at full brightness.
     */
    private final boolean[] wings;
    private final boolean[] eyes;

    public ImuMeshCache(ImuGeometry geometry) {
        vertices = new float[geometry.bones.size()][];
        wings = new boolean[vertices.length];
        eyes = new boolean[vertices.length];
        for (int i = 0; i < vertices.length; i++) {
            ImuGeometry.Bone bone = geometry.bones.get(i);
            vertices[i] = bone.vertices();
            // A bone inherits the wing flag from its parent's already filled entry, so the flag
            // passes down only when the parent comes earlier in the bone list; a child of a bone
            // named "left_wing" is then a wing even though its own name lacks the word.
            wings[i] = bone.name().contains("wing") || bone.parent() >= 0 && wings[bone.parent()];
            eyes[i] = bone.name().endsWith("eyes");
        }
    }

    /**
     * Only the outer arrays are copied, so the inner vertex arrays stay shared with the caller; no
     * bone is flagged as a wing, so the wingBones argument changes nothing for such caches.
     */
    public ImuMeshCache(float[][] boneVertices, boolean[] boneEyes) {
        if (boneVertices.length != boneEyes.length)
            throw new IllegalArgumentException("Bone metadata does not match geometry");
        vertices = boneVertices.clone();
        eyes = boneEyes.clone();
        wings = new boolean[boneVertices.length];
    }

    @SubscribeEvent
    public static void register(RegisterShadersEvent event) throws IOException {
        // Iterates a copy because close removes each cache from LIVE while the loop runs.
        for (ImuMeshCache cache : new ArrayList<>(LIVE))
            cache.close(); // recompilation replaces the shader object
        // Cleared first so that draws made before the load callback fires fall back to the CPU
        // path.
        shader = null;
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                new ResourceLocation("neronaimu", "imu_cached"),
                DefaultVertexFormat.f_85812_),
                loaded -> shader = loaded);
    }

    /** Whether an Iris, Oculus or OptiFine shader pack is active; reflection failures count as active. */
    private static boolean shaderPackActive() {
        if (!integrationChecked) {
            integrationChecked = true;
            // Tries both Iris API class names and keeps the first that resolves with both methods;
            // if neither does, Iris detection stays off.
            for (String name : List.of("net.irisshaders.iris.api.v0.IrisApi",
                    "net.coderbot.iris.api.v0.IrisApi")) {
                try {
                    Class<?> api = Class.forName(name, false, ImuMeshCache.class.getClassLoader());
                    irisInstance = api.getMethod("getInstance");
                    irisActive = api.getMethod("isShaderPackInUse");
                    break;
                } catch (ReflectiveOperationException ignored) {}
            }
            try {
                optifineActive = Class.forName("net.optifine.Config", false,
                        ImuMeshCache.class.getClassLoader()).getMethod("isShaders");
            } catch (ReflectiveOperationException ignored) {}
            // Oculus without a recognised Iris API is treated as an active shader pack.
            unknownShaderIntegration = ModList.get().isLoaded("oculus") && irisActive == null;
        }
        // Queried on every call, unlike the one-time method lookup; any reflective failure,
        // including an exception thrown inside the invoked API, reports a pack as active so the
        // GPU path is avoided.
        try {
            return unknownShaderIntegration
                    || irisActive != null && (boolean) irisActive.invoke(irisInstance.invoke(null))
                    || optifineActive != null && (boolean) optifineActive.invoke(null);
        } catch (ReflectiveOperationException e) {
            return true;
        }
    }

    private void upload() {
        // Buffers stay non-null until close, so repeated draws upload only once.
        if (buffers != null) return;
        // Registered before allocating so that the close in the catch block also drops the cache
        // from LIVE.
        LIVE.add(this);
        buffers = new VertexBuffer[vertices.length];
        try {
            for (int i = 0; i < buffers.length; i++) {
                float[] bone = vertices[i];
                // An empty bone keeps a null slot, which draw skips.
                if (bone.length == 0) continue;
                // Capacity scales with vertex count: 96 floats are 12 vertices, giving 12 * 36 =
                // 432, while 16 floats give 72, which is raised to the floor of 256.
                BufferBuilder builder = new BufferBuilder(Math.max(256, bone.length / 8 * 36));
                builder.m_166779_(VertexFormat.Mode.QUADS,
                        DefaultVertexFormat.f_85812_);
                // Each vertex reads eight floats (position x, y, z, texture u, v, normal x, y, z),
                // written with a white colour and zero overlay and light; the shader receives
                // light and overlay as uniforms instead.
                for (int v = 0; v < bone.length; v += 8) {
                    builder.m_5954_(bone[v], bone[v + 1], bone[v + 2],
                            1, 1, 1, 1, bone[v + 3], bone[v + 4], 0, 0,
                            bone[v + 5], bone[v + 6], bone[v + 7]);
                }
                buffers[i] = new VertexBuffer(VertexBuffer.Usage.STATIC);
                buffers[i].m_85921_();
                buffers[i].m_231221_(builder.m_231175_());
            }
        } catch (Error | RuntimeException exception) {
            // Frees the buffers created so far and leaves buffers null before rethrowing, so a
            // later call retries the whole upload.
            close(); // do not leak native vertex buffers from a failed upload
            throw exception;
        } finally {
            // Runs after success and failure alike, once the last buffer has been bound.
            VertexBuffer.m_85931_();
        }
    }

    public boolean render(ResourceLocation texture, MultiBufferSource source, Matrix4f[] local,
            Matrix3f[] normalMatrices, boolean wingBones, int light, int overlay) {
        // Draws every bone allowed by the wing flag, with no tint, clip plane or normal
        // normalization.
        return render(texture, source, local, normalMatrices, wingBones, null, null,
                light, overlay);
    }

    public boolean renderFiltered(ResourceLocation texture, MultiBufferSource source,
            Matrix4f[] local, Matrix3f[] normalMatrices, boolean[] visible,
            int light, int overlay) {
        // Checked because draw indexes the visibility array by bone number; local and
        // normalMatrices are not checked and must also hold an entry for each drawn bone.
        if (visible.length != vertices.length)
            throw new IllegalArgumentException("Bone visibility does not match geometry");
        return render(texture, source, local, normalMatrices, true, visible,
                null, light, overlay);
    }

    /** Draws the visible bones clipped by a plane; draws nothing and returns
     * false when the cached shader path is unavailable. */
    public boolean renderClipped(ResourceLocation texture, MultiBufferSource source,
            Matrix4f[] local, Matrix3f[] normalMatrices, boolean[] visible,
            Vector4f clipPlane, int light, int overlay) {
        if (visible.length != vertices.length)
            throw new IllegalArgumentException("Bone visibility does not match geometry");
        return render(texture, source, local, normalMatrices, true, visible, clipPlane,
                light, overlay);
    }

    private boolean render(ResourceLocation texture, MultiBufferSource source, Matrix4f[] local,
            Matrix3f[] normalMatrices, boolean wingBones, boolean[] boneVisible,
            Vector4f clipPlane, int light, int overlay) {
        return draw(texture, source, local, normalMatrices, wingBones, boneVisible,
                clipPlane, light, overlay, false, 1, 1, 1, 1, false);
    }

    /** True iff the cached VBO/shader path is active. */
    public static boolean supported(MultiBufferSource source) {
        // Needs the loaded shader, no active shader pack, and a BufferSource that draw can cast
        // and use directly; any other source goes to the CPU path.
        return shader != null && !shaderPackActive()
                && source instanceof MultiBufferSource.BufferSource;
    }

    /** The per-bone vertices and their GPU buffers, for LegacyUpload86. */
    public float[][] vertices19827() { return vertices; }
    public VertexBuffer[] buffers19827() { return buffers; }
    /**
     * Setting the array does not close the old buffers or update LIVE, and upload skips any
     * non-null array it finds.
     */
    public void buffers19827(VertexBuffer[] buffers) { this.buffers = buffers; }

    /** Uploads the vertex buffers ahead of time; no-op without the cached
     * shader or off the render thread. */
    public void prewarm() {
        // Same conditions as supported without the buffer source test, plus a render thread check
        // before GPU buffers are created.
        if (shader != null && !shaderPackActive() && RenderSystem.isOnRenderThread())
            upload();
    }

    /** Draws the visible bones with a tint, optionally with a translucent render type. */
    public boolean renderTyped(ResourceLocation texture, MultiBufferSource source,
            Matrix4f[] local, Matrix3f[] normalMatrices, boolean[] visible,
            int light, int overlay, boolean translucent, float red, float green,
            float blue, float alpha) {
        return draw(texture, source, local, normalMatrices, true, visible,
                null, light, overlay, translucent, red, green, blue, alpha, false);
    }

    /** Draws all bones with normal normalization enabled. */
    public boolean renderNormalized(ResourceLocation texture, MultiBufferSource source,
            Matrix4f[] local, Matrix3f[] normalMatrices, int light, int overlay,
            boolean translucent) {
        return draw(texture, source, local, normalMatrices, true, null, null,
                light, overlay, translucent, 1, 1, 1, 1, true);
    }

    private boolean draw(ResourceLocation texture, MultiBufferSource source, Matrix4f[] local,
            Matrix3f[] normalMatrices, boolean wingBones, boolean[] boneVisible,
            Vector4f clipPlane, int light, int overlay, boolean translucent,
            float red, float green, float blue, float alpha, boolean normalize) {
        if (!supported(source)) {
            // Clipping exists only in the shader path, so a clipped draw reports false instead of
            // drawing unclipped.
            if (clipPlane != null) return false;
            // CPU meshes are built on the first fallback draw and kept afterwards; close does not
            // clear them.
            if (cpu == null) {
                cpu = new CpuMesh[vertices.length];
                for (int i = 0; i < cpu.length; i++) {
                    if (vertices[i].length > 0) cpu[i] = new CpuMesh(vertices[i]);
                }
            }
            // All bones share one consumer from the chosen render type, translucent or cutout.
            VertexConsumer consumer = source.m_6299_(translucent
                    ? RenderType.m_110473_(texture)
                    : RenderType.m_110458_(texture));
            for (int i = 0; i < cpu.length; i++) {
                if (cpu[i] == null || wings[i] && !wingBones
                        || boneVisible != null && !boneVisible[i]) continue;
                // eyes are drawn at full brightness
                cpu[i].draw(consumer, local[i], normalMatrices[i],
                        eyes[i] ? 15728880 : light, overlay,
                        red, green, blue, alpha, normalize);
            }
            // The fallback counts as a successful draw.
            return true;
        }
        // The cast holds because supported has just checked the type.
        MultiBufferSource.BufferSource direct = (MultiBufferSource.BufferSource) source;
        // Uploads on the first GPU draw if prewarm has not already done so.
        upload();
        direct.m_109911_();
        RenderType type = translucent ? RenderType.m_110473_(texture)
                : RenderType.m_110458_(texture);
        type.m_110185_(); // render state of the chosen render type
        try {
            // Uniforms shared by all bones are set once before the loop, while light, pose and
            // normal are set per bone inside it.
            shader.m_173348_("ImuTint").m_5808_(red, green, blue, alpha);
            shader.m_173348_("ImuNormalizeNormals").m_142617_(normalize ? 1 : 0);
            // With no clip plane the uniform receives (0, 0, 0, -1).
            shader.m_173348_("ImuClipPlane")
                    .m_5808_(clipPlane == null ? 0 : clipPlane.x,
                            clipPlane == null ? 0 : clipPlane.y,
                            clipPlane == null ? 0 : clipPlane.z,
                            clipPlane == null ? -1 : clipPlane.w);
            // Overlay is split into its low and high 16-bit halves, the same way light is split
            // below.
            shader.m_173348_("ImuOverlay").m_142326_(overlay & 0xffff, overlay >>> 16);
            for (int i = 0; i < buffers.length; i++) {
                if (buffers[i] == null || wings[i] && !wingBones
                        || boneVisible != null && !boneVisible[i]) continue;
                // Eye bones use the same full-bright value as the CPU path; 15728880 splits into
                // 240 for the low half and 240 for the high half.
                int appliedLight = eyes[i] ? 15728880 : light;
                shader.m_173348_("ImuLight").m_142326_(appliedLight & 0xffff, appliedLight >>> 16);
                shader.m_173348_("ImuPose").m_5679_(local[i]);
                shader.m_173348_("ImuNormal").m_200759_(normalMatrices[i]);
                buffers[i].m_85921_();
                buffers[i].m_253207_(RenderSystem.getModelViewMatrix(),
                        RenderSystem.getProjectionMatrix(), shader);
            }
        } finally {
            // Runs even if a bone draw throws, pairing the render-type setup call above with its
            // counterpart.
            VertexBuffer.m_85931_();
            type.m_110188_();
        }
        return true;
    }

    /**
     * Can be called repeatedly; afterwards the next GPU draw or prewarm uploads again, while the
     * CPU meshes stay in place.
     */
    public void close() {
        if (buffers != null) {
            for (VertexBuffer buffer : buffers) if (buffer != null) buffer.close();
            buffers = null;
        }
        LIVE.remove(this);
    }
}
