/*
 * Renders the Longinus spear in the hand of a few named model geometries, and hands every other
 * case to ElderModelVisuals. Tattoo and Haki rigs are drawn first on every call, and a
 * centaur-equipment hit ends the call early. A spear render looks up or builds a per-geometry
 * Binding in a static cache. The Binding holds the hand bone, the anchor point, the scale, two
 * batched meshes and scratch matrices. The spear is drawn through the batched meshes when they
 * report success, and otherwise vertex by vertex. A client resource reload closes every cached
 * mesh and empties the cache, so bindings are rebuilt on the next render.
 */
package com.obtevan.demoniclegends.standalone;

import com.obtevan.demoniclegends.client.performance.BatchedRigMesh;
import com.obtevan.demoniclegends.update19813.LonginusMesh72;
import com.obtevan.demoniclegends.update19823.client.HakiBuffers82;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Held equipment rendering.
 *
 * 1. Tattoos and Haki follow existing model bones.
 * 2. Centaur equipment is rendered first when present.
 * 3. Killingham-family models and dl_kirin hold the Longinus spear at the right hand;
 *    everything else falls back to ElderModelVisuals.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(
        modid = "demoniclegends",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD
)
public final class KillinghamEquipment72 {

    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent event) {
        // On each reload, both meshes of every cached binding are closed before the map is
        // cleared. The next held() call therefore builds a fresh Binding from the LonginusMesh72
        // data current at that time.
        event.registerReloadListener((ResourceManagerReloadListener) manager -> {
            for (Binding binding : CACHE.values()) {
                binding.regular.close();
                binding.glow.close();
            }
            CACHE.clear();
        });
    }

    /**
     * Returns true whenever the spear path is taken, including when no hand bone exists and
     * nothing is drawn. Otherwise it returns whatever CentaurVisual80 or ElderModelVisuals report.
     */
    public static boolean held(Mob mob, ModelGeometry geometry, ModelPose pose, PoseStack poseStack,
                               MultiBufferSource buffer, int light, ItemInHandRenderer itemRenderer) {
        TattooRig90.render(mob, geometry, pose, poseStack, buffer, light);
        HakiRig82.render(mob, geometry, pose, poseStack, buffer, light);
        // Tattoo and Haki have already been drawn at this point, so the centaur case still gets
        // them before the early return.
        if (CentaurVisual80.equipped(mob, geometry, pose, poseStack, buffer, light, itemRenderer)) {
            return true;
        }

        // Only exact name matches count; any other geometry name goes to the fallback below,
        // whatever item is held.
        boolean premium = geometry.name.equals("killingham")
                || geometry.name.equals("dl_kirin")
                || geometry.name.equals("killingham_omen_armor1989");

        ResourceLocation id = ForgeRegistries.ITEMS.getKey(mob.m_21205_().m_41720_());
        // Falls back when the geometry is not one of the three names, when the registry has no key
        // for the item, or when the item is anything other than the spear.
        if (!premium || id == null
                || !id.toString().equals("demoniclegends:longinus_spear")) {
            return ElderModelVisuals.held(
                    mob,
                    geometry,
                    pose,
                    poseStack,
                    buffer,
                    light,
                    itemRenderer
            );
        }

        // Built once per geometry and reused until the next resource reload clears the cache.
        Binding binding = CACHE.computeIfAbsent(geometry, Binding::new);
        // No usable arm bone was found when the binding was built. Returning true here skips both
        // the spear and the ElderModelVisuals fallback.
        if (binding.hand < 0) {
            return true;
        }

        // The wrapped source is used by both batched passes and by the immediate-mode loop.
        MultiBufferSource source =
                HakiBuffers82.wrap(mob, mob.m_21205_(), buffer);
        LonginusMesh72 longinus = LonginusMesh72.get();
        // The mesh is posed with mob.f_19797_ divided by 20, so a value of 40 gives 2.0. This
        // happens before grip and the per-part poses are read.
        longinus.pose(mob.f_19797_ / 20.0F);

        // binding.root is passed in together with the hand bone's pose matrix, the anchor and the
        // scale. It is then read below as the spear's root transform.
        LonginusMesh72.grip(
                binding.root,
                pose.matrices[binding.hand],
                binding.x,
                binding.y,
                binding.z,
                binding.scale,
                longinus.grip
        );

        // Each part matrix is the pose-stack matrix times root times that part's pose. Its normal
        // matrix is the inverse transpose, so normals stay perpendicular to surfaces under
        // non-uniform scale.
        binding.world.set(poseStack.m_85850_().m_252922_()).mul(binding.root);
        for (int p = 0; p < longinus.parts.length; p++) {
            binding.matrices[p].set(binding.world).mul(longinus.poses[p]);
            binding.normals[p]
                    .set(binding.matrices[p])
                    .invert()
                    .transpose();
        }

        // The regular pass uses the caller's light. Only when it returns true is the glow pass
        // drawn, and the method returns without the fallback.
        if (binding.regular.render(
                binding.texture,
                source,
                binding.matrices,
                binding.normals,
                null,
                light,
                OverlayTexture.f_118083_,
                false,
                1.0F,
                1.0F,
                1.0F,
                1.0F,
                true
        )) {
            // Flame parts live only in the glow mesh and are drawn with the fixed light value
            // 0xF000F0 instead of light.
            binding.glow.render(
                    binding.texture,
                    source,
                    binding.matrices,
                    binding.normals,
                    null,
                    0xF000F0,
                    OverlayTexture.f_118083_,
                    false,
                    1.0F,
                    1.0F,
                    1.0F,
                    1.0F,
                    true
            );
            return true;
        }

        // Immediate-mode fallback when the batched mesh could not render.
        VertexConsumer consumer =
                source.m_6299_(RenderType.m_110458_(binding.texture));
        for (int p = 0; p < longinus.parts.length; p++) {
            LonginusMesh72.Part part = longinus.parts[p];
            // A single scratch matrix pair is reused for each part, unlike the per-part arrays the
            // batched path needs.
            binding.part.set(binding.world).mul(longinus.poses[p]);
            binding.normal
                    .set(binding.part)
                    .invert()
                    .transpose();

            float[] vertices = part.vertices;
            // Each vertex takes 8 floats: position at 0–2, texture coordinates at 3–4 and normal
            // at 5–7. For example, the vertex at v=16 reads floats 16–18, 19–20 and 21–23.
            for (int v = 0; v < vertices.length; v += 8) {
                binding.normal
                        .transform(
                                binding.n.set(
                                        vertices[v + 5],
                                        vertices[v + 6],
                                        vertices[v + 7]
                                )
                        )
                        .normalize();

                // Vertices are white and opaque. Flame parts get the fixed light 0xF000F0, as in
                // the glow pass, and other parts get the caller's light.
                consumer.m_252986_(
                                binding.part,
                                vertices[v],
                                vertices[v + 1],
                                vertices[v + 2]
                        )
                        .m_6122_(255, 255, 255, 255)
                        .m_7421_(vertices[v + 3], vertices[v + 4])
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(part.flame ? 0xF000F0 : light)
                        .m_5601_(
                                binding.n.x,
                                binding.n.y,
                                binding.n.z
                        )
                        .m_5752_();
            }
        }
        return true;
    }

    /**
     * Per-geometry spear placement data. The scratch matrices and vector are overwritten on every
     * held() call for that geometry.
     */
    private static final class Binding {
        final int hand;
        final float x;
        final float y;
        final float z;
        final float scale;
        final Matrix4f root = new Matrix4f();
        final Matrix4f world = new Matrix4f();
        final Matrix4f part = new Matrix4f();
        final Matrix3f normal = new Matrix3f();
        final Vector3f n = new Vector3f();
        final Matrix4f[] matrices;
        final Matrix3f[] normals;
        final BatchedRigMesh regular;
        final BatchedRigMesh glow;
        final ResourceLocation texture;

        Binding(ModelGeometry geometry) {
            LonginusMesh72 longinus = LonginusMesh72.get();
            texture = new ResourceLocation(longinus.texture);

            // Each part's vertices go to exactly one of the two meshes, and the other mesh gets an
            // empty array for that part. This keeps part indices aligned with the matrices and
            // normals arrays in both meshes.
            int parts = longinus.parts.length;
            matrices = new Matrix4f[parts];
            normals = new Matrix3f[parts];

            float[][] regularVertices = new float[parts][];
            float[][] flameVertices = new float[parts][];

            for (int i = 0; i < parts; i++) {
                matrices[i] = new Matrix4f();
                normals[i] = new Matrix3f();
                regularVertices[i] =
                        longinus.parts[i].flame
                                ? new float[0]
                                : longinus.parts[i].vertices;
                flameVertices[i] =
                        longinus.parts[i].flame
                                ? longinus.parts[i].vertices
                                : new float[0];
            }

            regular = new BatchedRigMesh(regularVertices);
            glow = new BatchedRigMesh(flameVertices);

            // Bones are tried in this order: right_item_socket, right_hand, right_forearm,
            // right_arm. The first non-negative index wins.
            int socket = geometry.boneIndex("right_item_socket");
            int hand = socket >= 0
                    ? socket
                    : geometry.boneIndex("right_hand");
            if (hand < 0) {
                hand = geometry.boneIndex("right_forearm");
            }
            if (hand < 0) {
                hand = geometry.boneIndex("right_arm");
            }
            this.hand = hand;

            if (hand < 0) {
                this.x = 0.0F;
                this.y = 0.0F;
                this.z = 0.0F;
                this.scale = 1.0F;
                return;
            }

            // A socket anchors at its pivot, 3 floats per bone. Other bones anchor at the midpoint
            // of their bounds, 6 floats per bone, pairing entry i with entry i+3. For example,
            // bounds x of 2 and 4 give x = 3.
            if (socket >= 0) {
                x = geometry.pivots[hand * 3];
                y = geometry.pivots[hand * 3 + 1];
                z = geometry.pivots[hand * 3 + 2];
            } else {
                int b = hand * 6;
                x = 0.5F * (geometry.bounds[b] + geometry.bounds[b + 3]);
                y = 0.5F * (geometry.bounds[b + 1] + geometry.bounds[b + 4]);
                z = 0.5F * (geometry.bounds[b + 2] + geometry.bounds[b + 5]);
            }

            // The spear is scaled to 1.1 times the body height over its own height. A body height
            // of 2.0 with a spear height of 1.0 gives a scale of 2.2.
            scale = 1.1F
                    * LonginusMesh72.bodyHeight(
                    geometry.quads,
                    geometry.names
            )
                    / longinus.height;
        }
    }

    /**
     * A plain HashMap keyed by geometry, read and filled in held() and emptied by the reload
     * listener.
     */
    private static final Map<ModelGeometry, Binding> CACHE = new HashMap<>();
    private KillinghamEquipment72() {}
}
