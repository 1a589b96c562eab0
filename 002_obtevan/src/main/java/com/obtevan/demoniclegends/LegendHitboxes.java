/*
 * Builds and updates multi-box hitboxes for legend entities from per-model regions in a bundled
 * JSON resource. load parses that resource once, at class initialization. coalesce merges touching
 * boxes that share a bone and sorts each list by bone. create picks the region lists that match an
 * entity's Profile and wraps each region in a LegendPart. update samples the rig pose into the
 * entity's State, builds a world matrix from yaw and optional dragon scale, and places each active
 * part around the entity's position.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.upgrade.NidhoggScaling;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public final class LegendHitboxes {
    /**
     * bone indexes the matrix array that RigPose.sample returns; bounds are untransformed and are
     * only placed in the world by update.
     */
    public record Region(String model, String name, int bone, AABB bounds) {}
    /**
     * Scratch objects returned by entity.hitboxState() and overwritten on each update, so no
     * matrices are allocated per tick.
     */
    public static final class State {
        final RigPose.Buffer pose = new RigPose.Buffer();
        final Matrix4f world = new Matrix4f();
        final Matrix4f bone = new Matrix4f();
    }
    /**
     * A missing or malformed resource throws during class initialization, so the whole class
     * becomes unusable.
     */
    private static final Map<String, List<Region>> REGIONS = load();

    private static Map<String, List<Region>> load() {
        try (InputStream input = LegendHitboxes.class.getResourceAsStream("/assets/demoniclegends/hit_regions.json")) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(input),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, List<Region>> models = new HashMap<>();
            for (Map.Entry<String, JsonElement> model : root.entrySet()) {
                List<Region> regions = new ArrayList<>();
                for (JsonElement value : model.getValue().getAsJsonArray()) {
                    JsonObject item = value.getAsJsonObject();
                    JsonArray min = item.getAsJsonArray("min");
                    JsonArray max = item.getAsJsonArray("max");
                    // Each item needs name, bone, and min and max arrays of at least three
                    // numbers; a missing key throws while loading.
                    regions.add(new Region(model.getKey(), item.get("name").getAsString(), item.get("bone").getAsInt(),
                            new AABB(min.get(0).getAsDouble(), min.get(1).getAsDouble(), min.get(2).getAsDouble(),
                                    max.get(0).getAsDouble(), max.get(1).getAsDouble(), max.get(2).getAsDouble())));
                }
                models.put(model.getKey(), coalesce(regions));
            }
            return Map.copyOf(models);
        } catch (IOException error) {
            throw new IllegalStateException(error);
        }
    }

    // Merges touching boxes on the same bone; restarts the scan after each merge.
    private static List<Region> coalesce(List<Region> regions) {
        List<Region> result = new ArrayList<>();
        for (Region region : regions) {
            for (int index = 0; index < result.size(); index++) {
                Region target = result.get(index);
                if (region.bone == target.bone && region.model.equals(target.model) && touches(region.bounds, target.bounds)) {
                    AABB a = region.bounds;
                    AABB b = target.bounds;
                    region = new Region(region.model, region.name, region.bone, new AABB(
                            Math.min(a.f_82288_, b.f_82288_), Math.min(a.f_82289_, b.f_82289_), Math.min(a.f_82290_, b.f_82290_),
                            Math.max(a.f_82291_, b.f_82291_), Math.max(a.f_82292_, b.f_82292_), Math.max(a.f_82293_, b.f_82293_)));
                    result.remove(index);
                    // Setting index to -1 restarts at 0 after the increment, because the grown box
                    // may now touch boxes already passed: with result [A, C], B joins A, the
                    // restart lets AB reach C, and one box ABC is added.
                    index = -1;
                }
            }
            result.add(region);
        }
        // Sorting groups same-bone regions within each model list, so update can compute each bone
        // matrix once per run of parts.
        result.sort(Comparator.comparingInt(Region::bone));
        return List.copyOf(result);
    }

    private static boolean touches(AABB a, AABB b) {
        // A 0.02 tolerance lets near misses merge: maxX 1.00 against minX 1.015 leaves a gap of
        // 0.015 and counts as touching.
        double gap = 0.02;
        return a.f_82288_ <= b.f_82291_ + gap && a.f_82291_ + gap >= b.f_82288_
                && a.f_82289_ <= b.f_82292_ + gap && a.f_82292_ + gap >= b.f_82289_
                && a.f_82290_ <= b.f_82293_ + gap && a.f_82293_ + gap >= b.f_82290_;
    }

    public static LegendPart[] create(LegendEntity entity) {
        List<LegendPart> parts = new ArrayList<>();
        Profile profile = entity.profile();
        // LOKI collects both the loki and nidhogg lists, while NIDHOGG collects only nidhogg.
        if (profile == Profile.LOKI)
            for (Region region : REGIONS.get("loki")) parts.add(new LegendPart(entity, region));
        if (profile == Profile.LOKI || profile == Profile.NIDHOGG)
            for (Region region : REGIONS.get("nidhogg")) parts.add(new LegendPart(entity, region));
        // demonicGiant profiles must have a list under profile.id, since get is iterated without a
        // default; expansion profiles fall back to none, and MARS reads mars_yokai.
        if (profile.demonicGiant())
            for (Region region : REGIONS.get(profile.id)) parts.add(new LegendPart(entity, region));
        if (profile.expansion())
            for (Region region : REGIONS.getOrDefault(profile == Profile.MARS ? "mars_yokai" : profile.id, List.of()))
                parts.add(new LegendPart(entity, region));
        return parts.toArray(LegendPart[]::new);
    }

    public static AABB transform(AABB box, Matrix4f matrix) {
        return transform(box, matrix, 0, 0, 0);
    }

    /**
     * Moves the box center through the matrix and widens the half-extents by the absolute linear
     * terms, giving the axis-aligned box that holds the rotated box. For example, a unit box under
     * a 45° Y rotation gets x and z half-extents of 0.5·0.707 + 0.5·0.707 ≈ 0.707. x, y and z are
     * then added as a plain offset.
     */
    private static AABB transform(AABB box, Matrix4f matrix, double x, double y, double z) {
        double cx = (box.f_82288_ + box.f_82291_) * 0.5;
        double cy = (box.f_82289_ + box.f_82292_) * 0.5;
        double cz = (box.f_82290_ + box.f_82293_) * 0.5;
        double ex = (box.f_82291_ - box.f_82288_) * 0.5;
        double ey = (box.f_82292_ - box.f_82289_) * 0.5;
        double ez = (box.f_82293_ - box.f_82290_) * 0.5;
        double nx = matrix.m00() * cx + matrix.m10() * cy + matrix.m20() * cz + matrix.m30();
        double ny = matrix.m01() * cx + matrix.m11() * cy + matrix.m21() * cz + matrix.m31();
        double nz = matrix.m02() * cx + matrix.m12() * cy + matrix.m22() * cz + matrix.m32();
        double rx = Math.abs(matrix.m00()) * ex + Math.abs(matrix.m10()) * ey + Math.abs(matrix.m20()) * ez;
        double ry = Math.abs(matrix.m01()) * ex + Math.abs(matrix.m11()) * ey + Math.abs(matrix.m21()) * ez;
        double rz = Math.abs(matrix.m02()) * ex + Math.abs(matrix.m12()) * ey + Math.abs(matrix.m22()) * ez;
        return new AABB(x + nx - rx, y + ny - ry, z + nz - rz, x + nx + rx, y + ny + ry, z + nz + rz);
    }

    public static void update(LegendEntity entity, LegendPart[] parts) {
        if (parts.length == 0) return;
        State state = entity.hitboxState();
        Matrix4f[] pose = RigPose.sample(entity, 0, true, state.pose);
        // The rotation is 180 minus f_20883_ degrees about Y, with dragon scaling after it; the
        // entity position is not in the matrix but is added in transform.
        state.world.identity().rotateY((float) Math.toRadians(180.0F - entity.f_20883_));
        if (entity.dragon()) state.world.scale(NidhoggScaling.scale(entity));
        int cached = -1;
        for (LegendPart part : parts) {
            if (!part.active()) {
                part.deactivate();
                continue;
            }
            // The bone matrix is reused while consecutive active parts share a bone; skipping an
            // inactive part leaves cached and state.bone unchanged, so the reuse still holds
            // across it.
            if (cached != part.region().bone()) {
                cached = part.region().bone();
                // The result is world times pose, so the pose acts on the region first and the
                // world rotation and scale follow.
                state.bone.set(state.world).mul(pose[cached]);
            }
            part.place(transform(part.region().bounds(), state.bone, entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
        }
    }
}
