/*
 * Caches each bone's cube geometry for one baked GeckoLib model, already transformed into bone
 * space, and redraws it each frame from captured bone matrices. For each frame a renderer calls
 * begin, then capture for each bone as it walks the rig, then draw. draw tries the optional
 * batched mesh first and falls back to the per-bone ImuMeshCache. Frames live in a static
 * access-ordered map that every caller shares. trim evicts the least recently used frames past 32
 * entries or 64 MiB of vertex data, and clear closes them all.
 */
package com.obtevan.demoniclegends.client.performance;

import com.obtevan.neronaimu.client.ImuMeshCache;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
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

public final class GeoMeshFrame {
  private static final int MAX_CACHES = 32;
  private static final long MAX_BYTES = 64L << 20;
  /**
   * Access order (third argument true) starts iteration at the least recently fetched model, which
   * trim relies on to evict the oldest first.
   */
  private static final Map<BakedGeoModel, GeoMeshFrame> CACHES =
      new LinkedHashMap<>(32, 0.75F, true);
  /**
   * Sum of bytes over all cached frames, kept in step by get, trim and clear; it counts only
   * packed vertex floats, not anything the mesh or batch allocate.
   */
  private static long retained;
  /**
   * Four bytes per packed float, so a bone of 12 quads holds 12*4*8 = 384 floats, or 1,536 bytes.
   */
  private final long bytes;

  private final float[][] vertices;
  private final ImuMeshCache mesh;
  private BatchedRigMesh batch;
  /**
   * Keyed by identity, so capture only matches the exact GeoBone objects this frame was built
   * from.
   */
  private final Map<GeoBone, Integer> indices = new IdentityHashMap<>();
  private final Matrix4f[] positions;
  private final Matrix3f[] normals;
  private final boolean[] visible;
  /**
   * Number of bones marked visible since the last begin, which lets draw return at once when
   * nothing was captured.
   */
  private int shown;

  private GeoMeshFrame(BakedGeoModel model) {
    List<GeoBone> roots = new ArrayList<>();
    // Depth-first pre-order gives each bone a slot before its children, and slot i lines up across
    // vertices, positions, normals and visible.
    for (GeoBone root : model.topLevelBones()) collect(root, roots);
    positions = new Matrix4f[roots.size()];
    normals = new Matrix3f[roots.size()];
    visible = new boolean[roots.size()];
    vertices = new float[roots.size()][];
    for (int i = 0; i < roots.size(); i++) {
      indices.put(roots.get(i), i);
      vertices[i] = pack(roots.get(i));
      positions[i] = new Matrix4f();
      normals[i] = new Matrix3f();
    }
    long total = 0L;
    for (float[] values : vertices) total += values.length * 4L;
    bytes = total;
    mesh = new ImuMeshCache(vertices, new boolean[roots.size()]);
  }

  private static void collect(GeoBone bone, List<GeoBone> roots) {
    roots.add(bone);
    for (GeoBone child : bone.getChildBones()) collect(child, roots);
  }

  public static GeoMeshFrame get(BakedGeoModel model) {
    GeoMeshFrame cached = CACHES.get(model);
    // A hit also moves the model to the most recent end of the access order.
    if (cached != null) return cached;
    GeoMeshFrame created = new GeoMeshFrame(model);
    CACHES.put(model, created);
    retained += created.bytes;
    return created;
  }

  public static void trim() {
    Iterator<Map.Entry<BakedGeoModel, GeoMeshFrame>> eldest = CACHES.entrySet().iterator();
    // The loop stops at one entry, so the most recently used frame stays even if it alone exceeds
    // 64 MiB; removals go through this single iterator, so each pass pops the next eldest entry.
    while (CACHES.size() > 1
        && (CACHES.size() > MAX_CACHES || retained > MAX_BYTES)) {
      GeoMeshFrame doomed = eldest.next().getValue();
      eldest.remove();
      retained -= doomed.bytes;
      // The frame is removed from the map before it is closed, so no later get can return a closed
      // frame.
      doomed.close();
    }
  }

  public static GeoMeshFrame get(BakedGeoModel model, boolean hot) {
    GeoMeshFrame frame = get(model);
    // The batch is built once, on the first hot request, and later cold requests keep it.
    if (hot && frame.batch == null) {
      frame.batch = new BatchedRigMesh(frame.vertices);
    }
    return frame;
  }

  public void begin() {
    // Must run at the start of each frame, or bones not captured this frame would be drawn with
    // last frame's matrices.
    Arrays.fill(visible, false);
    shown = 0;
  }

  public void capture(GeoBone bone, PoseStack pose) {
    Integer index = indices.get(bone);
    // Bones from another model and hidden bones are skipped and stay invisible for this frame.
    if (index == null || bone.isHidden()) return;
    positions[index].set(pose.m_85850_().m_252922_());
    normals[index].set(pose.m_85850_().m_252943_());
    // Capturing the same bone twice overwrites its matrices but counts it only once.
    if (!visible[index]) {
      visible[index] = true;
      shown++;
    }
  }

  public void draw(
      ResourceLocation texture,
      MultiBufferSource buffers,
      int light,
      int overlay,
      boolean translucent,
      float red,
      float green,
      float blue,
      float alpha) {
    if (shown <= 0) return;
    // If the batch returns false, control falls through to the per-bone mesh, which gets the same
    // matrices and visibility.
    if (batch != null
        && batch.render(
            texture,
            buffers,
            positions,
            normals,
            visible,
            light,
            overlay,
            translucent,
            red,
            green,
            blue,
            alpha,
            false)) return;
    mesh.renderTyped(
        texture,
        buffers,
        positions,
        normals,
        visible,
        light,
        overlay,
        translucent,
        red,
        green,
        blue,
        alpha);
  }

  public static float[] pack(GeoBone bone) {
    // Eight floats per vertex: position xyz, texture uv, normal xyz.
    int count = 0;
    for (GeoCube cube : bone.getCubes()) {
      for (GeoQuad quad : cube.quads()) {
        // Null quads are skipped here and in the fill loop alike, so the array is filled exactly;
        // a cube of six four-vertex quads sizes 6*4*8 = 192 floats.
        if (quad != null) count += quad.vertices().length * 8;
      }
    }
    float[] values = new float[count];
    int index = 0;
    PoseStack pose = new PoseStack();
    Vector3f normal = new Vector3f();
    Vector4f point = new Vector4f();
    for (GeoCube cube : bone.getCubes()) {
      pose.m_85836_();
      // Bakes the cube's own pivot rotation into the stored vertices, so at draw time only the
      // bone's captured matrix is needed.
      RenderUtils.translateToPivotPoint(pose, cube);
      RenderUtils.rotateMatrixAroundCube(pose, cube);
      RenderUtils.translateAwayFromPivotPoint(pose, cube);
      PoseStack.Pose entry = pose.m_85850_();
      for (GeoQuad quad : cube.quads()) {
        if (quad == null) continue;
        // One normal per quad, transformed by the 3x3 matrix and shared by all of the quad's
        // vertices.
        entry.m_252943_().transform(normal.set(quad.normal()));
        RenderUtils.fixInvertedFlatCube(cube, normal);
        for (GeoVertex vertex : quad.vertices()) {
          Vector3f position = vertex.position();
          // w = 1 so the translation part of the matrix also applies to positions.
          entry.m_252922_().transform(point.set(position.x(), position.y(), position.z(), 1.0F));
          values[index++] = point.x;
          values[index++] = point.y;
          values[index++] = point.z;
          values[index++] = vertex.texU();
          values[index++] = vertex.texV();
          values[index++] = normal.x;
          values[index++] = normal.y;
          values[index++] = normal.z;
        }
      }
      pose.m_85849_();
    }
    return values;
  }

  /**
   * Creates and caches the frame if needed, which adds to retained, then warms only its per-bone
   * mesh.
   */
  public static void prewarm(BakedGeoModel model) {
    get(model).mesh.prewarm();
  }

  public static boolean warmStep(BakedGeoModel model) {
    // Forces the batch to exist, then returns whatever the batch's own prewarm reports.
    return get(model, true).batch.prewarm();
  }

  private void close() {
    mesh.close();
    if (batch != null) batch.close();
  }

  /**
   * Closes every frame and resets the byte total, so the next get rebuilds from scratch.
   */
  public static void clear() {
    for (GeoMeshFrame frame : CACHES.values()) {
      frame.close();
    }
    CACHES.clear();
    retained = 0;
  }
}
