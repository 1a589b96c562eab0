/*
 * Draws a held weapon mesh for the entity, including a summon animation in which the weapon slides
 * out of a portal eye and then flies along a curve into the hand; each mesh is loaded from JSON
 * per pool index and cached. render builds a root matrix in the entity's local space by undoing
 * the entity matrix from the arm and halo matrices. draw then walks the part tree from each
 * parentless part and reapplies the entity matrix per vertex. While the weapon crosses the eye, a
 * finite plane z is passed down and each face is cut by clip, so only the side with z at or below
 * the plane shows. renderGuard reuses draw with a pose sampled from an ImuMotion clip.
 */
package com.obtevan.neronaimu.client;

import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.ImuRigSockets;
import com.obtevan.neronaimu.WorldWeaponPool;
import com.obtevan.neronaimu.WrathSweep;
import com.google.gson.Gson;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ImuWeaponRenderer {
    private static final Vector3f HAND = new Vector3f(-0.65625f, 1.425f, -0.009375f);
    /**
     * Pixel-to-block scale on top of the 1/16 conversion; tip and end are measured with it, so
     * they match the non-wrath render scale.
     */
    private static final float SIZE = 1.1f;
    /**
     * Meshes keyed by pool index, filled lazily by model; nothing in this class removes entries.
     */
    private final Map<Integer, Model> cache = new HashMap<>();
    private final Gson gson = new Gson();

    /**
     * Gson fills every field except tip and end, which model computes after parsing. Positions are
     * in pixels and origins are absolute, which is why draw translates by origin minus parent
     * origin.
     */
    private static final class Model {
        String texture;
        float length;
        float tip;
        float end;
        float held_yaw;
        float[] held_grip;
        List<Part> parts;
    }

    /**
     * A node of the part tree: parent is another part's name, or null for a root. motion keys must
     * be sorted by time for the lookup in draw.
     */
    private static final class Part {
        String name;
        String parent;
        float[] origin;
        List<Face> quads;
        List<Key> motion;
        boolean flame;
    }

    private static final class Face {
        float[][] vertices;
        float[][] uv;
    }

    /**
     * rotation is Euler degrees fed to rotate and scale is per axis; both are interpolated
     * linearly between neighbouring keys.
     */
    private static final class Key {
        float time;
        float[] rotation;
        float[] scale;
    }

    /**
     * If reading fails, the exception leaves computeIfAbsent, so nothing is cached and the next
     * call tries again.
     */
    private Model model(int index) {
        return cache.computeIfAbsent(index, i -> {
            ResourceLocation path = new ResourceLocation("demoniclegends",
                    "weapon_models/" + WorldWeaponPool.IDS.get(i) + ".json");
            try (var reader = new InputStreamReader(Minecraft.m_91087_().m_91098_()
                    .m_215593_(path).m_215507_(), StandardCharsets.UTF_8)) {
                var m = gson.fromJson(reader, Model.class);
                // Vertical extent of the mesh relative to the grip, in blocks
                m.tip = -Float.MAX_VALUE;
                m.end = Float.MAX_VALUE;
                for (var p : m.parts) {
                    for (var f : p.quads) {
                        for (float[] v : f.vertices) {
                            // Only the rest pose counts here, with no key rotation or scale.
                            // Example: vertex y 8, origin 0 and grip y 0 give 8 × 1.1 / 16 = 0.55.
                            float y = (v[1] + p.origin[1] - m.held_grip[1]) * SIZE / 16f;
                            m.tip = Math.max(m.tip, y);
                            m.end = Math.min(m.end, y);
                        }
                    }
                }
                return m;
            } catch (Exception ex) {
                throw new IllegalStateException("Cannot load World Weapons mesh " + path, ex);
            }
        });
    }

    /**
     * Smoothstep with the input clamped to 0..1, so motion starts and ends at zero speed; 0.25
     * gives 0.15625 and 0.5 gives 0.5.
     */
    private static float ease(float t) {
        t = Math.max(0, Math.min(1, t));
        return t * t * (3 - 2 * t);
    }

    /**
     * Degrees in; the product Z·Y·X turns a point about X first, then Y, then Z.
     */
    private static Matrix4f rotate(float x, float y, float z) {
        return new Matrix4f().rotateZ((float) Math.toRadians(z))
                .rotateY((float) Math.toRadians(y)).rotateX((float) Math.toRadians(x));
    }

    public void render(ImuEntity e, float partial, Matrix4f entity, Matrix4f arm, Matrix4f halo,
                       float[] socket, Vector3f grip, MultiBufferSource buffers, int light, int overlay) {
        int index = e.weaponIndex();
        // Nothing is drawn for an index outside the pool, or when not summoning and the m_21205_
        // stack reports m_41619_.
        if (index < 0 || index >= WorldWeaponPool.IDS.size() || !e.summoning() && e.m_21205_().m_41619_()) return;

        Model m = model(index);
        // arm and halo include the entity matrix; multiplying by its inverse brings hand and eye
        // into entity-local space, and draw reapplies entity when emitting.
        var inverse = new Matrix4f(entity).invert();
        var hand = new Matrix4f(inverse).mul(arm).translate(grip)
                .mul(rotate(socket[0], socket[1], socket[2]));
        var transform = new Matrix4f(hand);
        float clipping = Float.POSITIVE_INFINITY;
        float t = e.actionTime(partial);
        float morph = e.swordOfWrath() ? WrathSweep.morph(t) : 1;
        // The wrath timeline is stretched so its 1.5-unit draw ends at t 0.8: 0.8 × 1.5 / 0.8 =
        // 1.5.
        float drawTime = e.swordOfWrath() ? t * 1.5f / 0.8f : t;
        if ((e.summoning() || e.swordOfWrath()) && drawTime < 1.5f) {
            // One of 14 eyes on a circle of 16.03 pixels around a point 83.125 pixels up in the
            // halo frame, offset by 0.055 radians and converted to blocks.
            double a = e.portalEye() * Math.PI * 2 / 14 + 0.055;
            var eye = new Vector3f((float) (16.03 * Math.cos(a)) / 16,
                    (float) (83.125 + 16.03 * Math.sin(a)) / 16, 0.2699375f);
            new Matrix4f(inverse).mul(halo).transformPosition(eye);
            var target = hand.getTranslation(new Vector3f());
            // Turns the weapon's +Y onto −Z, so model height y maps to z = grip z − y and the
            // blade points through the eye plane.
            var horizontal = rotate(-90, 0, 0);
            if (drawTime < 1) {
                // The weapon slides out of the portal eye; the part behind the eye plane is clipped
                clipping = eye.z;
                // At drawTime 0 the tip lies 0.125 beyond the plane and the whole mesh is hidden.
                // At 1 the end lies 0.1875 on the kept side and the whole mesh shows. Example: tip
                // 0.55 and end −0.1 move the grip offset from 0.675 to −0.2875.
                eye.z += m.tip + 0.125f + ease(drawTime) * (m.end - 0.1875f - m.tip - 0.125f);
                transform.identity().translate(eye).mul(horizontal);
            } else {
                // Quadratic Bezier flight from the eye to the hand
                eye.z += m.end - 0.1875f;
                float u = ease((drawTime - 1) / 0.5f);
                // Control point is the midpoint pushed 2 blocks along −x and 0.375 along −z,
                // bending the path sideways.
                var mid = new Vector3f(eye).add(target).mul(0.5f).add(-2, 0, -0.375f);
                // At u 0.5 the point is 0.25 eye + 0.5 mid + 0.25 target.
                var position = new Vector3f(eye).mul((1 - u) * (1 - u))
                        .add(new Vector3f(mid).mul(2 * (1 - u) * u))
                        .add(new Vector3f(target).mul(u * u));
                var rotation = horizontal.getNormalizedRotation(new Quaternionf())
                        .nlerp(hand.getNormalizedRotation(new Quaternionf()), u);
                transform.identity().translate(position).rotate(rotation);
            }
        }
        // Shared by every case: scale, yaw the mesh, then shift so the held_grip pixel lands on
        // the transform origin.
        transform.scale(e.swordOfWrath() ? WrathSweep.weaponScale(e) : SIZE)
                .rotateY((float) Math.toRadians(m.held_yaw))
                .translate(-m.held_grip[0] / 16, -m.held_grip[1] / 16, -m.held_grip[2] / 16);
        var out = buffers.m_6299_(RenderType.m_110458_(new ResourceLocation(m.texture)));
        // Wraps render age into [0, length) even when it is negative: age −1 with length 4 gives
        // 3.
        float time = ((e.renderAge(partial) % m.length) + m.length) % m.length;
        for (var p : m.parts) if (p.parent == null)
            draw(p, m, time, new float[]{0, 0, 0}, transform, entity, out, light, overlay, clipping, morph);
    }

    public void renderGuard(ImuEntity e, float partial, Matrix4f entity, Matrix4f halo, ImuMotion motion,
                            boolean high, MultiBufferSource buffers, int light, int overlay) {
        // Pool indices 6 and 2 are fixed for the high and low guards.
        Model m = model(high ? 6 : 2);
        float t = e.guardTime(partial);
        var pose = new float[9];
        // pose holds rotation in slots 0..2 and scale in 6..8; slots 3..5 are not read here.
        motion.sample("sword_guard", high ? "guard_high" : "guard_low", t, pose);
        var point = ImuRigSockets.guardHandleLocal(e, high, t);
        float clipping = Float.POSITIVE_INFINITY;
        if (t < 0.4f) {
            var eye = new Matrix4f(entity).invert().mul(halo)
                    .transformPosition(ImuRigSockets.guardEyePoint(high));
            var canonical = ImuRigSockets.guardEyeLocal(e, high, t);
            // The handle is pulled toward the real eye by weight 1 until t 0.16, then eased to 0
            // by 0.4; t 0.28 gives 0.12 / 0.24 = 0.5, eased to weight 0.5.
            float weight = t < 0.16f ? 1 : 1 - ease((t - 0.16f) / 0.24f);
            point.add(new Vector3f(eye).sub(canonical).mul(weight));
            if (t < 0.16f) clipping = eye.z;
        }
        var transform = new Matrix4f().translate(point).mul(rotate(pose[0], pose[1], pose[2])).scale(
                        pose[6], pose[7], pose[8]).rotateY((float) Math.toRadians(m.held_yaw))
                .translate(-m.held_grip[0] / 16, -m.held_grip[1] / 16, -m.held_grip[2] / 16);
        var out = buffers.m_6299_(RenderType.m_110458_(new ResourceLocation(m.texture)));
        float time = Math.max(0, t) % m.length;
        for (var p : m.parts) if (p.parent == null)
            draw(p, m, time, new float[]{0, 0, 0}, transform, entity, out, light, overlay, clipping, 1);
    }

    private void draw(Part p, Model m, float time, float[] parent, Matrix4f ancestor, Matrix4f entity,
                      VertexConsumer out, int light, int overlay, float plane, float morph) {
        // Flame parts move in y by (origin y − 4)·(morph − 1) pixels, which is 0 when morph is 1;
        // origin y 20 with morph 1.5 gives 8 pixels.
        float shift = p.flame ? (p.origin[1] - 4) * (morph - 1) : 0;
        var local = new Matrix4f(ancestor).translate((p.origin[0] - parent[0]) / 16, (p.origin[1] - parent[1] + shift) / 16,
                (p.origin[2] - parent[2]) / 16);
        if (p.name.equals("Blade")) local.scale(1, morph, 1);
        if (p.motion != null && !p.motion.isEmpty()) {
            var a = p.motion.get(0);
            var b = a;
            // Takes the first key pair whose times bracket time. If none does (before the first
            // key, after the last, or a single key), a and b stay the first key and u is 0,
            // holding that key.
            for (int i = 0; i < p.motion.size() - 1; i++)
                if (time >= p.motion.get(i).time && time <= p.motion.get(i + 1).time) {
                    a = p.motion.get(i);
                    b = p.motion.get(i + 1);
                    break;
                }
            float u = b.time == a.time ? 0 : (time - a.time) / (b.time - a.time);
            var r = new float[3];
            var s = new float[3];
            for (int i = 0; i < 3; i++) {
                r[i] = a.rotation[i] + u * (b.rotation[i] - a.rotation[i]);
                s[i] = a.scale[i] + u * (b.scale[i] - a.scale[i]);
            }
            local.mul(rotate(r[0], r[1], r[2])).scale(s[0], s[1], s[2]);
        }
        var toWorld = new Matrix4f(entity);
        var direct = new Matrix4f(entity).mul(local);
        // The inverse transpose of local keeps normals perpendicular under non-uniform scale
        // before the entity part is applied.
        var normalMatrix = new Matrix3f(entity).mul(new Matrix3f(local).invert().transpose());
        for (var f : p.quads) {
            var v = f.vertices;
            var normal = new Vector3f(v[1][0] - v[0][0], v[1][1] - v[0][1], v[1][2] - v[0][2])
                    .cross(new Vector3f(v[2][0] - v[0][0], v[2][1] - v[0][1], v[2][2] - v[0][2]))
                    .normalize();
            // Unclipped faces go straight through entity × local as one quad; 0x00F000F0 is the
            // packed full-bright light used for flame parts.
            if (!Float.isFinite(plane))
                for (int i = 0; i < 4; i++) out.m_252986_(direct, v[i][0] / 16, v[i][1] / 16, v[i][2] / 16)
                        .m_6122_(255, 255, 255, 255).m_7421_(f.uv[i][0], f.uv[i][1]).m_86008_(overlay)
                        .m_85969_(p.flame ? 0x00F000F0 : light).m_252939_(normalMatrix, normal.x, normal.y, normal.z)
                        .m_5752_();
            else {
                // Clipped faces are first moved to entity-local space so their z compares directly
                // with the plane; toWorld then applies only entity.
                List<Vertex> polygon = new ArrayList<>(4);
                for (int i = 0; i < 4; i++) polygon.add(new Vertex(local.transformPosition(new Vector3f(
                        v[i][0] / 16, v[i][1] / 16, v[i][2] / 16)), f.uv[i][0], f.uv[i][1]));
                if (Float.isFinite(plane)) polygon = clip(polygon, plane);
                // The clipped polygon is fanned from vertex 0, and each triangle is sent as a quad
                // with its last vertex repeated; fewer than 3 vertices emit nothing.
                for (int i = 1; i < polygon.size() - 1; i++)
                    for (var c : new Vertex[]{polygon.get(0), polygon.get(i), polygon.get(i + 1), polygon.get(i + 1)})
                        out.m_252986_(toWorld, c.p.x, c.p.y, c.p.z).m_6122_(255, 255, 255, 255)
                                .m_7421_(c.u, c.v).m_86008_(overlay).m_85969_(p.flame ? 0x00F000F0 : light)
                                .m_252939_(normalMatrix, normal.x, normal.y, normal.z).m_5752_();
            }
        }
        // Scans every part for children by name, passing this part's origin and matrix down so
        // children inherit its motion.
        for (var child : m.parts)
            if (p.name.equals(child.parent)) draw(child, m, time, p.origin, local, entity,
                    out, light, overlay, plane, morph);
    }

    private record Vertex(Vector3f p, float u, float v) {
    }

    // Keeps the part of the polygon with z <= the given plane
    private static List<Vertex> clip(List<Vertex> input, float z) {
        // Walks each edge from previous to current, starting with the closing edge. A crossing
        // adds the cut point, and an inside current vertex adds itself. A quad with z 0, 2, 2, 0
        // against plane 1 yields v0, the midpoint of v0–v1, the midpoint of v2–v3, then v3.
        var output = new ArrayList<Vertex>(6);
        if (input.isEmpty()) return output;
        var previous = input.get(input.size() - 1);
        boolean previousInside = previous.p.z <= z;
        for (var current : input) {
            boolean currentInside = current.p.z <= z;
            if (previousInside != currentInside) {
                // Only reached when the ends lie on opposite sides, so their z values differ and
                // the division is defined.
                float u = (z - previous.p.z) / (current.p.z - previous.p.z);
                output.add(new Vertex(new Vector3f(previous.p).lerp(current.p, u),
                        previous.u + u * (current.u - previous.u),
                        previous.v + u * (current.v - previous.v)));
            }
            if (currentInside) output.add(current);
            previous = current;
            previousInside = currentInside;
        }
        return output;
    }
}
