/*
 * Draws a weapon mesh loaded from JSON at the entity's hand, in a guard pose, or during summon and
 * wrath animations. In those animations the weapon flies out of a portal point and curves into the
 * hand. render and renderGuard each build a model matrix and hand it to draw. draw poses every
 * part through pose, parents first and each part once per call, then either lets the mesh cache
 * render or emits quads itself, clipping them against a z plane when clipZ is finite. Models are
 * parsed and prepared once per weapon index. point, normal, polygon and clipped are scratch
 * buffers reused by every draw, so calls on one instance must not overlap.
 */
package com.obtevan.neronaimu.client;

import com.obtevan.demoniclegends.client.ImuGripClient;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.ImuRigSockets;
import com.obtevan.neronaimu.WorldWeaponPool;
import com.obtevan.neronaimu.WrathSweep;
import com.google.gson.Gson;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Renders World Weapon meshes held by Imu, including the guard pose. */
public final class ImuWeaponRenderer {
    /**
     * Keyed by weapon index. If loading throws inside computeIfAbsent, no entry is stored, so the
     * next call tries the load again.
     */
    private final Map<Integer, Model> cache = new HashMap<>();
    private final Gson gson = new Gson();
    private final Vector3f point = new Vector3f();
    private final Vector3f normal = new Vector3f();
    /**
     * Each row is one vertex as x, y, z, u, v. polygon holds the four corners of the quad being
     * clipped, and clipped receives clip's output.
     */
    private final float[][] polygon = new float[6][5];
    private final float[][] clipped = new float[6][5];

    /**
     * While summoning or in the wrath move, the entity's own weaponIndex wins over the pool index
     * of m_21205_(). The result can be out of range, so callers bounds-check it.
     */
    public static int heldIndex(ImuEntity e) {
        int held = WorldWeaponPool.index(e.m_21205_());
        return e.summoning() || e.swordOfWrath() ? e.weaponIndex() : held;
    }

    public static float heldPitch(ImuEntity e) {
        return -45f;
    }

    public static boolean downward(ImuEntity e) {
        return false;
    }

    public static boolean axe(ImuEntity e) {
        int i = heldIndex(e);
        // True only when the index is inside IDS and names the axe; a negative index gives false.
        return i >= 0 && i < WorldWeaponPool.IDS.size() && WorldWeaponPool.IDS.get(i).equals("skull_crescent_axe");
    }

    public void render(ImuEntity e, float pt, Matrix4f camera, Matrix4f animatedRoot, Matrix4f projection,
            float[] imueffects, Vector3f handOffset, MultiBufferSource bufs, int light, int overlay) {
        int i = heldIndex(e);
        if (i < 0 || i >= WorldWeaponPool.IDS.size()) return;
        // Outside summoning, nothing is drawn when m_41619_() is true for m_21205_().
        if (!e.summoning() && e.m_21205_().m_41619_()) return;

        Model model = model(i);
        float wrathGip = 1.1f;
        // Meshes are scaled by 1.25 for the axe and 1.1 otherwise. prepare bakes 1.1 into tip and
        // end, so swordScale rescales them: for the axe, 1.25 / 1.1 ≈ 1.136, otherwise 1.
        float gip = axe(e) ? 1.25f : wrathGip;
        float swordScale = e.swordOfWrath() ? 1 : gip / wrathGip;
        Matrix4f inverse = new Matrix4f(camera).invert();
        // Undoing the camera here keeps m in pre-camera space. pose multiplies the camera back in,
        // and the clip plane is tested in this space.
        Matrix4f world = new Matrix4f(inverse).mul(animatedRoot);
        Matrix4f hand = new Matrix4f(world).translate(ImuGripClient.held(e, handOffset))
                .mul(rotate(imueffects[0], imueffects[1], imueffects[2]));
        Matrix4f m = new Matrix4f(hand);

        // Infinity disables clipping in draw.
        float clipZ = Float.POSITIVE_INFINITY;
        float t = e.actionTime(pt);
        float app = e.swordOfWrath() ? WrathSweep.morph(t) : 1;
        // In the wrath move, time runs 1.5 / 0.8 = 1.875 times faster, so the flight ends at t =
        // 0.64 instead of 1.5. After the flight, m stays the plain hand matrix.
        float fly = e.swordOfWrath() ? t * 1.5f / 0.8f : t;
        // The weapon first rises out of the portal eye, then curves over into the hand.
        if ((e.summoning() || e.swordOfWrath()) && fly < 1.5f) {
            // The portal point lies on a circle of radius 16.03/16 around height 83.125/16, with
            // portalEye picking one of 14 steps around it. It is then transformed in place by
            // inverse × projection.
            double side = 14.0, f = e.portalEye() * Math.PI * 2 / side + 0.055;
            Vector3f portal = new Vector3f(
                    (float) (16.03 * Math.cos(f)) / 16, (float) (83.125 + 16.03 * Math.sin(f)) / 16, 0.2699375f);
            new Matrix4f(inverse).mul(projection).transformPosition(portal);
            Vector3f shoulder = hand.getTranslation(new Vector3f());
            Matrix4f target = rotate(-90, 0, 0);
            if (fly < 1) {
                // During the rise, only geometry at or below the portal's z is kept. Easing the z
                // offset from a tip-based to an end-based value slides the mesh across that plane.
                clipZ = portal.z;
                portal.z += model.tip * swordScale + 0.125f
                        + ease(fly) * (model.end * swordScale - 0.1875f - model.tip * swordScale - 0.125f);
                m.identity().translate(portal).mul(target);
            } else {
                portal.z += model.end * swordScale - 0.1875f;
                // s eases over fly 1..1.5. The position follows a quadratic Bezier from portal to
                // shoulder whose control point is their midpoint shifted by (-2, 0, -0.375). For
                // example, s = 0.5 gives 0.25·portal + 0.5·curve + 0.25·shoulder. The rotation
                // nlerps from the portal pose to the hand's.
                float s = ease((fly - 1) / 0.5f);
                Vector3f curve = new Vector3f(portal).add(shoulder).mul(0.5f).add(-2, 0, -0.375f);
                Vector3f origin = new Vector3f(portal).mul((1 - s) * (1 - s))
                        .add(curve.mul(2 * (1 - s) * s)).add(new Vector3f(shoulder).mul(s * s));
                Quaternionf orientation = target.getNormalizedRotation(new Quaternionf())
                        .nlerp(hand.getNormalizedRotation(new Quaternionf()), s);
                m.identity().translate(origin).rotate(orientation);
            }
        }
        // In the wrath move, WrathSweep.weaponScale replaces the fixed scale.
        float entrance = e.swordOfWrath() ? WrathSweep.weaponScale(e) : gip;
        float grip = WorldWeaponPool.IDS.get(i).equals("longinus_spear") ? -16.08f : model.held_grip[1];
        // Order matters: scale, then yaw, then shift by the grip point in pixels/16, so the grip
        // lands on the anchor whatever the scale.
        m.scale(entrance).rotateY((float) Math.toRadians(model.held_yaw))
                .translate(-model.held_grip[0] / 16, -grip / 16, -model.held_grip[2] / 16);
        // Double modulo keeps the frame in [0, length) for negative ages too, e.g. age -1 with
        // length 20 gives 19.
        float frame = (e.renderAge(pt) % model.length + model.length) % model.length;
        draw(model, frame, m, camera, bufs, light, overlay, clipZ, app);
    }

    public void renderGuard(ImuEntity e, float pt, Matrix4f camera, Matrix4f animatedRoot,
            ImuMotion motion, boolean high, MultiBufferSource bufs, int light, int overlay) {
        // Guard poses always use pool index 6 for high and 2 for low, whatever the held item.
        int i = high ? 6 : 2;
        Model model = model(i);
        float tick = e.guardTime(pt);
        float[] transform = new float[9];
        // Rotation degrees are read from entries 0..2 and scale from 6..8; entries 3..5 are not
        // read here.
        motion.sample("sword_guard", high ? "guard_high" : "guard_low", tick, transform);
        float clipZ = Float.POSITIVE_INFINITY;
        Vector3f anchor = ImuGripClient.guard(ImuRigSockets.guardHandleLocal(e, high, tick));
        // Before tick 0.4 the handle is pulled toward the eye point. It gets the full offset up to
        // 0.16, then eases out to none by 0.4; tick 0.28 gives ease(0.5) = 0.5, half the offset.
        // Clipping applies only before 0.16.
        if (tick < .4f) {
            Vector3f eye = new Matrix4f(camera).invert().mul(animatedRoot)
                    .transformPosition(ImuRigSockets.guardEyePoint(high));
            Vector3f source = ImuRigSockets.guardEyeLocal(e, high, tick);
            anchor.add(new Vector3f(eye).sub(source).mul(tick < .16f ? 1 : 1 - ease((tick - .16f) / .24f)));
            if (tick < .16f) clipZ = eye.z;
        }
        Matrix4f m = new Matrix4f().translate(anchor)
                .mul(rotate(transform[0], transform[1], transform[2]))
                .scale(transform[6], transform[7], transform[8])
                .rotateY((float) Math.toRadians(model.held_yaw))
                .translate(-model.held_grip[0] / 16, -model.held_grip[1] / 16, -model.held_grip[2] / 16);
        draw(model, Math.max(0, tick) % model.length, m, camera, bufs, light, overlay, clipZ, 1);
    }

    private Model model(int i) {
        return cache.computeIfAbsent(i, k -> {
            ResourceLocation id = new ResourceLocation("demoniclegends",
                    "weapon_models/" + WorldWeaponPool.IDS.get(k) + ".json");
            try (InputStreamReader r = new InputStreamReader(Minecraft.m_91087_().m_91098_()
                    .m_215593_(id).m_215507_(), StandardCharsets.UTF_8)) {
                Model m = gson.fromJson(r, Model.class);
                // Gson leaves transient fields unset, so prepare must run before the model is
                // used.
                m.prepare();
                return m;
            } catch (Exception ex) {
                throw new IllegalStateException("Cannot load World Weapons mesh " + id, ex);
            }
        });
    }

    private void draw(Model model, float frame, Matrix4f m, Matrix4f camera, MultiBufferSource bufs,
            int light, int overlay, float clipZ, float scaleY) {
        // Resetting ready lets pose compute each part once per draw, whatever order parents appear
        // in.
        Arrays.fill(model.ready, false);
        for (int i = 0; i < model.parts.size(); i++) pose(model, i, frame, m, camera, scaleY);
        // A plane maps by the inverse transpose of the point transform. This carries the plane z =
        // clipZ from pre-camera space into camera space for the mesh cache.
        Vector4f clip = Float.isFinite(clipZ)
                ? new Matrix4f(camera).invert().transpose().transform(new Vector4f(0, 0, 1, -clipZ)) : null;
        // When the mesh cache reports it rendered, the per-quad path below is skipped.
        if (model.mesh.renderClipped(model.resource, bufs, model.poses, model.normals, model.visible,
                clip, light, overlay)) return;
        VertexConsumer vertices = bufs.m_6299_(RenderType.m_110458_(model.resource));
        for (int i = 0; i < model.vertices.length; i++) {
            if (!model.visible[i]) continue;
            float[] v = model.vertices[i];
            // Flame parts get a fixed light value instead of the passed one.
            int partLight = model.parts.get(i).flame ? 15728880 : light;
            // Each quad takes 32 floats: four vertices of x, y, z, u, v and normal. The normal is
            // read once per quad because prepare writes the same face normal to all four.
            for (int j = 0; j < v.length; j += 32) {
                model.normals[i].transform(normal.set(v[j + 5], v[j + 6], v[j + 7]));
                if (!Float.isFinite(clipZ)) {
                    for (int k = j; k < j + 32; k += 8) {
                        model.poses[i].transformPosition(point.set(v[k], v[k + 1], v[k + 2]));
                        emit(vertices, point.x, point.y, point.z,
                                v[k + 3], v[k + 4], partLight, overlay);
                    }
                    continue;
                }
                // The clipped path uses locals (pre-camera) so z is compared in the same space as
                // clipZ; emitLocal applies the camera afterwards.
                for (int k = 0; k < 4; k++) {
                    int p = j + k * 8;
                    model.locals[i].transformPosition(point.set(v[p], v[p + 1], v[p + 2]));
                    float[] q = polygon[k];
                    q[0] = point.x; q[1] = point.y; q[2] = point.z; q[3] = v[p + 3]; q[4] = v[p + 4];
                }
                int n = clip(clipZ);
                // The clipped polygon is fanned from vertex 0. Each triangle is written as four
                // vertices, repeating the last, so it fills one quad. Fewer than three vertices
                // emit nothing.
                for (int k = 1; k < n - 1; k++) {
                    emitLocal(vertices, camera, clipped[0], partLight, overlay);
                    emitLocal(vertices, camera, clipped[k], partLight, overlay);
                    emitLocal(vertices, camera, clipped[k + 1], partLight, overlay);
                    emitLocal(vertices, camera, clipped[k + 1], partLight, overlay);
                }
            }
        }
    }

    private void emitLocal(VertexConsumer vertices, Matrix4f camera, float[] q, int light, int overlay) {
        camera.transformPosition(point.set(q[0], q[1], q[2]));
        emit(vertices, point.x, point.y, point.z, q[3], q[4], light, overlay);
    }

    private void emit(VertexConsumer vertices, float x, float y, float z, float u, float v,
            int light, int overlay) {
        vertices.m_5483_(x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v)
                .m_86008_(overlay).m_85969_(light).m_5601_(normal.x, normal.y, normal.z).m_5752_();
    }

    /** Clips the current quad against the plane at {@code z}, keeping the side at or below it. */
    private int clip(float z) {
        // Single-plane clipping walks edges 3→0, 0→1, 1→2, 2→3. A crossing edge adds an
        // interpolated vertex, and a kept corner is copied. Sides differ on a crossing, so the
        // divisor is never zero. Example: previous z 0, current z 2, plane 1 gives k = 0.5. A quad
        // yields 0 to 5 vertices.
        int count = 0;
        float[] previous = polygon[3];
        boolean before = previous[2] <= z;
        for (int c = 0; c < 4; c++) {
            float[] current = polygon[c];
            boolean now = current[2] <= z;
            if (before != now) {
                float k = (z - previous[2]) / (current[2] - previous[2]);
                for (int b = 0; b < 5; b++)
                    clipped[count][b] = previous[b] + k * (current[b] - previous[b]);
                count++;
            }
            if (now) System.arraycopy(current, 0, clipped[count++], 0, 5);
            previous = current;
            before = now;
        }
        return count;
    }

    private static float ease(float x) {
        // Smoothstep clamped to [0, 1]: ease(0.25) = 0.15625 and ease(0.5) = 0.5.
        x = Math.max(0, Math.min(1, x));
        return x * x * (3 - 2 * x);
    }

    private static Matrix4f rotate(float xDeg, float yDeg, float zDeg) {
        // Post-multiplying Z, Y, X means a vector is rotated about X first, then Y, then Z.
        return new Matrix4f().rotateZ((float) Math.toRadians(zDeg))
                .rotateY((float) Math.toRadians(yDeg)).rotateX((float) Math.toRadians(xDeg));
    }

    private static void pose(Model model, int i, float frame, Matrix4f base, Matrix4f camera, float scaleY) {
        if (model.ready[i]) return;
        Part part = model.parts.get(i);
        int parent = model.parents[i];
        // Recursing to the parent first makes model.locals[parent] ready before it is copied
        // below.
        if (parent >= 0) pose(model, parent, frame, base, camera, scaleY);
        float[] parentOrigin = parent < 0 ? model.zero : model.parts.get(parent).origin;
        // Flame parts are shifted in y by (origin y − 4)·(scaleY − 1). For example, origin y 12
        // and scaleY 0.5 give −4 pixels.
        float privateScale = part.flame ? (part.origin[1] - 4) * (scaleY - 1) : 0;
        Matrix4f m = model.locals[i].set(parent < 0 ? base : model.locals[parent])
                .translate((part.origin[0] - parentOrigin[0]) / 16,
                        (part.origin[1] - parentOrigin[1] + privateScale) / 16,
                        (part.origin[2] - parentOrigin[2]) / 16);
        // The floor of .0001 keeps the matrix invertible for the normal matrix below, even when
        // scaleY is zero.
        if (part.name.equals("Blade")) m.scale(1, Math.max(.0001f, scaleY), 1);
        if (part.motion != null && !part.motion.isEmpty()) {
            Key a = part.motion.get(0), b = a;
            // The first pair of keys that brackets frame is used. If none does, a and b both stay
            // the first key and f is 0, so that key is held. Equal key times also give f = 0.
            for (int k = 0; k < part.motion.size() - 1; k++)
                if (frame >= part.motion.get(k).time && frame <= part.motion.get(k + 1).time) {
                    a = part.motion.get(k); b = part.motion.get(k + 1); break;
                }
            float f = b.time == a.time ? 0 : (frame - a.time) / (b.time - a.time);
            m.rotateZ((float) Math.toRadians(mix(a.rotation[2], b.rotation[2], f)))
                    .rotateY((float) Math.toRadians(mix(a.rotation[1], b.rotation[1], f)))
                    .rotateX((float) Math.toRadians(mix(a.rotation[0], b.rotation[0], f)))
                    .scale(mix(a.scale[0], b.scale[0], f), mix(a.scale[1], b.scale[1], f),
                            mix(a.scale[2], b.scale[2], f));
        }
        model.poses[i].set(camera).mul(m);
        // Inverse transpose of the pose's upper 3×3 gives the normal matrix.
        model.normals[i].set(model.poses[i]).invert().transpose();
        // Only Blade and flame parts hide, and only when scaleY has collapsed to .0001 or less.
        model.visible[i] = scaleY > .0001f || (!part.name.equals("Blade") && !part.flame);
        model.ready[i] = true;
    }

    private static float mix(float a, float b, float f) { return a + f * (b - a); }

    private record Vertex(Vector3f p, float u, float v) {}

    private static final class Model {
        String texture;
        float length;
        float tip;
        float end;
        float held_yaw;
        float[] held_grip;
        List<Part> parts;
        transient float[][] vertices;
        transient int[] parents;
        transient Matrix4f[] locals, poses;
        transient Matrix3f[] normals;
        transient boolean[] ready, visible;
        transient float[] zero = new float[3];
        transient ResourceLocation resource;
        transient ImuMeshCache mesh;

        /**
         * Turns the parsed parts into flat vertex arrays, fills the transient pose buffers, and
         * measures the mesh's height range. It sets p.quads to null afterwards, so it can run only
         * once per model.
         */
        void prepare() {
            vertices = new float[parts.size()][];
            parents = new int[parts.size()];
            locals = new Matrix4f[parts.size()];
            poses = new Matrix4f[parts.size()];
            normals = new Matrix3f[parts.size()];
            ready = new boolean[parts.size()];
            visible = new boolean[parts.size()];
            boolean[] flame = new boolean[parts.size()];
            resource = new ResourceLocation(texture);
            // The floor of .05 keeps the frame modulo in render and renderGuard from dividing by
            // zero.
            length = Math.max(.05f, length);
            tip = -Float.MAX_VALUE;
            end = Float.MAX_VALUE;
            Map<String, Integer> byName = new HashMap<>();
            // With duplicate part names, the later part wins as a parent target.
            for (int i = 0; i < parts.size(); i++) byName.put(parts.get(i).name, i);
            Vector3f h = new Vector3f();
            Vector3f h2 = new Vector3f();
            for (int i = 0; i < parts.size(); i++) {
                Part p = parts.get(i);
                // An unknown parent name throws with this message.
                parents[i] = p.parent == null ? -1 : Objects.requireNonNull(byName.get(p.parent), "Unknown weapon parent");
                flame[i] = p.flame;
                locals[i] = new Matrix4f();
                poses[i] = new Matrix4f();
                normals[i] = new Matrix3f();
                float[] data = new float[p.quads.size() * 32];
                int o = 0;
                for (Face face : p.quads) {
                    float[][] q = face.vertices;
                    h.set(q[1][0] - q[0][0], q[1][1] - q[0][1], q[1][2] - q[0][2])
                            .cross(h2.set(q[2][0] - q[0][0], q[2][1] - q[0][1], q[2][2] - q[0][2]));
                    // The face normal is (q1 − q0) × (q2 − q0); a degenerate face falls back to
                    // straight up.
                    if (h.lengthSquared() > 1e-10f) h.normalize(); else h.set(0, 1, 0);
                    for (int k = 0; k < 4; k++) {
                        // tip and end are the highest and lowest vertex heights above the grip, in
                        // blocks scaled by 1.1. render uses them to slide the mesh out of the
                        // portal.
                        float y = (q[k][1] + p.origin[1] - held_grip[1]) * 1.1f / 16;
                        tip = Math.max(tip, y); end = Math.min(end, y);
                        data[o++] = q[k][0] / 16; data[o++] = q[k][1] / 16; data[o++] = q[k][2] / 16;
                        data[o++] = face.uv[k][0]; data[o++] = face.uv[k][1];
                        data[o++] = h.x; data[o++] = h.y; data[o++] = h.z;
                    }
                }
                vertices[i] = data;
                p.quads = null;
            }
            mesh = new ImuMeshCache(vertices, flame);
        }
    }

    private static final class Part {
        String name, parent;
        float[] origin;
        List<Face> quads;
        List<Key> motion;
        boolean flame;
    }

    private static final class Face { float[][] vertices, uv; }

    private static final class Key { float time; float[] rotation, scale; }
}
