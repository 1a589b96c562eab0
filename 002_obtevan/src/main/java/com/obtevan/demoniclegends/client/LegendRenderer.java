/*
 * Renders legend entities from Model bundles cached per model id, each holding geometry, texture,
 * per-bone matrices, a rig pose buffer, a mesh cache and visibility flags. On each frame it
 * samples the rig bones, applies any morph, and composes every bone with the entity's pose. It
 * then decides bone visibility and draws through the mesh cache, falling back to writing vertices
 * directly. Finally it attaches the held item and combat effects to specific bone frames. The
 * per-bone arrays in a cached Model are overwritten on every render call, so their contents hold
 * only for the call that filled them.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.AceSword;
import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LegendWeaponItem;
import com.obtevan.demoniclegends.PlayerDragonCombat;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.RigPose;
import com.obtevan.demoniclegends.SpecialRig;
import com.obtevan.demoniclegends.upgrade.UpgradeVisuals;
import com.obtevan.neronaimu.client.ImuMeshCache;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class LegendRenderer extends EntityRenderer<LegendEntity> {
    /**
     * Every array is indexed by bone index and has the same length as geometry.bones, so index i
     * always refers to the same bone.
     */
    private record Model(Geometry geometry, ResourceLocation texture, Matrix4f[] positions,
                         Matrix3f[] normals, RigPose.Buffer pose, ImuMeshCache mesh, boolean[] visible) {}
    /**
     * Bones with these exact names are never drawn, whatever the action or held item.
     */
    private static final Set<String> HIDDEN = Set.of("summoning_effect", "rune_ring", "pentagram", "sigil_motes");
    /**
     * A static cache shared by all renderer instances; if a load throws, computeIfAbsent stores
     * nothing, so the next lookup tries again.
     */
    private static final Map<String, Model> MODELS = new HashMap<>();
    /**
     * These scratch objects are reused for every vertex in the fallback path to avoid per-vertex
     * allocation.
     */
    private final Vector4f vertex = new Vector4f();
    private final Vector3f normal = new Vector3f();
    private final Matrix3f boneNormal = new Matrix3f();

    public LegendRenderer(EntityRendererProvider.Context context) {
        super(context);
        // f_114477_ is reset per entity in render: 2.0 for a dragon, 1.5 for Loki, otherwise 1.0.
        f_114477_ = 1.0F;
        // Preload every profile's model except Ragnir's.
        for (Profile profile : Profile.values()) {
            // Preloading here makes a broken model fail when the renderer is built; Ragnir's model
            // loads lazily on first render instead.
            if (profile != Profile.RAGNIR) model(profile.id);
        }
    }

    /**
     * Reads the .wgb model through the client resource manager and allocates identity matrices,
     * one per bone. A bone is marked emissive by name, using the same rule the fallback path
     * applies to its light.
     */
    private static Model model(String id) {
        return MODELS.computeIfAbsent(id, name -> {
            try {
                Geometry geometry = Geometry.read(Minecraft.m_91087_().m_91098_()
                        .m_215593_(new ResourceLocation("demoniclegends", "models/entity/" + name + ".wgb")).m_215507_());
                Matrix4f[] positions = new Matrix4f[geometry.bones.size()];
                Matrix3f[] normals = new Matrix3f[geometry.bones.size()];
                for (int i = 0; i < positions.length; i++) { positions[i] = new Matrix4f(); normals[i] = new Matrix3f(); }
                float[][] vertices = new float[geometry.bones.size()][];
                boolean[] emissive = new boolean[vertices.length];
                for (int i = 0; i < vertices.length; i++) {
                    Geometry.Bone bone = geometry.bones.get(i);
                    vertices[i] = bone.vertices();
                    emissive[i] = bone.name().contains("lightning") || bone.name().contains("eyes") || bone.name().contains("flame");
                }
                // The visible array starts all false and is refilled on every frame before
                // drawing.
                return new Model(geometry, new ResourceLocation("demoniclegends", "textures/entity/" + name + ".png"), positions, normals, new RigPose.Buffer(), new ImuMeshCache(vertices, emissive), new boolean[vertices.length]);
            } catch (Exception exception) {
                // Wraps any failure, including a missing resource, with the model id, and the
                // exception propagates out of computeIfAbsent.
                throw new IllegalStateException("Cannot load supplied model " + name, exception);
            }
        });
    }

    public ResourceLocation getTextureLocation(LegendEntity entity) { return model(entity.modelId()).texture; }

    public void render(LegendEntity entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource source, int light) {
        // A Nidhogg avatar is drawn only while FruitFormClient reports that the player model is
        // rendering.
        if (entity.avatar() && entity.profile() == Profile.NIDHOGG && !FruitFormClient.renderingPlayerModel()) return;
        // When m_20145_ holds, the model is skipped and only the base renderer runs.
        if (entity.m_20145_()) { super.m_7392_(entity, yaw, partialTick, pose, source, light); return; }
        Model loaded = model(entity.modelId());
        // The dragon check comes first, so a Loki dragon gets 2.0.
        f_114477_ = entity.dragon() ? 2.0F : entity.profile() == Profile.LOKI ? 1.5F : 1.0F;
        pose.m_85836_();
        // Scaling and morphing go inside the outer push, before the yaw rotation, so both are
        // undone by the final pop.
        UpgradeVisuals.scaleLegend(entity, pose);
        NidhoggMorphClient.apply(entity, partialTick, pose);
        float yawValue = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(180.0F - yawValue));
        // The tilt grows 4 degrees per tick of f_20919_ and is capped at 90; for example, 10 plus
        // a partial tick of 0.5 gives 42 degrees, and the cap is reached at 22.5.
        if (entity.f_20919_ > 0) pose.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(Math.min(90.0F, (entity.f_20919_ + partialTick) * 4.0F)));
        // Converts ticks to seconds at 20 ticks per second; the effects below use it as their
        // animation clock.
        float time = (entity.f_19797_ + partialTick) / 20.0F;
        float combatAge = entity.action() != 0 ? PlayerDragonCombat.animationTime(entity, partialTick) : entity.combatTime(partialTick);
        int itemBone = -1, headBone = -1;
        // These are copies, because the pose stack's top entry is replaced later when items and
        // effects are attached to bones.
        Matrix4f legendPose = new Matrix4f(pose.m_85850_().m_252922_());
        Matrix3f legendNormal = new Matrix3f(pose.m_85850_().m_252943_());
        // RigPose writes into the model's own buffer, and NidhoggMorphClient may return adjusted
        // matrices in the same bone order.
        Matrix4f[] bones = RigPose.sample(entity, partialTick, false, loaded.pose);
        bones = NidhoggMorphClient.pose(bones, entity, partialTick);
        for (int i = 0; i < loaded.geometry.bones.size(); i++) {
            Geometry.Bone bone = loaded.geometry.bones.get(i);
            // Each bone's final frame is the entity pose multiplied by the bone's rig matrix.
            loaded.positions[i].set(legendPose).mul(bones[i]);
            loaded.normals[i].set(legendNormal).mul(bones[i].normal(boneNormal));
            if (bone.name().equals("head")) headBone = i;
            // itemMainHand overwrites any earlier pick, while right_forearm is taken only when
            // nothing has been picked yet, so itemMainHand wins wherever it appears.
            if (bone.name().equals("itemMainHand") || itemBone < 0 && bone.name().equals("right_forearm")) itemBone = i;
        }
        // The overlay flag is set when either f_20916_ or f_20919_ is positive.
        int overlay = OverlayTexture.m_118093_(OverlayTexture.m_118088_(0.0F), OverlayTexture.m_118096_(entity.f_20916_ > 0 || entity.f_20919_ > 0));
        boolean heldHammer = entity.m_21205_().m_150930_(DemonicLegends.HAMMER.get());
        boolean heldTrident = entity.m_21205_().m_150930_(DemonicLegends.TRIDENT.get());
        for (int i = 0; i < loaded.geometry.bones.size(); i++) {
            // A bone named hammer_lightning also starts with hammer, so it needs the hammer held
            // as well as one of the listed actions.
            String name = loaded.geometry.bones.get(i).name();
            // Hammer lightning shows only during actions 3, 4 and 6 or combat animation; hammer and trident only when held.
            loaded.visible[i] = (!name.startsWith("hammer_lightning") || entity.action() == 3
                    || entity.action() == 4 || entity.action() == 6
                    || entity.combatAnimating())
                    && (!name.startsWith("hammer") || heldHammer) && (!name.equals("trident") || heldTrident)
                    && !HIDDEN.contains(name);
        }
        // The mesh cache is tried first; only when it returns false are the vertices written one
        // by one below.
        if (!loaded.mesh.renderFiltered(loaded.texture, source, loaded.positions, loaded.normals, loaded.visible, light, overlay)) {
            VertexConsumer consumer = source.m_6299_(RenderType.m_110458_(loaded.texture));
            for (int i = 0; i < loaded.geometry.bones.size(); i++) {
                if (!loaded.visible[i]) continue;
                Geometry.Bone bone = loaded.geometry.bones.get(i);
                int vertexLight = bone.name().contains("lightning") || bone.name().contains("eyes") || bone.name().contains("flame") ? 0xF000F0 : light;
                float[] vertices = bone.vertices();
                for (int index = 0; index < vertices.length; index += 8) {
                    loaded.positions[i].transform(vertex.set(vertices[index], vertices[index + 1], vertices[index + 2], 1.0F));
                    // A normal is recomputed only where the index is a multiple of 32, that is,
                    // every fourth vertex. Indices 8, 16 and 24 reuse the normal from index 0, so
                    // each group of four vertices shares one normal.
                    if (index % 32 == 0) loaded.normals[i].transform(normal.set(vertices[index + 5], vertices[index + 6], vertices[index + 7]));
                    consumer.m_5483_(vertex.x, vertex.y, vertex.z).m_6122_(255, 255, 255, 255).m_7421_(vertices[index + 3], vertices[index + 4]).m_86008_(overlay).m_85969_(vertexLight).m_5601_(normal.x, normal.y, normal.z).m_5752_();
                }
            }
        }
        // An item is drawn only if a hand bone was found, the main-hand stack is not empty, and
        // its item is not a LegendWeaponItem.
        if (itemBone >= 0 && !entity.m_21205_().m_41619_() && !(entity.m_21205_().m_41720_() instanceof LegendWeaponItem)) {
            Geometry.Bone hand = loaded.geometry.bones.get(itemBone);
            pose.m_85836_();
            // The stack's top entry is replaced with the hand bone's frame, so the item follows
            // the animated hand.
            pose.m_85850_().m_252922_().set(loaded.positions[itemBone]);
            pose.m_85850_().m_252943_().set(loaded.normals[itemBone]);
            pose.m_252880_(hand.x(), hand.y(), hand.z());
            // Only the right_forearm fallback gets the extra 0.25 downward shift.
            if (!hand.name().equals("itemMainHand")) pose.m_85837_(0.0, -0.25, 0.0);
            // Demonic giants draw their items at 5.25 times normal size.
            if (entity.profile().demonicGiant()) pose.m_85841_(5.25F, 5.25F, 5.25F);
            net.minecraft.world.item.ItemDisplayContext display =
                    net.minecraft.world.item.ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
            pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(-90.0F));
            var heldKey = ForgeRegistries.ITEMS.getKey(entity.m_21205_().m_41720_());
            if (entity.profile().demonicGiant() && heldKey != null && heldKey.m_135827_().equals("minepiece")
                    && (heldKey.m_135815_().equals("big_sword") || heldKey.m_135815_().equals("big_axe"))) {
                // Shift the giant minepiece weapons along their handle to the grip point.
                float gripPixel = heldKey.m_135815_().equals("big_sword") ? 8.5F : 8.0F;
                // The shift is 0.5 plus the grip in sixteenths: 1.03125 for big_sword (8.5/16) and
                // 1.0 for big_axe.
                pose.m_85837_(0.0, 0.5 + gripPixel / 16.0, 0.0); display = net.minecraft.world.item.ItemDisplayContext.NONE;
            } else if (entity.m_21205_().m_150930_(AceSword.item())) {
                // Fixed grip offset for the Ace sword.
                pose.m_85837_(0.028498739004135132, 0.6019012480974197, 1.3738870620727539e-05);
                display = net.minecraft.world.item.ItemDisplayContext.NONE;
            } else {
                // Default items get a half turn and an offset of -1, 2 and -10 pixels, in
                // sixteenths of a unit.
                pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(180.0F));
                pose.m_85837_(-1.0 / 16.0, 2.0 / 16.0, -10.0 / 16.0);
            }
            Minecraft.m_91087_().m_91291_().m_269491_(entity, entity.m_21205_(), display, false, pose, source, entity.m_9236_(), light, overlay, entity.m_19879_());
            pose.m_85849_();
        }
        // The orb's size is 0.25 + 11.75·p², where p is combatAge/3 bounded to 0..1; for example,
        // at age 1.5, p is 0.5 and the size is 3.1875, growing to 12 as age approaches 3.
        if (entity.dragon() && entity.action() == 2 && combatAge < 3 && headBone >= 0) {
            pose.m_85836_();
            pose.m_85850_().m_252922_().set(loaded.positions[headBone]);
            pose.m_85850_().m_252943_().set(loaded.normals[headBone]);
            // This offset is in the head bone's local units.
            pose.m_252880_(0.0F, 31.0F, -62.0F);
            float chargeProgress = Mth.m_14036_(combatAge / 3.0F, 0.0F, 1.0F);
            EnergyOrbRenderer.render(pose, source, 0.25F + 11.75F * chargeProgress * chargeProgress, time * 2.0F, chargeProgress, false);
            pose.m_85849_();
        }
        if (entity.profile() == Profile.LOKI && !entity.dragon() && entity.action() == 6 && combatAge < 3) {
            int hammerBone = -1;
            // The hammer bone is found by a linear search each frame; without one, no charge is
            // drawn.
            for (int i = 0; i < loaded.geometry.bones.size(); i++) if (loaded.geometry.bones.get(i).name().equals("hammer")) { hammerBone = i; break; }
            if (hammerBone >= 0) {
                // Lightning charge at the hammer head.
                Vector3f head = SpecialRig.get("loki").localPoint("hammer_head");
                pose.m_85836_();
                pose.m_85850_().m_252922_().set(loaded.positions[hammerBone]);
                pose.m_85850_().m_252943_().set(loaded.normals[hammerBone]);
                pose.m_252880_(head.x, head.y, head.z);
                EnergyOrbRenderer.lightningCharge(pose, source, Mth.m_14036_(combatAge / 3.0F, 0.0F, 1.0F), time * 5.0F);
                pose.m_85849_();
            }
        }
        if (entity.profile() == Profile.IMUKO && entity.action() == 5) {
            int palmBone = -1;
            for (int i = 0; i < loaded.geometry.bones.size(); i++) if (loaded.geometry.bones.get(i).name().equals("left_forearm")) { palmBone = i; break; }
            if (palmBone >= 0) {
                // The palm point is carried through the raw bone matrix and pushed 1 unit along
                // -z. It is then drawn in the entity frame (legendPose), not the composed bone
                // frame.
                Vector3f palm = new Matrix4f(bones[palmBone]).transformPosition(SpecialRig.get("imuko").localPoint("left_palm")).add(0.0F, 0.0F, -1.0F);
                pose.m_85836_();
                pose.m_85850_().m_252922_().set(legendPose);
                pose.m_85850_().m_252943_().set(legendNormal);
                pose.m_85837_(palm.x, palm.y, palm.z - 0.0);
                pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(90.0F));
                // The pentagram's rotation advances 20 units per unit of combatAge.
                PentagramRenderer.draw(pose, source, 0.48F, combatAge * 20.0F, 120.0F);
                pose.m_85849_();
            }
        }
        // This pops the outer push, so the base renderer below sees the caller's original pose.
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, source, light);
    }

    @Override
    public ResourceLocation m_5478_(LegendEntity entity) { return getTextureLocation(entity); }

    @Override
    public void m_7392_(LegendEntity entity, float yaw, float partialTick, PoseStack pose,
                        MultiBufferSource source, int light) {
        // render calls the base class's m_7392_, not this override, so there is no recursion.
        render(entity, yaw, partialTick, pose, source, light);
    }
}
