/*
 * Turns a mesh's per-part vertex arrays into static GPU vertex buffers, at most one part per
 * upload call, and reports when every non-empty part has its buffer. The buffer array sits on the
 * mesh cache, is created lazily here and is indexed in step with the vertex arrays, so callers
 * poll drawReady or prewarm until ready returns true.
 */
package com.obtevan.demoniclegends.update19827.client;

import com.obtevan.demoniclegends.client.performance.BatchedRigMesh;
import com.obtevan.neronaimu.client.ImuMeshCache;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;

/**
 * Uploads only legacy vertex data that actually exists. Empty named parts do not need GPU buffers.
 */
public final class LegacyUpload86 {
    /**
     * Empty parts never get a buffer, so readiness needs a buffer only where the vertex array is
     * non-empty; a missing array means nothing is uploaded yet.
     */
    public static boolean ready(ImuMeshCache mesh) {
        VertexBuffer[] buffers = mesh.buffers19827();
        if (buffers == null) return false;
        float[][] vertices = mesh.vertices19827();
        for (int i = 0; i < vertices.length; i++) {
            if (vertices[i].length > 0 && buffers[i] == null) return false;
        }
        return true;
    }

    public static void upload(ImuMeshCache mesh) {
        float[][] parts = mesh.vertices19827();
        VertexBuffer[] buffers = mesh.buffers19827();
        if (buffers == null) {
            buffers = new VertexBuffer[parts.length];
            mesh.buffers19827(buffers);
        }
        for (int i = 0; i < parts.length; i++) {
            float[] data = parts[i];
            // Skipping parts that already have a buffer lets each call resume where the last one
            // stopped.
            if (data.length == 0 || buffers[i] != null) continue;
            // If the batching gate refuses this vertex count, the call stops and a later call
            // tries again.
            if (!BatchedRigMesh.upload19827(data.length / 8)) return;
            // Each vertex takes eight floats and gets 36 bytes with a 256-byte floor: a 100-float
            // part gives 12 vertices and 432 bytes, and the loop bound skips its four leftover
            // floats.
            BufferBuilder builder = new BufferBuilder(Math.max(256, (data.length / 8) * 36));
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85812_);
            for (int v = 0; v + 8 <= data.length; v += 8) {
                builder.m_5954_(data[v], data[v + 1], data[v + 2], 1f, 1f, 1f, 1f, data[v + 3], data[v + 4],
                        0, 0, data[v + 5], data[v + 6], data[v + 7]);
            }
            VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
            buffers[i] = buffer;
            try {
                buffer.m_85921_();
                buffer.m_231221_(builder.m_231175_());
            } catch (RuntimeException | Error e) {
                // The buffer was stored before uploading, so closing the mesh covers it before the
                // error is rethrown.
                mesh.close();
                throw e;
            } finally {
                VertexBuffer.m_85931_();
            }
            return;
        }
    }

    public static boolean drawReady(boolean batched, ImuMeshCache mesh) {
        if (!batched) return false;
        upload(mesh);
        return ready(mesh);
    }

    public static boolean prewarm(ImuMeshCache mesh) {
        if (!ImuMeshCache.supported(Minecraft.m_91087_().m_91269_().m_110104_())) return true;
        mesh.prewarm();
        return ready(mesh);
    }

    private LegacyUpload86() {}
}
