package com.obtevan.demoniclegends.standalone;

import com.obtevan.demoniclegends.client.performance.BatchedRigMesh;
import com.obtevan.neronaimu.client.ImuMeshCache;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Per-model GPU meshes for rendering posed cube models: one rig batch and one node mesh per render mode,
 * with the rig batch tried first.
 */
public final class ModelGpuCache
{
    /**
     * Keyed by identity, so each ModelGeometry instance has its own cache even if two instances
     * are equal.
     */
    private static final Map<ModelGeometry, ModelGpuCache> CACHES = new IdentityHashMap<>();

    /** Per render mode: the packed quads as a node mesh, used when the rig batch does not draw. */
    private final ImuMeshCache[] mesh;

    /** Per render mode: the rig batch built from the same packed quads. */
    private final BatchedRigMesh[] batches;

    /** Per node: posed transforms and normal matrices, refilled each frame. */
    private final Matrix4f[] positions;
    private final Matrix3f[] normals;
    private final Matrix3f boneNormal = new Matrix3f();

    private ModelGpuCache(ModelGeometry geometry)
    {
        // Meshes are indexed by render mode, while the matrix arrays have one slot per node.
        this.mesh = new ImuMeshCache[geometry.textureCount];
        this.batches = new BatchedRigMesh[geometry.textureCount];
        this.positions = new Matrix4f[geometry.names.length];
        this.normals = new Matrix3f[this.positions.length];

        for (int i = 0; i < this.positions.length; i++)
        {
            this.positions[i] = new Matrix4f();
            this.normals[i] = new Matrix3f();
        }

        for (int modeIndex = 0; modeIndex < this.mesh.length; modeIndex++)
        {
            // Each node keeps its own slot, which may be empty, so node i's quads are drawn with
            // positions[i] and normals[i].
            float[][] packed = new float[this.positions.length][];

            for (int node = 0; node < packed.length; node++)
            {
                packed[node] = pack(geometry.quads[node][modeIndex]);
            }

            this.mesh[modeIndex] = new ImuMeshCache(packed, new boolean[packed.length]);

            this.batches[modeIndex] = new BatchedRigMesh(packed);
        }
    }

    /** Repacks raw 23-float quads (3 floats shared, then 4 vertices of 5 floats) into 4 vertices of 8 floats each. */
    static float[] pack(float[] raw)
    {
        int repacked = 23;
        int verticesPer = 4;

        // A length that is not a whole number of quads is rejected before any copying.
        if (raw.length % repacked != 0)
        {
            throw new IllegalArgumentException("Invalid VCBB quad layout");
        }

        // Each 23-float quad becomes 4 vertices of 8 floats, 32 in all; e.g. 46 raw floats give 64
        // packed.
        float[] out = new float[raw.length / repacked * 32];
        int write = 0;

        for (int quad = 0; quad < raw.length; quad += repacked)
        {
            for (int v = 0; v < verticesPer; v++)
            {
                // The 3 shared floats come first, followed by each vertex's 5 floats; the shared
                // floats are copied after every vertex's own 5.
                int base = quad + 3 + v * 5;

                for (int i = 0; i < 5; i++)
                {
                    out[write++] = raw[base + i];
                }

                for (int i = 0; i < 3; i++)
                {
                    out[write++] = raw[quad + i];
                }
            }
        }

        return out;
    }

    /** Renders one posed frame within the caller's pose transform. */
    public static boolean render(ModelGeometry geometry, ModelPose pose, PoseStack stack, MultiBufferSource buffers, int packedLight, int packedOverlay)
    {
        // The cache is built lazily on first render and reused until clear().
        ModelGpuCache cache = CACHES.computeIfAbsent(geometry, ModelGpuCache::new);

        PoseStack.Pose transform = stack.m_85850_();

        for (int i = 0; i < cache.positions.length; i++)
        {
            // Caller's pose first, then the bone matrix, so the bone transform is applied in model
            // space before the stack transform.
            cache.positions[i].set(transform.m_252922_()).mul(pose.matrices[i]);
            // boneNormal is scratch space reused for each node; only the result copied into
            // normals[i] persists.
            cache.normals[i].set(transform.m_252943_()).mul(cache.boneNormal.set(pose.matrices[i]));
        }

        for (int modeIndex = 0; modeIndex < cache.mesh.length; modeIndex++)
        {
            // fall back to the node mesh when the rig batch does not draw
            if (!cache.batches[modeIndex].render(geometry.texture(modeIndex), buffers, cache.positions, cache.normals, null, packedLight, packedOverlay, geometry.translucent, 1, 1, 1, 1, true))
            {
                if (!cache.mesh[modeIndex].renderNormalized(geometry.texture(modeIndex), buffers, cache.positions, cache.normals, packedLight, packedOverlay, geometry.translucent))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /** Builds the GPU cache for the model and prewarms its rig batches. */
    public static void prewarm(String modelId)
    {
        warmStep(modelId);
    }

    /**
     * Builds the GPU cache and prewarms every rig batch. Returns true once the model has no pending work
     * (also when the model is unknown).
     */
    public static boolean warmStep(String modelId)
    {
        ModelGeometry geometry = ModelGeometry.get(modelId);

        if (geometry == null)
        {
            return true;
        }

        ModelGpuCache cache = CACHES.computeIfAbsent(geometry, ModelGpuCache::new);

        boolean warm = true;

        for (BatchedRigMesh batch : cache.batches)
        {
            // All batches are prewarmed even after one reports not ready, so every batch makes
            // progress on each step.
            warm &= batch.prewarm();
        }

        return warm;
    }

    public static void clear()
    {
        // Every mesh and batch is closed before the map is emptied so that no GPU resources are
        // left unreferenced; the next render rebuilds them.
        for (ModelGpuCache cache : CACHES.values())
        {
            for (ImuMeshCache mesh : cache.mesh)
            {
                mesh.close();
            }

            for (BatchedRigMesh batch : cache.batches)
            {
                batch.close();
            }
        }

        CACHES.clear();
    }

    /**
     * Unused constructor; calling it always throws.
     */
    private ModelGpuCache()
    {
        throw new AssertionError();
    }
}
