/*
 * Draws mobs that implement AnimatedModel with a ModelGeometry chosen through their combat
 * profile, and hands every other case to the superclass. Each frame, renderModel has updatePoses
 * build a pose in layers: a movement clip cross-faded over 0.2 s from the previous clip, then a
 * death or action clip, then head rotation, then finish with a per-geometry HumanoidRetarget.
 * renderGeometry draws that pose through ModelGpuCache or by transforming each quad on the CPU,
 * and humanoid bodies also get a held item pinned to a hand bone. Poses and retargets are cached
 * per geometry, and the scratch matrices and vectors are shared across calls, so one instance must
 * not draw two mobs at once.
 */
package com.obtevan.demoniclegends.standalone;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

@OnlyIn(Dist.CLIENT)
public class ModelRenderer extends EntityRenderer<Entity> {
    private static final ResourceLocation BIPED_ANIMATIONS = new ResourceLocation("minepiece", "animations/biped.animation.json");
    private static final ResourceLocation NPC_SKILL_ANIMATIONS = new ResourceLocation("demoniclegends", "animations/npc_skills.animation.json");
    private static final float BLEND_TIME = 0.2F;
    private final ItemInHandRenderer itemInHandRenderer;
    /**
     * Two poses per geometry, sized by bone count: index 0 receives the final pose, and index 1 is
     * scratch for the previous clip during a cross-fade. Weak keys let an entry go once its
     * geometry is no longer strongly reachable.
     */
    private final Map<ModelGeometry, ModelPose[]> poseCache = new WeakHashMap<>();
    /**
     * A retarget is built once per geometry, using the body type of whichever profile first asks
     * for it. Later profiles that share the geometry reuse it even if their body differs.
     */
    private final Map<ModelGeometry, HumanoidRetarget> retargetCache = new WeakHashMap<>();
    /**
     * These scratch objects are overwritten for every bone and quad in renderGeometry, so nothing
     * allocates per vertex.
     */
    private final Matrix4f poseMatrix = new Matrix4f();
    private final Matrix3f normalMatrix = new Matrix3f();
    private final Matrix3f tmpNormalMatrix = new Matrix3f();
    private final Vector3f tmpPosition = new Vector3f();
    private final Vector3f tmpNormal = new Vector3f();

    public ModelRenderer(EntityRendererProvider.Context context) {
        super(context);
        itemInHandRenderer = context.m_234598_();
    }

    @SubscribeEvent
    public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
        // Any client resource reload empties ModelGeometry's cache, so geometry is looked up fresh
        // afterwards.
        event.registerReloadListener((ResourceManagerReloadListener) manager -> ModelGeometry.clearCache());
    }

    public ResourceLocation getModelLocation(Mob mob) {
        CombatProfiles.Profile profile = CombatProfiles.getProfile(mob.m_6095_());
        // Uses texture layer 0 of the profile's model, or the missing-texture location when the
        // entity type has no profile.
        return profile == null ? MissingTextureAtlasSprite.m_118071_() : ModelGeometry.textureLocation(profile.id(), 0);
    }

    public boolean shouldRenderModel(Mob mob, Frustum frustum, double x, double y, double z) {
        // The normal test runs first. The model-sized test below only runs for mobs it would cull.
        if (super.m_5523_(mob, frustum, x, y, z)) {
            return true;
        }
        CombatProfiles.Profile profile = CombatProfiles.getProfile(mob.m_6095_());
        ModelGeometry geometry = profile == null ? null : ModelGeometry.get(resolveModelName(mob, profile));
        if (geometry == null) {
            return false;
        }
        // Grow the hitbox by the model's largest extent so oversized models are not culled early
        double margin = Math.max(Math.max(geometry.max[0] - geometry.min[0], geometry.max[2] - geometry.min[2]), geometry.max[1] - geometry.min[1]) / 16.0;
        // Example: a model spanning 32 x 48 x 16 units gives margin 48 / 16 = 3, so the box grows
        // by 3 blocks on every side.
        return frustum.m_113029_(mob.m_20191_().m_82377_(margin, margin, margin));
    }

    public void renderModel(Mob mob, float entityYaw, float partialTick, PoseStack stack, MultiBufferSource source, int packedLight) {
        CombatProfiles.Profile profile = CombatProfiles.getProfile(mob.m_6095_());
        ModelGeometry geometry = profile == null ? null : ModelGeometry.get(resolveModelName(mob, profile));
        // The custom model needs both a resolved geometry and an AnimatedModel entity. Otherwise
        // only the superclass draws.
        if (geometry != null && mob instanceof AnimatedModel model) {
            ModelPose[] poses = poseCache.computeIfAbsent(geometry, geometry1 -> new ModelPose[]{new ModelPose(geometry1.names.length), new ModelPose(geometry1.names.length)});
            // Poses are computed before any stack transform, and the return value tells whether a
            // death clip already posed the body.
            boolean deathApplied = updatePoses(mob, model, profile, geometry, poses[0], poses[1], partialTick);
            stack.m_85836_();
            float bodyYaw = Mth.m_14189_(partialTick, mob.f_20884_, mob.f_20883_);
            // Turns the model to the interpolated body yaw, offset by 180 degrees.
            stack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
            // Fallback tilt when f_20919_ is positive but no death clip was available. min(lean,
            // 1) caps the angle at 90 degrees.
            if (mob.f_20919_ > 0 && !deathApplied) {
                float lean = Mth.m_14116_((mob.f_20919_ + partialTick - 1.0F) / 20.0F * 1.6F);
                stack.m_252781_(Axis.f_252403_.m_252977_(Math.min(lean, 1.0F) * 90.0F));
            }
            // Geometry is authored in units of 1/16 block, so this scale makes one unit one
            // sixteenth of a block.
            stack.m_85841_(0.0625F, 0.0625F, 0.0625F);
            if (!mob.m_20145_()) {
                renderGeometry(geometry, poses[0], stack, source, packedLight, LivingEntityRenderer.m_115338_(mob, 0.0F));
            }
            // The held item is drawn even when the geometry itself was skipped above.
            if (profile.body() == CombatProfiles.Body.HUMANOID) {
                renderHeldItem(mob, geometry, poses[0], stack, source, packedLight);
            }
            stack.m_85849_();
            // Called after the pop, so whatever the superclass draws uses the unrotated, unscaled
            // stack.
            super.m_7392_(mob, entityYaw, partialTick, stack, source, packedLight);
        } else {
            super.m_7392_(mob, entityYaw, partialTick, stack, source, packedLight);
        }
    }

    /**
     * Builds a name-to-length map for every clip the mob could play. Later puts override earlier
     * ones, so precedence runs biped set, then profile set, then the geometry's own clips. The map
     * is empty when no geometry resolves.
     */
    public static Map<String, Float> collectAnimationLengths(Mob mob) {
        Map map = new HashMap<>();
        CombatProfiles.Profile profile = CombatProfiles.getProfile(mob.m_6095_());
        ModelGeometry geometry = profile == null ? null : ModelGeometry.get(resolveModelName(mob, profile));
        if (geometry == null) {
            return map;
        }
        if (profile.animationSet() != null) {
            ModelGeometry.loadAnimations(BIPED_ANIMATIONS).forEach((name, animation) -> map.put(name, animation.length));
            ModelGeometry.loadAnimations(new ResourceLocation("minepiece", "animations/" + profile.animationSet() + ".animation.json")).forEach((name, animation) -> map.put(name, animation.length));
        }
        geometry.animations.forEach((name, animation) -> map.put(name, animation.length));
        // A profile that names walk or sprint clips gets a 1.0 placeholder length only when no
        // clip of that name was found.
        if (profile.walkAnimation() != null) {
            map.putIfAbsent("walk", 1.0F);
        }
        if (profile.sprintAnimation() != null) {
            map.putIfAbsent("sprint", 1.0F);
        }
        return map;
    }

    /**
     * Precedence: the entity's own modelId, then the selected model if it is among the profile's
     * aliases, then the profile's resolved id.
     */
    private static String resolveModelName(Mob mob, CombatProfiles.Profile profile) {
        String modelId = mob instanceof AnimatedModel model ? model.modelId() : null;
        if (modelId != null) {
            return modelId;
        }
        String selected = CombatProfiles.selectedModel(mob.m_6095_());
        List aliases = CombatProfiles.ALIASES.get(profile.id());
        return selected != null && aliases != null && aliases.contains(selected) ? selected : CombatProfiles.resolveModelId(profile.id());
    }

    /**
     * Returns true only when a death clip was applied, which makes renderModel skip its fallback
     * tilt.
     */
    private boolean updatePoses(Mob mob, AnimatedModel model, CombatProfiles.Profile profile, ModelGeometry geometry, ModelPose pose, ModelPose pose1, float partialTick) {
        HumanoidRetarget retarget = this.retargetCache.computeIfAbsent(geometry, geometry1 -> new HumanoidRetarget(geometry1, profile.body() == CombatProfiles.Body.HUMANOID));
        // Bind-pose models skip every clip and only get finish applied.
        if (model.usesBindPose()) {
            pose.reset();
            pose.finish(geometry, retarget);
            return false;
        } else {
            AnimationState state = model.getAnimationState();
            // Animation time in seconds at 20 ticks per second, including the partial tick for
            // smooth playback.
            float time = ((float) mob.f_19797_ + partialTick) / 20.0F;
            int humanoid = profile.body() == CombatProfiles.Body.HUMANOID ? 1 : 0;
            boolean enabled = profile.scripted();
            ResourceLocation location = profile.animationSet() == null ? null : new ResourceLocation("minepiece", "animations/" + profile.animationSet() + ".animation.json");
            // Moving means m_267711_ above 0.15, or for FLYER bodies m_82556_ of m_20184_ above
            // 0.004.
            int moving = !(mob.f_267362_.m_267711_(partialTick) > 0.15F) && (profile.body() != CombatProfiles.Body.FLYER || !(mob.m_20184_().m_82556_() > 0.004)) ? 0 : 1;
            int sprinting = !mob.m_5912_() && !mob.m_20142_() ? 0 : 1;
            // Sprint clip only when moving, sprinting and configured; otherwise walk when moving,
            // idle when still. A null result leaves the current clip running.
            String animName = moving != 0 ? sprinting != 0 && profile.sprintAnimation() != null ? profile.sprintAnimation() : profile.walkAnimation() : profile.idleAnimation();
            // Scripted humanoids with an animation set switch to guard when m_6144_ is true and
            // they are either still or sprinting.
            if (enabled && humanoid != 0 && location != null && mob.m_6144_() && (moving == 0 || sprinting != 0)) {
                animName = "guard";
            }
            // On a clip change the old clip keeps its own start time so it can keep playing while
            // it fades out, and the blend clock restarts.
            if (!(animName == null || animName.equals(state.current))) {
                state.previous = state.current;
                state.previousStart = state.currentStart;
                state.current = animName;
                state.currentStart = time;
                state.blendStart = time;
            }
            pose.reset();
            // Sprint ignores the geometry's own sprint clip and prefers the animation set's
            // version.
            ModelAnimation animation = lookupAnimation(geometry, location, state.current, "sprint".equals(state.current));
            if (animation != null) {
                pose.apply(geometry, animation, animation.wrapTime(time - state.currentStart), 1.0F, retarget);
            }
            // Example: 0.05 s after a switch, blend is 0.05 / 0.2 = 0.25. After 0.2 s the fade is
            // skipped entirely.
            float blend = (time - state.blendStart) / 0.2F;
            if (blend < 1.0F) {
                ModelAnimation previousAnimation = lookupAnimation(geometry, location, state.previous, "sprint".equals(state.previous));
                if (previousAnimation != null) {
                    pose1.reset();
                    pose1.apply(geometry, previousAnimation, previousAnimation.wrapTime(time - state.previousStart), 1.0F, retarget);
                    // The previous pose moves toward the new one by blend, and the result is
                    // copied back into pose. If the previous clip is missing, the new clip shows
                    // at full weight at once.
                    pose1.blend(pose, Math.max(0.0F, blend));
                    System.arraycopy(pose1.values, 0, pose.values, 0, pose.values.length);
                }
            }
            boolean deathApplied = false;
            // While f_20919_ is positive, action clips are neither advanced nor applied. A death
            // clip is only sought for humanoids with an animation set.
            if (mob.f_20919_ > 0) {
                ModelAnimation deathAnimation = location != null && humanoid != 0 ? lookupAnimation(geometry, location, "death", true) : null;
                if (deathAnimation != null) {
                    pose.apply(geometry, deathAnimation, deathAnimation.wrapTime(((float) mob.f_20919_ + partialTick) / 20.0F), 1.0F, retarget);
                    deathApplied = true;
                }
            } else {
                // Action state is updated here, so an action can start or end within the frame
                // that draws it.
                updateAnimationState(mob, model, profile, geometry, location, state, time);
                if (state.action != null) {
                    ModelAnimation actionAnimation = findProfileAnimation(profile, geometry, location, state.action);
                    if (actionAnimation != null) {
                        pose.apply(geometry, actionAnimation, actionAnimation.wrapTime(time - state.actionStart), 1.0F, retarget);
                    }
                }
            }
            if (enabled) {
                // Each bone owns 9 floats in values. The head's first and second slots receive the
                // pitch and the head-versus-body yaw deltas, on top of any clip rotation.
                int headBone = geometry.boneIndex("head");
                if (headBone >= 0) {
                    float yawDelta = Mth.m_14177_(Mth.m_14189_(partialTick, mob.f_20886_, mob.f_20885_) - Mth.m_14189_(partialTick, mob.f_20884_, mob.f_20883_));
                    float pitchDelta = Mth.m_14179_(partialTick, mob.f_19860_, mob.m_146909_());
                    pose.values[headBone * 9] += pitchDelta;
                    pose.values[headBone * 9 + 1] += yawDelta;
                }
            }
            // finish must follow every layer, so it sees the fully combined values.
            pose.finish(geometry, retarget);
            return deathApplied;
        }
    }

    /**
     * Keeps state.action in step with the entity. Scripted profiles follow the model's procedure
     * string. The rest start their attack clip when f_20911_ turns true.
     */
    private static void updateAnimationState(Mob mob, AnimatedModel model, CombatProfiles.Profile profile, ModelGeometry geometry, ResourceLocation location, AnimationState state, float time) {
        if (profile.scripted()) {
            String procedure = model.getAnimationProcedure();
            // A null, "empty" or "undefined" procedure means no action.
            if (procedure == null || procedure.equals("empty") || procedure.equals("undefined")) {
                state.action = null;
                return;
            }
            if (!procedure.equals(state.action)) {
                state.action = procedure;
                state.actionStart = time;
            }
            ModelAnimation animation = findProfileAnimation(profile, geometry, location, procedure);
            // A missing clip ends at once. A non-looping clip ends when elapsed time reaches its
            // length, e.g. length 1.5 started at 10.0 ends at 11.5. Ending also resets the model's
            // procedure, so the clip plays once.
            if (animation == null || animation.loop != ModelAnimation.Loop.LOOP && time - state.actionStart >= animation.length) {
                model.resetAnimationProcedure();
                state.action = null;
            }
        } else {
            boolean swinging = mob.f_20911_;
            // Only the false-to-true edge starts the clip, so a swing that stays true does not
            // restart it each frame.
            if (swinging && !state.swinging && profile.attackAnimation() != null) {
                state.action = profile.attackAnimation();
                state.actionStart = time;
            }
            state.swinging = swinging;
            if (state.action != null) {
                ModelAnimation animation = findProfileAnimation(profile, geometry, location, state.action);
                if (animation == null || animation.isFinished(time - state.actionStart)) {
                    state.action = null;
                }
            }
        }
    }

    private static ModelAnimation findProfileAnimation(CombatProfiles.Profile profile, ModelGeometry geometry, ResourceLocation location, String name) {
        // Search order: the per-model file under demoniclegends, then the shared NPC skill file,
        // then lookupAnimation with the geometry's own clips tried last.
        ModelAnimation animation = ModelGeometry.loadAnimations(new ResourceLocation("demoniclegends", "animations/" + CombatProfiles.resolveModelId(profile.id()) + ".animation.json")).get(name);
        if (animation == null) {
            animation = ModelGeometry.loadAnimations(NPC_SKILL_ANIMATIONS).get(name);
        }
        return animation != null ? animation : lookupAnimation(geometry, location, name, true);
    }

    /**
     * When ignoreGeometry is false, the geometry's clip wins. When it is true, the animation-set
     * file and then the biped file come first, and the geometry's clip is only the fallback. A
     * null location leaves just the geometry's clip, which may itself be null.
     */
    private static ModelAnimation lookupAnimation(ModelGeometry geometry, ResourceLocation location, String name, boolean ignoreGeometry) {
        if (name == null) {
            return null;
        }
        ModelAnimation animation = geometry.animations.get(name);
        if (animation != null && !ignoreGeometry) {
            return animation;
        }
        if (location != null) {
            ModelAnimation animation1 = ModelGeometry.loadAnimations(location).get(name);
            if (animation1 == null) {
                animation1 = ModelGeometry.loadAnimations(BIPED_ANIMATIONS).get(name);
            }
            if (animation1 != null) {
                return animation1;
            }
        }
        return animation;
    }

    private void renderGeometry(ModelGeometry geometry, ModelPose pose, PoseStack stack, MultiBufferSource source, int packedLight, int packedOverlay) {
        // When the GPU cache reports that it drew the model, the CPU path below is skipped.
        if (ModelGpuCache.render(geometry, pose, stack, source, packedLight, packedOverlay)) {
            return;
        }
        PoseStack.Pose stackPose = stack.m_85850_();
        for (int layer = 0; layer < geometry.textureCount; layer++) {
            // One buffer per texture layer. Translucent geometry uses the first render type for
            // every layer.
            VertexConsumer consumer = source.m_6299_(geometry.translucent ? RenderType.m_110473_(geometry.texture(layer)) : RenderType.m_110458_(geometry.texture(layer)));
            for (int bone = 0; bone < geometry.names.length; bone++) {
                // Quads are grouped by bone and layer, and an empty array means the bone has
                // nothing on this layer.
                float[] vertexData = geometry.quads[bone][layer];
                if (vertexData.length != 0) {
                    this.poseMatrix.set(stackPose.m_252922_()).mul(pose.matrices[bone]);
                    // Matrix3f.set takes the upper-left 3x3 of the bone matrix. The normal is
                    // renormalized below because bone scaling would change its length.
                    this.normalMatrix.set(stackPose.m_252943_()).mul(this.tmpNormalMatrix.set(pose.matrices[bone]));
                    // Each quad is a normal (3 floats) followed by four corners of position (3) and UV (2)
                    for (int vertexOffset = 0; vertexOffset < vertexData.length; vertexOffset += 23) {
                        this.normalMatrix.transform(vertexData[vertexOffset], vertexData[vertexOffset + 1], vertexData[vertexOffset + 2], this.tmpNormal);
                        this.tmpNormal.normalize();
                        for (int corner = 0; corner < 4; corner++) {
                            int base = vertexOffset + 3 + corner * 5;
                            this.poseMatrix.transformPosition(vertexData[base], vertexData[base + 1], vertexData[base + 2], this.tmpPosition);
                            // Vertex colour is always opaque white. Tinting comes only from the
                            // texture, overlay and light.
                            consumer.m_5954_(this.tmpPosition.x, this.tmpPosition.y, this.tmpPosition.z, 1.0F, 1.0F, 1.0F, 1.0F, vertexData[base + 3], vertexData[base + 4], packedOverlay, packedLight, this.tmpNormal.x, this.tmpNormal.y, this.tmpNormal.z);
                        }
                    }
                }
            }
        }
    }

    private void renderHeldItem(Mob mob, ModelGeometry geometry, ModelPose pose, PoseStack stack, MultiBufferSource source, int packedLight) {
        // ElderModelVisuals gets the first chance, and a true result means it handled the item
        // itself.
        if (ElderModelVisuals.held(mob, geometry, pose, stack, source, packedLight, this.itemInHandRenderer)) {
            return;
        }
        ItemStack heldStack = mob.m_21205_();
        if (heldStack.m_41619_()) {
            return;
        }
        // The anchor bone falls back from right_hand to right_forearm to right_arm. With none of
        // them, no item is drawn.
        int handBone = geometry.boneIndex("right_hand");
        if (handBone < 0) {
            handBone = geometry.boneIndex("right_forearm");
        }
        if (handBone < 0) {
            handBone = geometry.boneIndex("right_arm");
        }
        if (handBone < 0) {
            return;
        }
        float[] bounds = geometry.bounds;
        int boneOffset = handBone * 6;
        // bounds holds 6 floats per bone, the first three below the last three for a normal box. A
        // reversed X range is treated as mirrored, and the item is then anchored 10 units below
        // the pivot instead of at the box centre.
        int mirrored = bounds[boneOffset] > bounds[boneOffset + 3] ? 1 : 0;
        // Example: unmirrored X bounds -1 and 3 place the item at X = 1.
        float offsetX = mirrored != 0 ? geometry.pivots[handBone * 3] : (bounds[boneOffset] + bounds[boneOffset + 3]) / 2.0F;
        float offsetY = mirrored != 0 ? geometry.pivots[handBone * 3 + 1] - 10.0F : bounds[boneOffset + 1] + 2.0F;
        float offsetZ = mirrored != 0 ? geometry.pivots[handBone * 3 + 2] : (bounds[boneOffset + 2] + bounds[boneOffset + 5]) / 2.0F;
        stack.m_85836_();
        stack.m_252931_(pose.matrices[handBone]);
        stack.m_252880_(offsetX, offsetY, offsetZ);
        // Taller models hold bigger items, e.g. 64 units tall gives scale 2. 16 * scale also
        // undoes the 1/16 scale from renderModel.
        float scale = Math.max(1.0F, (geometry.max[1] - geometry.min[1]) / 32.0F);
        stack.m_85841_(16.0F * scale, 16.0F * scale, 16.0F * scale);
        stack.m_252781_(Axis.f_252403_.m_252977_(180.0F));
        stack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        stack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        stack.m_252880_(0.0625F, 0.125F, 0.0F);
        this.itemInHandRenderer.m_269530_(mob, heldStack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, false, stack, source, packedLight);
        stack.m_85849_();
    }

    public ResourceLocation m_5478_(Entity entity) {
        // The renderer assumes every entity it receives is a Mob. The overrides below make the
        // same cast.
        return this.getModelLocation((Mob) entity);
    }

    @Override
    public void m_7392_(Entity entity, float f, float f1, PoseStack stack, MultiBufferSource source, int i) {
        this.renderModel((Mob) entity, f, f1, stack, source, i);
    }

    @Override
    public boolean m_5523_(Entity entity, Frustum frustum, double d, double d1, double d2) {
        return this.shouldRenderModel((Mob) entity, frustum, d, d1, d2);
    }
}
