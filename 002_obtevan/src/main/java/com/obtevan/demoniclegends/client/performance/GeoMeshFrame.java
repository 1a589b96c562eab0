/*
 * Keeps one reusable mesh for each GeckoLib baked model. Each bone's own cube geometry is baked
 * once into a float array with eight floats per vertex. Each frame a caller runs begin(), then
 * capture() for each bone as the renderer walks the pose stack, then draw(). draw passes the
 * captured per-bone matrices and visibility flags to a BatchedRigMesh when one exists and reports
 * success, and otherwise to the ImuMeshCache. Instances live in a static identity-keyed map, which
 * the warmup steps in PerformanceClient also use, until clear() closes and drops them all.
 */
package com.obtevan.demoniclegends.client.performance;

import com.obtevan.neronaimu.client.ImuMeshCache;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.util.RenderUtils;

/**
 * Cached mesh for a GeckoLib model: snapshots every bone's own quads once
 * (children excluded), then each frame re-poses the captured bone matrices.
 */
public final class GeoMeshFrame {

    /**
     * Keyed by object identity, so a model baked again into a new instance gets its own entry
     * instead of reusing the old one.
     */
    private static final Map<BakedGeoModel, GeoMeshFrame> CACHES = new IdentityHashMap<>();

    /**
     * Maps each bone to its slot in the parallel arrays below; the slot is the bone's position in
     * the depth-first walk done by the constructor.
     */
    private final Map<GeoBone, Integer> indices = new IdentityHashMap<>();
    private final ImuMeshCache mesh;
    private final float[][] vertices;
    /**
     * Created lazily by get(model, true); it stays null for frames only ever fetched through
     * get(model), and then draw always uses mesh.
     */
    private BatchedRigMesh batch;
    private final Matrix4f[] positions;
    private final Matrix3f[] normals;
    private final boolean[] visible;
    /**
     * Number of distinct bones captured since the last begin(); zero makes draw a no-op.
     */
    private int shown;

    private GeoMeshFrame(BakedGeoModel model) {
        // Parents come before their children in this list, because collect adds a bone before
        // recursing into its children.
        List<GeoBone> bones = new ArrayList<>();
        for (GeoBone root : model.topLevelBones()) {
            collect(root, bones);
        }
        positions = new Matrix4f[bones.size()];
        normals = new Matrix3f[bones.size()];
        visible = new boolean[bones.size()];
        vertices = new float[bones.size()][];
        for (int i = 0; i < bones.size(); i++) {
            indices.put(bones.get(i), i);
            vertices[i] = pack(bones.get(i));
            positions[i] = new Matrix4f();
            normals[i] = new Matrix3f();
        }
        mesh = new ImuMeshCache(vertices, new boolean[bones.size()]);
    }

    private static void collect(GeoBone bone, List<GeoBone> list) {
        list.add(bone);
        for (GeoBone child : bone.getChildBones()) {
            collect(child, list);
        }
    }

    public static GeoMeshFrame get(BakedGeoModel model) {
        return CACHES.computeIfAbsent(model, GeoMeshFrame::new);
    }

    public static GeoMeshFrame get(BakedGeoModel model, boolean analytic) {
        GeoMeshFrame frame = get(model);
        // The batch is built at most once per frame object and is kept for later plain get calls
        // too.
        if (analytic && frame.batch == null) {
            frame.batch = new BatchedRigMesh(frame.vertices);
        }
        return frame;
    }

    public void begin() {
        // Visibility must be reset each frame; otherwise bones hidden or skipped this frame would
        // still be drawn with last frame's matrices.
        Arrays.fill(visible, false);
        shown = 0;
    }

    public void capture(GeoBone bone, PoseStack pose) {
        Integer index = indices.get(bone);
        // Bones not baked into this model, and hidden bones, leave their slot invisible for this
        // frame.
        if (index == null || bone.isHidden()) {
            return;
        }
        // Copies the current pose matrices into this bone's preallocated slot, so capturing
        // allocates nothing per frame.
        positions[index].set(pose.m_85850_().m_252922_());
        normals[index].set(pose.m_85850_().m_252943_());
        // Capturing the same bone twice in one frame overwrites its matrices but counts it only
        // once in shown.
        if (!visible[index]) {
            visible[index] = true;
            shown++;
        }
    }

    public void draw(ResourceLocation texture, MultiBufferSource buffers, int light,
            int overlay, boolean glowing, float red, float green, float blue, float alpha) {
        if (shown <= 0) {
            return;
        }
        // When the batch returns false, drawing falls through to the ImuMeshCache path with the
        // same inputs.
        if (batch != null && batch.render(texture, buffers, positions, normals, visible,
                light, overlay, glowing, red, green, blue, alpha, false)) {
            return;
        }
        mesh.renderTyped(texture, buffers, positions, normals, visible, light, overlay,
                glowing, red, green, blue, alpha);
    }

    /** Stride-8 vertices (pos,u,v,normal) baked out of the bone's own cubes. */
    public static float[] pack(GeoBone bone) {
        // The first pass sizes the array exactly, at eight floats per vertex of each non-null
        // quad; a cube with six four-vertex quads adds 192 floats.
        int floats = 0;
        for (GeoCube cube : bone.getCubes()) {
            for (GeoQuad quad : cube.quads()) {
                if (quad != null) {
                    floats += quad.vertices().length * 8;
                }
            }
        }
        float[] data = new float[floats];
        int cursor = 0;
        PoseStack pose = new PoseStack();
        Vector3f normal = new Vector3f();
        Vector4f point = new Vector4f();
        // The second pass skips the same null quads, so cursor ends exactly at data.length.
        for (GeoCube cube : bone.getCubes()) {
            pose.m_85836_();
            // The cube's own pivot rotation is baked into both positions and normals, so the
            // stored vertices need only the bone matrix at draw time.
            RenderUtils.translateToPivotPoint(pose, cube);
            RenderUtils.rotateMatrixAroundCube(pose, cube);
            RenderUtils.translateAwayFromPivotPoint(pose, cube);
            PoseStack.Pose entry = pose.m_85850_();
            for (GeoQuad quad : cube.quads()) {
                if (quad == null) {
                    continue;
                }
                // The normal is transformed once per quad and repeated for each of its vertices.
                entry.m_252943_().transform(normal.set(quad.normal()));
                RenderUtils.fixInvertedFlatCube(cube, normal);
                for (GeoVertex vertex : quad.vertices()) {
                    Vector3f polygon = vertex.position();
                    entry.m_252922_().transform(point.set(polygon.x(), polygon.y(), polygon.z(), 1F));
                    data[cursor++] = point.x();
                    data[cursor++] = point.y();
                    data[cursor++] = point.z();
                    data[cursor++] = vertex.texU();
                    data[cursor++] = vertex.texV();
                    data[cursor++] = normal.x();
                    data[cursor++] = normal.y();
                    data[cursor++] = normal.z();
                }
            }
            pose.m_85849_();
        }
        return data;
    }

    public static void prewarm(BakedGeoModel model) {
        get(model).mesh.prewarm();
    }

    /**
     * get(model, true) makes sure batch is non-null here; the returned flag tells the tick queue
     * whether this step is finished.
     */
    public static boolean warmStep(BakedGeoModel model) {
        return get(model, true).batch.prewarm();
    }

    /**
     * Closes each frame's mesh and any batch before emptying the map, so the next get rebuilds
     * from the current model instance.
     */
    public static void clear() {
        for (GeoMeshFrame frame : CACHES.values()) {
            frame.mesh.close();
            if (frame.batch != null) {
                frame.batch.close();
            }
        }
        CACHES.clear();
    }
}
