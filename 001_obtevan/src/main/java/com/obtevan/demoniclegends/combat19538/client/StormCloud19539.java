/*
 * Draws the animated storm cloud at a world position for a given age. rig() assembles a
 * Gear4Rig19529 once from a geometry file and an animation file, then caches it. render() moves
 * the pose, applies NikaVisual128.mesh and draws the animation frame for that age through
 * Gear4Client19529.
 */
package com.obtevan.demoniclegends.combat19538.client;

import com.obtevan.demoniclegends.gear419529.Gear4Rig19529;
import com.obtevan.demoniclegends.gear419529.client.Gear4Client19529;
import com.obtevan.demoniclegends.update19868.NikaVisual128;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Renders the animated storm cloud rig. */
public final class StormCloud19539 {

    private static Gear4Rig19529 rig;
    private static final ResourceLocation SKIN = new ResourceLocation("demoniclegends", "textures/entity/storm_cloud19539.png");

    /**
     * Reads a JSON object from under /assets/demoniclegends/. A missing resource throws
     * NullPointerException and a read error throws IllegalStateException.
     */
    private static JsonObject json(String path) {
        try (InputStream in = StormCloud19539.class.getResourceAsStream("/assets/demoniclegends/" + path)) {
            return JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    /**
     * Cached after the first build. The animations come straight from the animation file's
     * "animations" object, and every bone is marked visible with material "form".
     */
    private static Gear4Rig19529 rig() {
        if (rig != null) return rig;
        JsonObject geometry = json("geo/storm_cloud19539.geo.json").getAsJsonArray("minecraft:geometry")
                .get(0).getAsJsonObject();
        JsonObject root = new JsonObject();
        root.addProperty("namespace", "storm");
        root.add("geometry", geometry);
        root.add("animations", json("animations/storm_cloud19539.animation.json").getAsJsonObject("animations"));
        JsonObject visual = new JsonObject();
        for (var b : geometry.getAsJsonArray("bones")) {
            JsonObject material = new JsonObject();
            material.addProperty("visible", true); material.addProperty("material", "form");
            visual.add(b.getAsJsonObject().get("name").getAsString(), material);
        }
        root.add("visibility", visual);
        return rig = new Gear4Rig19529(root);
    }

    /**
     * Pushes and pops the pose, so the caller's stack is unchanged. at must be in the coordinates
     * the caller's pose already uses, which in Gear5Client19538 are world positions under a
     * camera-relative shift.
     */
    public static void render(PoseStack pose, MultiBufferSource buffer, Vec3 at, double age) {
        pose.m_85836_();
        pose.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
        NikaVisual128.mesh(pose);
        Gear4Client19529.renderFrame(rig().rain(age), SKIN, SKIN, pose, buffer,
                15728880, false);
        pose.m_85849_();
    }

    private StormCloud19539() {}
}
