/*
 * Draws the third eye on a Gear 4 rig's head. surface finds the head bone by name, turns its
 * cubes' faces into the packed quad layout that EyeSurface112.find reads, and caches the bone
 * index and eye rectangle for each bones list. render combines the pose stack with that bone's
 * matrix and passes the result to ThirdEye112.draw.
 */
package com.obtevan.demoniclegends.update19852.client;

import com.obtevan.demoniclegends.gear419529.Gear4Rig19529;
import com.obtevan.demoniclegends.races1960.Race;
import com.obtevan.demoniclegends.races1960.client.RaceClient;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.player.Player;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Draws the third eye on the head of a Gear 4 rig. */
public final class GearEye112 {
    public record Anchor(int bone, EyeSurface112.Surface surface) {}

    /**
     * Keyed by the identity of the bones list; computeIfAbsent records nothing when the lookup
     * yields null, so a rig without a usable head is rescanned on every call.
     */
    private static final Map<Object, Anchor> CACHE = new IdentityHashMap<>();

    public static Anchor surface(Gear4Rig19529.Frame frame) {
        return CACHE.computeIfAbsent(frame.bones(), rig -> {
            // Names are tried in this order, each against every bone while ignoring case; the
            // first bone that yields a surface wins.
            for (String name : new String[]{"head_bm", "head_sm", "head_def", "head"})
                for (int index = 0; index < frame.bones().size(); index++) {
                    Gear4Rig19529.Bone bone = frame.bones().get(index);
                    if (!bone.name().equalsIgnoreCase(name)) continue;
                    List<Float> faces = new ArrayList<>();
                    for (Gear4Rig19529.Cube cube : bone.cubes()) for (int[] quad : Gear4Rig19529.FACES) {
                        float[] a = cube.corners()[quad[0]], b = cube.corners()[quad[1]], c = cube.corners()[quad[2]];
                        // The face normal comes from the cross product of two edges; faces with a
                        // near-zero normal are skipped.
                        Vector3f normal = new Vector3f(b[0] - a[0], b[1] - a[1], b[2] - a[2])
                                .cross(new Vector3f(c[0] - a[0], c[1] - a[1], c[2] - a[2]));
                        if (normal.lengthSquared() < 1.0E-12) continue;
                        normal.normalize();
                        for (int corner : quad) {
                            float[] p = cube.corners()[corner];
                            // Eight floats per corner with zeros in slots 3 and 4, so find's
                            // stride of 32 reads four corners per face.
                            for (float v : new float[]{p[0], p[1], p[2], 0, 0, normal.x, normal.y, normal.z})
                                faces.add(v);
                        }
                    }
                    float[] data = new float[faces.size()]; for (int i = 0; i < data.length; i++) data[i] = faces.get(i);
                    EyeSurface112.Surface surface = EyeSurface112.find(data, 32);
                    if (surface != null) return new Anchor(index, surface);
                }
            return null;
        });
    }

    public static void render(Player player, Gear4Rig19529.Frame frame, PoseStack stack, MultiBufferSource source, int light, boolean firstPerson) {
        if (firstPerson || RaceClient.race(player) != Race.THREE_EYE || player.m_20145_() || player.m_5833_()) return;
        Anchor cached = surface(frame);
        if (cached == null || !frame.visible()[cached.bone]) return;
        Matrix4f model = new Matrix4f(stack.m_85850_().m_252922_()).mul(frame.matrices()[cached.bone]);
        // Normals use the inverse-transpose of the bone matrix so they stay perpendicular to the
        // surface under non-uniform scale.
        Matrix3f normal = new Matrix3f(stack.m_85850_().m_252943_())
                .mul(new Matrix3f(frame.matrices()[cached.bone]).invert().transpose());
        ThirdEye112.draw(cached.surface, model, normal, source, light);
    }

    private GearEye112() {}
}
