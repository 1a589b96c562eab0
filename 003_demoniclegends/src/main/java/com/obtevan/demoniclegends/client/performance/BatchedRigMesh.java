/*
 * Draws a rig whose bones a RigBatchPlan splits into batches, keeping each batch's static vertices
 * in its own GPU buffer and posing them in a shader through per-bone matrix uniforms. Uploads are
 * lazy: prewarm and render each upload at most one more batch, charged to a static
 * FrameUploadBudget that beginFrame resets, so a mesh can stay partly uploaded across several
 * frames. During that time render draws the uploaded batches on the GPU and the rest through
 * drawPending on the CPU. LIVE tracks meshes that hold buffers so that a shader reload can close
 * them all.
 */
package com.obtevan.demoniclegends.client.performance;

import com.obtevan.neronaimu.client.ImuMeshCache;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.client.Minecraft;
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

/** GPU vertex buffers for a rig's bone batches, uploaded one batch at a time. */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
public final class BatchedRigMesh implements AutoCloseable {
    /**
     * Meshes with an allocated buffer array. They are added in uploadNext and removed in close,
     * and register closes every one when shaders reload.
     */
    private static final Set<BatchedRigMesh> LIVE =
            Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Null until the registration callback delivers the shader, and again during each reload;
     * render and prewarm do nothing while it is null.
     */
    private static ShaderInstance shader;
    /**
     * Shared by every mesh and by upload19827 callers, so all uploads in a frame compete for one
     * allowance.
     */
    private static final FrameUploadBudget UPLOADS = new FrameUploadBudget();

    /** Resets the shared frame budget; call once before rendering entities. */
    public static void beginFrame() { UPLOADS.reset(); }

    /** Other meshes charge their uploads (vertex count) to the same frame budget. */
    public static boolean upload19827(int vertices) { return UPLOADS.grant(vertices, System.nanoTime()); }

    /**
     * Same as upload19827 under another name.
     */
    public static boolean claimUpload158(int vertices) { return upload19827(vertices); }

    /**
     * Charges the next batch's vertex count only while batches remain; a refused grant leaves
     * uploaded unchanged, so that batch is tried again on a later call.
     */
    private void uploadBudgeted() {
        if (uploaded < plan.batches() && UPLOADS.grant(
                plan.vertices(uploaded), System.nanoTime())) uploadNext();
    }

    /**
     * Indexed by bone number; the outer array is cloned but the inner per-bone arrays are shared
     * with the caller.
     */
    private final float[][] vertices;
    private final RigBatchPlan plan;
    private VertexBuffer[] buffers;
    /**
     * Scratch uniform data with room for 24 bones per batch: 16 floats per pose matrix, 9 per
     * normal matrix, one visibility flag each; a batch with more bones would overrun these arrays.
     */
    private final float[] poses = new float[24 * 16];
    private final float[] normals = new float[24 * 9];
    private final float[] visible = new float[24];
    /**
     * Uploaded batches always form a prefix: batches below this index are on the GPU, the rest are
     * drawn on the CPU.
     */
    private int uploaded;

    public BatchedRigMesh(float[][] boneVertices) {
        // Each bone's array holds eight floats per vertex: XYZ, UV, normal.
        vertices = boneVertices.clone();
        // The plan's slot order within each batch must match between uploadNext, render and
        // drawPending, since all three index bones through it.
        this.plan = new RigBatchPlan(boneVertices);
    }

    @SubscribeEvent
    public static void register(RegisterShadersEvent event) throws IOException {
        // Iterates a copy because close removes each mesh from LIVE; the released buffers are
        // uploaded again after the reload.
        for (BatchedRigMesh mesh : new ArrayList<>(LIVE)) mesh.close();
        // Null until the new instance arrives through the callback, so no draw uses the previous
        // one in between.
        shader = null;
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                new ResourceLocation("demoniclegends", "elder_batched"),
                DefaultVertexFormat.f_85812_), loaded -> shader = loaded);
    }

    private void uploadNext() {
        // The buffer array is created on the first upload, which is also when the mesh joins LIVE.
        if (buffers == null) {
            buffers = new VertexBuffer[plan.batches()];
            LIVE.add(this);
        }
        if (uploaded == buffers.length) return;
        final int batch = uploaded;
        // 36 bytes per vertex with a 256-byte floor; a 100-vertex batch asks for 3600 bytes.
        final BufferBuilder builder = new BufferBuilder(Math.max(256, plan.vertices(batch) * 36));
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85812_);
        // Slot i is the bone's position within the batch, the same index render uses to fill the
        // uniform arrays.
        for (int i = 0; i < plan.bones(batch); i++) {
            final float[] source = vertices[plan.bone(batch, i)];
            // The bone's slot within the batch is stored in the overlay coordinate for the shader.
            for (int v = 0; v < source.length; v += 8)
                builder.m_5954_(source[v], source[v + 1], source[v + 2],
                        1.0F, 1.0F, 1.0F, 1.0F, source[v + 3], source[v + 4], i, 0,
                        source[v + 5], source[v + 6], source[v + 7]);
        }
        final VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
        // Stored before uploading so that close() can release it if the upload throws.
        buffers[batch] = buffer;
        // On failure the whole mesh is closed, dropping every uploaded batch and resetting
        // uploaded to 0, before the error is rethrown; the finally step unbinds in both cases.
        try { buffer.m_85921_(); buffer.m_231221_(builder.m_231175_()); uploaded++; }
        catch (RuntimeException | Error error) { close(); throw error; }
        finally { VertexBuffer.m_85931_(); }
    }

    /** Uploads at most one batch within the frame budget; true once all batches are uploaded. */
    public boolean prewarm() {
        // False means not ready yet, so the caller can retry on a later frame.
        if (shader == null || !RenderSystem.isOnRenderThread()) return false;
        // An unsupported buffer source means this mesh never draws through the shader, so there is
        // nothing to warm and it reports done.
        if (!ImuMeshCache.supported(Minecraft.m_91087_().m_91269_().m_110104_()))
            return true;
        uploadBudgeted();
        return uploaded == plan.batches();
    }

    public boolean render(ResourceLocation texture, MultiBufferSource source, Matrix4f[] bones,
                          Matrix3f[] normalMatrices, boolean[] visibility, int light, int overlay,
                          boolean translucent, float r, float g, float b, float a,
                          boolean normalizeNormals) {
        // False tells the caller nothing was drawn, so it must draw the rig another way.
        if (shader == null || !ImuMeshCache.supported(source)) return false;
        uploadBudgeted();
        // With no GPU batch yet, the whole rig goes through the CPU path and the buffer source is
        // left untouched.
        if (uploaded == 0) {
            drawPending(texture, source, bones, normalMatrices, visibility, light, overlay,
                    translucent, r, g, b, a, normalizeNormals);
            return true;
        }
        ((MultiBufferSource.BufferSource) source).m_109911_();
        // Same render-type choice as drawPending, so both paths use the same texture and type; the
        // cast on the line above relies on supported() having accepted this source.
        final RenderType type = translucent ? RenderType.m_110473_(texture)
                : RenderType.m_110458_(texture);
        // The render type's state is set up around the direct draws and cleared in finally, even
        // if a draw throws.
        type.m_110185_();
        try {
            shader.m_173348_("ImuTint").m_5808_(r, g, b, a);
            shader.m_173348_("ImuNormalizeNormals")
                    .m_142617_(normalizeNormals ? 1 : 0);
            // Packed light splits into its low and high 16 bits, so 0x00F000F0 gives (240, 240);
            // the overlay is split the same way.
            shader.m_173348_("ImuLight").m_142326_(light & 0xffff,
                    light >>> 16);
            shader.m_173348_("ImuOverlay").m_142326_(overlay & 0xffff,
                    overlay >>> 16);
            for (int batch = 0; batch < uploaded; batch++) {
                // Only visible is cleared per batch; poses and normals keep earlier data in unused
                // slots, and visible marks which slots are current.
                boolean any = false; Arrays.fill(visible, 0.0F);
                for (int i = 0; i < plan.bones(batch); i++) {
                    final int bone = plan.bone(batch, i);
                    // A null visibility array draws every bone.
                    if (visibility != null && !visibility[bone]) continue;
                    any = true; visible[i] = 1.0F;
                    bones[bone].get(poses, i * 16);
                    normalMatrices[bone].get(normals, i * 9);
                }
                // A batch with no visible bone skips its uniforms and its draw call.
                if (!any) continue;
                shader.m_173348_("BonePoses").m_5941_(poses);
                shader.m_173348_("BoneNormals").m_5941_(normals);
                shader.m_173348_("BoneVisible").m_5941_(visible);
                buffers[batch].m_85921_();
                buffers[batch].m_253207_(RenderSystem.getModelViewMatrix(),
                        RenderSystem.getProjectionMatrix(), shader);
            }
        } finally {
            VertexBuffer.m_85931_();
            type.m_110188_();
        }
        // Batches past uploaded are still drawn on the CPU in the same call, so a partly uploaded
        // mesh renders whole.
        drawPending(texture, source, bones, normalMatrices, visibility, light, overlay,
                translucent, r, g, b, a, normalizeNormals);
        return true;
    }

    // Batches that are not uploaded yet are drawn through the vanilla buffer,
    // transformed on the CPU; the batched shader path takes over once uploaded.
    private final Vector3f vertex = new Vector3f(), normal = new Vector3f();
    /**
     * Mirrors the shader on the CPU for batches from uploaded onwards. Each visible vertex is
     * moved by its bone matrix and its normal by the bone's normal matrix, optionally normalized.
     * The tint is scaled to 0..255, so 0.5 becomes Math.round(127.5) = 128.
     */
    private void drawPending(ResourceLocation texture, MultiBufferSource source,
                             Matrix4f[] bones, Matrix3f[] normalMatrices,
                             boolean[] visibility, int light, int overlay, boolean translucent,
                             float r, float g, float b, float a,
                             boolean normalizeNormals) {
        // Returns before fetching a consumer when every batch is on the GPU.
        if (uploaded == plan.batches()) return;
        final VertexConsumer consumer = source.m_6299_(translucent
                ? RenderType.m_110473_(texture) : RenderType.m_110458_(texture));
        for (int batch = uploaded; batch < plan.batches(); batch++)
            for (int i = 0; i < plan.bones(batch); i++) {
                final int bone = plan.bone(batch, i);
                if (visibility != null && !visibility[bone]) continue;
                final float[] source3d = vertices[bone];
                for (int v = 0; v < source3d.length; v += 8) {
                    bones[bone].transformPosition(source3d[v], source3d[v + 1],
                            source3d[v + 2], vertex);
                    normalMatrices[bone].transform(source3d[v + 5], source3d[v + 6], source3d[v + 7], normal);
                    if (normalizeNormals) normal.normalize();
                    consumer.m_5483_(vertex.x, vertex.y, vertex.z)
                            .m_6122_(Math.round(255 * r), Math.round(255 * g), Math.round(255 * b), Math.round(255 * a))
                            .m_7421_(source3d[v + 3], source3d[v + 4]).m_86008_(overlay).m_85969_(light)
                            .m_5601_(normal.x, normal.y, normal.z)
                            .m_5752_();
                }
            }
    }

    /**
     * Repeat calls only redo the resets; uploaded goes back to 0, so a later prewarm or render
     * uploads from batch 0 and rejoins LIVE.
     */
    @Override
    public void close() {
        if (buffers != null)
            for (VertexBuffer buffer : buffers) if (buffer != null) buffer.close();
        buffers = null; uploaded = 0; LIVE.remove(this);
    }
}
