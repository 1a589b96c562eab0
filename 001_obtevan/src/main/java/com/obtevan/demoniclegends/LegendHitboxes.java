/*
 * Builds and positions a legend's multi-part hitboxes from per-model, per-bone boxes read from a
 * JSON resource. The table is loaded once into an immutable map when the class initialises. create
 * picks the region lists that match the entity's profile. update, called with those parts, samples
 * the rig pose, turns each active part's box into a world-space box and places the part. Each
 * entity supplies a State whose pose buffer and matrices are reused across updates.
 */
package com.obtevan.demoniclegends;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public final class LegendHitboxes {
    /**
     * Bounds are in the bone's model space, and bone indexes the matrix array returned by
     * RigPose.sample.
     */
    public record Region(String model, String name, int bone, AABB bounds) {}

    /**
     * update overwrites all three fields, so one State must not serve two entities at the same
     * time.
     */
    public static final class State {
        final RigPose.Buffer pose = new RigPose.Buffer();
        final Matrix4f world = new Matrix4f();
        final Matrix4f bone = new Matrix4f();
    }

    /**
     * Loaded during static initialisation, so a missing resource makes class initialisation fail.
     */
    private static final Map<String, List<Region>> REGIONS = load();

    private static Map<String, List<Region>> load() {
        try (InputStream in = LegendHitboxes.class.getResourceAsStream("/assets/demoniclegends/hit_regions.json")) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, List<Region>> map = new HashMap<>();
            for (var entry : root.entrySet()) {
                List<Region> list = new ArrayList<>();
                for (JsonElement v : entry.getValue().getAsJsonArray()) {
                    JsonObject r = v.getAsJsonObject();
                    JsonArray lo = r.getAsJsonArray("min"), hi = r.getAsJsonArray("max");
                    list.add(new Region(entry.getKey(), r.get("name").getAsString(), r.get("bone").getAsInt(),
                            new AABB(lo.get(0).getAsDouble(), lo.get(1).getAsDouble(), lo.get(2).getAsDouble(),
                                    hi.get(0).getAsDouble(), hi.get(1).getAsDouble(), hi.get(2).getAsDouble())));
                }
                // Copied into immutable lists so that callers cannot change the shared table.
                map.put(entry.getKey(), List.copyOf(list));
            }
            return Map.copyOf(map);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static LegendPart[] create(LegendEntity owner) {
        List<LegendPart> parts = new ArrayList<>();
        // A Loki gets both the loki and the nidhogg regions, appended in that order.
        if (owner.profile() == Profile.LOKI) for (Region r : REGIONS.get("loki")) parts.add(new LegendPart(owner, r));
        if (owner.profile() == Profile.LOKI || owner.profile() == Profile.NIDHOGG) {
            for (Region r : REGIONS.get("nidhogg")) parts.add(new LegendPart(owner, r));
        }
        // Demonic giants read their entry with get, so their id must be present in the JSON;
        // expansion profiles below fall back to an empty list instead.
        if (owner.profile().demonicGiant()) {
            for (Region r : REGIONS.get(owner.profile().id)) parts.add(new LegendPart(owner, r));
        }
        if (owner.profile().expansion()) {
            // MARS reads the mars_yokai entry instead of its own id.
            for (Region r : REGIONS.getOrDefault(owner.profile() == Profile.MARS
                    ? "mars_yokai" : owner.profile().id, List.of())) {
                parts.add(new LegendPart(owner, r));
            }
        }
        return parts.toArray(LegendPart[]::new);
    }

    public static AABB transform(AABB box, Matrix4f matrix) {
        return transform(box, matrix, 0, 0, 0);
    }

    // Transforms the box's centre and half-extents, giving the axis-aligned box enclosing the result
    private static AABB transform(AABB box, Matrix4f matrix, double ox, double oy, double oz) {
        // Works on the centre and half-extents; summing absolute matrix terms gives the tightest
        // axis-aligned box. Example: a 0..1 cube under a 90-degree Y rotation keeps half-extents
        // of 0.5 and moves its centre to (0.5, 0.5, -0.5).
        double x = (box.f_82288_ + box.f_82291_) * .5, y = (box.f_82289_ + box.f_82292_) * .5, z = (box.f_82290_ + box.f_82293_) * .5;
        double hx = (box.f_82291_ - box.f_82288_) * .5, hy = (box.f_82292_ - box.f_82289_) * .5, hz = (box.f_82293_ - box.f_82290_) * .5;
        // JOML names elements mCR, meaning column C and row R, so these rows apply the full affine
        // transform, translation included, to the centre.
        double cx = matrix.m00() * x + matrix.m10() * y + matrix.m20() * z + matrix.m30();
        double cy = matrix.m01() * x + matrix.m11() * y + matrix.m21() * z + matrix.m31();
        double cz = matrix.m02() * x + matrix.m12() * y + matrix.m22() * z + matrix.m32();
        double ex = Math.abs(matrix.m00()) * hx + Math.abs(matrix.m10()) * hy + Math.abs(matrix.m20()) * hz;
        double ey = Math.abs(matrix.m01()) * hx + Math.abs(matrix.m11()) * hy + Math.abs(matrix.m21()) * hz;
        double ez = Math.abs(matrix.m02()) * hx + Math.abs(matrix.m12()) * hy + Math.abs(matrix.m22()) * hz;
        return new AABB(ox + cx - ex, oy + cy - ey, oz + cz - ez, ox + cx + ex, oy + cy + ey, oz + cz + ez);
    }

    public static void update(LegendEntity owner, LegendPart[] parts) {
        // With no parts, pose sampling is skipped.
        if (parts.length == 0) return;
        State state = owner.hitboxState();
        Matrix4f[] matrices = RigPose.sample(owner, 0, true, state.pose);
        // Model space is turned about Y by 180 minus f_20883_ degrees before the bone transforms
        // are applied.
        state.world.identity().rotateY((float) Math.toRadians(180 - owner.f_20883_));
        // Caches the combined matrix for the last bone used, so consecutive parts on the same bone
        // reuse it instead of multiplying again.
        int bone = -1;
        for (LegendPart part : parts) {
            // Parking leaves the bone cache untouched, so the cache is still valid for the next
            // active part.
            if (!part.active()) part.deactivate();
            else {
                if (bone != part.region().bone()) {
                    bone = part.region().bone();
                    state.bone.set(state.world).mul(matrices[bone]);
                }
                // The owner's coordinates are added after the matrix, so the matrices only work
                // relative to the entity.
                part.place(transform(part.region().bounds(), state.bone, owner.m_20185_(), owner.m_20186_(), owner.m_20189_()));
            }
        }
    }
}
