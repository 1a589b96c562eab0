/*
 * Draws a summoned fist effect on the client as a chain of textured arm boxes followed by a posed
 * fist model. BajrangVisual19542 turns progress and the origin, cursor and portal points into a
 * pose and a list of boxes. render writes the boxes straight into the ARM buffer, then moves the
 * pose stack to the fist and hands the lazily built rig to Gear4Client19529.
 */
package com.obtevan.demoniclegends.combat19542.client;

import com.obtevan.demoniclegends.combat19542.BajrangVisual19542;
import com.obtevan.demoniclegends.gear419529.Gear4Rig19529;
import com.obtevan.demoniclegends.gear419529.client.Gear4Client19529;
import com.obtevan.demoniclegends.update19526.EffectShape19526;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class BajrangClient19542 {
    public static final ResourceLocation FIST = new ResourceLocation("demoniclegends", "textures/entity/bajrang_fist19542.png");
    public static final ResourceLocation ARM = new ResourceLocation("demoniclegends", "textures/entity/bajrang_arm19542.png");
    /**
     * Set only by a successful build in rig() and reused afterwards; it stays null if loading
     * throws, so the next call tries again.
     */
    private static Gear4Rig19529 rig;

    public static Gear4Rig19529 rig() {
        if (rig != null) return rig;
        try (InputStream stream = BajrangClient19542.class.getResourceAsStream(
                "/assets/demoniclegends/geo/bajrang_fist19542.geo.json")) {
            // Only the first entry of the file's minecraft:geometry array is used; the model
            // object Gear4Rig19529 takes is assembled around it.
            JsonObject geometry = JsonParser.parseReader(new InputStreamReader(
                    Objects.requireNonNull(stream), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
            JsonObject model = new JsonObject();
            JsonObject visibility = new JsonObject();
            JsonObject animations = new JsonObject();
            JsonObject attack = new JsonObject();
            // Every bone named in the geometry is marked visible with material form, so a bone
            // added to the file shows up without changes here.
            for (JsonElement element : geometry.getAsJsonArray("bones")) {
                JsonObject bone = new JsonObject();
                bone.addProperty("visible", true);
                bone.addProperty("material", "form");
                visibility.add(element.getAsJsonObject().get("name").getAsString(), bone);
            }
            // One attack animation is registered with an empty bones object, so the name exists
            // but moves no bones.
            attack.add("bones", new JsonObject());
            animations.add("animation.bajrang.attack", attack);
            model.addProperty("namespace", "bajrang");
            model.add("geometry", geometry);
            model.add("visibility", visibility);
            model.add("animations", animations);
            return rig = new Gear4Rig19529(model);
        } catch (IOException error) {
            throw new IllegalStateException("Bajrang fist geometry is missing", error);
        }
    }

    public static void render(PoseStack stack, MultiBufferSource buffer, double progress, Vec3 origin,
                              Vec3 cursor, Vec3 portal) {
        BajrangVisual19542.Pose pose = BajrangVisual19542.pose(progress, origin, cursor, portal);
        // All arm boxes share one consumer for the ARM texture and use the current top pose, so
        // they land in the caller's frame without a push.
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(ARM));
        PoseStack.Pose last = stack.m_85850_();
        for (EffectShape19526.Box box : BajrangVisual19542.arm(pose, progress)) {
            for (int[] face : EffectShape19526.FACES) {
                for (int corner = 0; corner < 4; corner++) {
                    double[] point = box.vertices()[face[corner]];
                    consumer.m_252986_(last.m_252922_(), (float) point[0], (float) point[1], (float) point[2])
                            .m_6122_(255, 255, 255, 255)
                            .m_7421_(corner < 2 ? .125F : .875F, corner == 0 || corner == 3 ? .125F : .875F)
                            .m_86008_(OverlayTexture.f_118083_)
                            .m_85969_(15728880)
                            .m_5601_(0, 1, 0)
                            .m_5752_();
                }
            }
        }
        // The fist transforms are scoped between this call and the matching one at the end, so
        // they do not leak into the caller's stack.
        stack.m_85836_();
        stack.m_85837_(pose.origin().f_82479_, pose.origin().f_82480_, pose.origin().f_82481_);
        // Turns the model's -Z axis onto pose.direction(); for a direction of (1, 0, 0) this is a
        // quarter turn about the Y axis.
        Quaternionf alignment = new Quaternionf().rotationTo(new Vector3f(0, 0, -1), new Vector3f(
                (float) pose.direction().f_82479_, (float) pose.direction().f_82480_, (float) pose.direction().f_82481_));
        stack.m_252781_(alignment);
        // Scaling comes after translation and rotation, so it sizes the fist about its own origin.
        stack.m_85841_(pose.scale(), pose.scale(), pose.scale());
        Gear4Client19529.renderFrame(rig().rain(0.0), FIST, FIST, stack, buffer, 15728880, false);
        stack.m_85849_();
    }

    private BajrangClient19542() {}
}
