/*
 * Draws a textured eye quad on the head of a transformation avatar whose owning player is of the
 * THREE_EYE race. enabled resolves the owner from the avatar type, with bind supplying the owner
 * for generic living entities. legend and imu each search their geometry once for a head bone with
 * a usable surface and cache the bone index and surface. They then emit the quad with that bone's
 * pose and normal matrices.
 */
package com.obtevan.demoniclegends.update19852.client;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.client.Geometry;
import com.obtevan.demoniclegends.races1960.Race;
import com.obtevan.demoniclegends.races1960.client.RaceClient;
import com.obtevan.demoniclegends.upgrade.ZoanForms;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.client.ImuGeometry;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Third eye for avatars of Three-Eye race players: one textured quad on a surface
 *  found on the head bone of the avatar's geometry, cached per geometry. */
public final class ThirdEye112 {
    public static final ResourceLocation TEX =
            new ResourceLocation("demoniclegends", "textures/entity/race_third_eye.png");
    /**
     * Keyed by geometry object, so every avatar sharing a geometry reuses one Anchor. A geometry
     * with no usable head is not cached, because computeIfAbsent stores nothing when the function
     * returns null, and it is searched again on each call.
     */
    private static final Map<Object, Anchor> CACHE = new WeakHashMap<>();
    private record Anchor(int bone, EyeSurface112.Surface surface) {}
    private ThirdEye112() {}

    public static void bind(Player player, LivingEntity hidden) {
        // The integer is written only when the stored value differs from the player's m_19879_(),
        // so repeat calls leave the data unchanged.
        if (hidden.getPersistentData().m_128451_("ZoanOwner") != player.m_19879_()) {
            hidden.getPersistentData().m_128405_("ZoanOwner", player.m_19879_());
        }
    }

    public static boolean enabled(Entity hidden) {
        // Imu and legend avatars report their owner directly, while other living entities go
        // through ZoanForms; any other entity has no owner and is never enabled.
        Object owner = hidden instanceof ImuEntity imu ? imu.avatarOwner() :
                hidden instanceof LegendEntity legend ? legend.avatarOwner() :
                hidden instanceof LivingEntity living ? ZoanForms.owner(living) : null;
        return owner instanceof Player player && RaceClient.race(player) == Race.THREE_EYE
                && !player.m_20145_() && !player.m_5833_();
    }

    public static void draw(EyeSurface112.Surface surface, Matrix4f pose, Matrix3f normalPose,
                            MultiBufferSource buffers, int packedLight) {
        if (surface == null) return;
        VertexConsumer c = buffers.m_6299_(RenderType.m_110458_(TEX));
        // The four surface points become one quad with UVs (0,1), (1,1), (1,0), (0,0) in order,
        // opaque white color and one shared normal.
        for (int i = 0; i < 4; i++) {
            float[] p = surface.points()[i];
            c.m_252986_(pose, p[0], p[1], p[2]).m_6122_(255, 255, 255, 255)
                    .m_7421_(i == 1 || i == 2 ? 1f : 0f, i < 2 ? 1f : 0f)
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight)
                    .m_252939_(normalPose, surface.nx(), surface.ny(), surface.nz()).m_5752_();
        }
    }

    private static boolean head(String name) {
        String bone = name.toLowerCase(Locale.ROOT);
        // Case-insensitive, so "Head" and "HEAD_MAIN" also count.
        return bone.equals("head") || bone.equals("head1") || bone.equals("head_main") || bone.equals("main_head");
    }

    public static void legend(LegendEntity legend, Geometry geometry, Matrix4f[] pose,
                               Matrix3f[] normal, MultiBufferSource buffers, int packedLight) {
        if (!enabled(legend)) return;
        // Bones are tried in list order; the first head-named bone whose vertices yield a surface
        // wins. The stored index must line up with the pose and normal arrays passed in.
        Anchor anchor = CACHE.computeIfAbsent(geometry, key -> {
            for (int bone = 0; bone < geometry.bones.size(); bone++) {
                var source = geometry.bones.get(bone);
                if (head(source.name())) {
                    EyeSurface112.Surface surface = EyeSurface112.find(source.vertices(), 32);
                    if (surface != null) return new Anchor(bone, surface);
                }
            }
            return null;
        });
        if (anchor != null) draw(anchor.surface, pose[anchor.bone], normal[anchor.bone], buffers, packedLight);
    }

    public static void imu(ImuEntity imu, ImuGeometry geometry, Matrix4f[] pose,
                            Matrix3f[] normal, MultiBufferSource buffers, int packedLight) {
        if (!enabled(imu)) return;
        // Same search as in legend, applied to IMU geometry; both share the one cache.
        Anchor anchor = CACHE.computeIfAbsent(geometry, key -> {
            for (int bone = 0; bone < geometry.bones.size(); bone++) {
                var source = geometry.bones.get(bone);
                if (head(source.name())) {
                    EyeSurface112.Surface surface = EyeSurface112.find(source.vertices(), 32);
                    if (surface != null) return new Anchor(bone, surface);
                }
            }
            return null;
        });
        if (anchor != null) draw(anchor.surface, pose[anchor.bone], normal[anchor.bone], buffers, packedLight);
    }
}
