/*
 * Draws the halo mesh each frame after a qualifying player has rendered. The mesh is read lazily
 * from a classpath resource on first use and cached in a static field. Each draw pushes the pose
 * stack, lifts the halo above the player's height, turns it, writes every bone's vertices at full
 * brightness, and then pops the stack.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * The fruit halo: the {@code imu_fruit_halo} model drawn above a player whose fruit kind is 1 while
 * in base form, hooked on {@link RenderPlayerEvent.Post}. Drawn unlit and turned with the body yaw.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class ImuFruitHalo {

    /**
     * The texture lives under the neronaimu namespace, not this mod's, so it only resolves if that
     * namespace's assets are loaded.
     */
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("neronaimu", "textures/entity/imu.png");

    /**
     * Stays null until a read succeeds, so a missing resource or a failed read makes geometry()
     * retry the lookup on every call.
     */
    private static Geometry halo;

    private static Geometry geometry() throws IOException {
        if (halo == null) {
            // getResourceAsStream returns null when the resource is absent, and try-with-resources
            // closes the stream whether or not the read succeeds.
            try (InputStream in = ImuFruitHalo.class.getClassLoader()
                    .getResourceAsStream("assets/demoniclegends/models/entity/imu_fruit_halo.wgb")) {
                if (in != null) halo = Geometry.read(in);
            }
        }
        return halo;
    }

    @SubscribeEvent
    public static void render(RenderPlayerEvent.Post event) {
        Player player = event.getEntity();
        if (FruitAbility.kind(player) != 1) return;
        // A non-null form state means a transformed form, so the halo is skipped.
        if (FruitForms.state(player) != null || player.m_5833_()) return; // base fruit only; never spectators
        Geometry g;
        try {
            g = geometry();
        } catch (IOException ignored) {
            // A failed read skips only this frame, because halo is still null and the next frame
            // tries again.
            return;
        }
        if (g == null) return;
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // The offset counts from the player's feet, so a player 1.8 tall gets the halo at 2.85.
        pose.m_85837_(0.0, player.m_20206_() + 1.05, 0.0);
        // The rotation is 180 minus the body yaw, so a body yaw of 0 gives a half turn.
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(180.0F - player.f_20883_));
        Matrix4f matrix = pose.m_85850_().m_252922_();
        VertexConsumer out = event.getMultiBufferSource().m_6299_(RenderType.m_110473_(TEXTURE));
        for (Geometry.Bone bone : g.bones) {
            // Interleaved vertices: position (3), uv (2), normal (3).
            float[] v = bone.vertices();
            for (int i = 0; i < v.length; i += 8) {
                // Each vertex spans 8 floats, and the light value is fixed rather than taken from
                // the world, which keeps the halo unlit.
                out.m_252986_(matrix, v[i], v[i + 1], v[i + 2]).m_6122_(255, 255, 255, 255).m_7421_(v[i + 3], v[i + 4])
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                        .m_5601_(v[i + 5], v[i + 6], v[i + 7]).m_5752_();
            }
        }
        // This pops the push made before the offset; without it, later renders in the event would
        // inherit the offset and rotation.
        pose.m_85849_();
    }
}
