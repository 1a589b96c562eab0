/*
 * After a player is rendered, draws a halo mesh above them when their fruit kind is 1, no fruit
 * form state is set, and they are neither a spectator nor invisible. The two meshes load lazily
 * from classpath resources into static fields and are reused. A missing resource leaves the field
 * null, so loading is tried again next frame, and an IOException skips drawing. When the player's
 * form rig is an ImuEntity in nova eclipse, the alternate mesh, texture, radius and height come
 * from NovaPose98, and the halo is tilted 90 degrees instead of spinning. Vertices stream straight
 * from each bone's float array; bone transforms are not applied.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.update19838.client.NovaPose98;
import com.obtevan.neronaimu.ImuEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class ImuFruitHalo {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("neronaimu", "textures/entity/imu.png");
    /**
     * Cached meshes, shared by all players and only ever read after loading.
     */
    private static Geometry halo;
    private static Geometry novaHalo;

    private static Geometry geometry() throws IOException {
        if (halo == null) {
            try (InputStream input = ImuFruitHalo.class.getClassLoader()
                    .getResourceAsStream("assets/demoniclegends/models/entity/imu_fruit_halo.wgb")) {
                if (input != null) halo = Geometry.read(input);
            }
        }
        return halo;
    }

    private static Geometry novaGeometry() throws IOException {
        if (novaHalo == null) {
            try (InputStream input = ImuFruitHalo.class.getClassLoader()
                    .getResourceAsStream("assets/demoniclegends/models/entity/imu_human_nova19838.wgb")) {
                if (input != null) novaHalo = Geometry.read(input);
            }
        }
        return novaHalo;
    }

    @SubscribeEvent
    public static void render(RenderPlayerEvent.Post event) {
        Player player = event.getEntity();
        if (FruitAbility.kind(player) != 1 || FruitForms.state(player) != null
                || player.m_5833_() || player.m_20145_()) {
            return;
        }
        try {
            // The standard mesh must load even when the nova mesh will be drawn, or nothing is
            // rendered.
            if (geometry() == null) return;
        } catch (IOException exception) { return; }
        ImuEntity rig = FruitFormClient.rig(player) instanceof ImuEntity clone
                ? clone : null;
        boolean elder = rig != null && rig.novaEclipse();
        float partial = event.getPartialTick();
        // The default radius equals the mesh's authored radius, which gives a scale of exactly 1.
        double radius = elder ? NovaPose98.radius(rig, partial)
                : 1.2757D;
        double height = elder ? NovaPose98.height(rig, partial)
                : player.m_20206_() + 1.05D;
        Geometry source = halo;
        if (elder) try {
            source = novaGeometry();
        } catch (IOException exception) { return; }
        if (source == null) return;
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // The finally block pops the pose even if drawing throws, which keeps the shared pose
        // stack balanced.
        try {
            pose.m_85837_(0.0, height, 0.0);
            // Turns the halo to face opposite the body yaw, which is interpolated between the
            // previous and current values by the partial tick.
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F
                    - Mth.m_14189_(partial, player.f_20884_, player.f_20883_)));
            if (elder) {
                pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            } else {
                // Spins 1.4 degrees per tick, about 28 degrees per second at 20 ticks per second.
                pose.m_252781_(Axis.f_252403_.m_252977_(
                        (player.f_19797_ + partial) * 1.4F));
            }
            // The mesh is authored at a radius of 1.2757.
            float scale = (float) (radius / 1.2757D);
            // For example, a NovaPose98 radius of 2.5514 gives a scale of 2.
            pose.m_85841_(scale, scale, scale);
            Matrix4f matrix = pose.m_85850_().m_252922_();
            Matrix3f normals = pose.m_85850_().m_252943_();
            VertexConsumer out = event.getMultiBufferSource().m_6299_(RenderType.m_110473_(
                    elder ? new ResourceLocation("neronaimu",
                            "textures/entity/imu_transformed.png") : TEXTURE));
            for (Geometry.Bone bone : source.bones) {
                float[] v = bone.vertices();
                // Each vertex is eight floats: position x, y, z, then texture u, v, then normal x,
                // y, z.
                for (int j = 0; j < v.length; j += 8) {
                    out.m_252986_(matrix, v[j], v[j + 1], v[j + 2])
                            .m_6122_(255, 255, 255, 255)
                            .m_7421_(v[j + 3], v[j + 4])
                            .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                            .m_252939_(normals, v[j + 5], v[j + 6], v[j + 7]).m_5752_();
                }
            }
        } finally { pose.m_85849_(); }
    }
}
