/*
 * Draws mobs that have a combat profile with a bone-animated model, and hands any mob without a
 * model, or one that is not an AnimatedModel, to the base renderer alone. Each frame the render
 * method resolves the model name and builds a pose in layers: the looping state clip, a short
 * cross-fade from the previous clip, a death or action clip, head look and external posing. It
 * then draws the posed quads, the held item and the omen effects. Per-mob timing lives in the
 * mob's AnimationState, while pose buffers and retargets are shared per geometry and rewritten on
 * every call. A reload listener empties the geometry cache.
 */
package com.obtevan.demoniclegends.standalone;

import com.obtevan.demoniclegends.update1989.OmenArmor;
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
public class ModelRenderer extends EntityRenderer<Mob> {
	private static final ResourceLocation bipedAnimation = new ResourceLocation("minepiece",
			"animations/biped.animation.json");
	private static final ResourceLocation npcSkillsAnimation = new ResourceLocation("demoniclegends",
			"animations/npc_skills.animation.json");
	/**
	 * Seconds a state change cross-fades from the old clip; e.g. 0.1 s after a switch the blend
	 * factor is 0.1 / 0.2 = 0.5.
	 */
	private static final float blendTime = 0.2F;

	private final ItemInHandRenderer itemInHandRenderer;
	/**
	 * Two poses per geometry: index 0 holds the final pose and index 1 is scratch space for the
	 * outgoing clip during a blend. Every mob with the same geometry shares them, so their
	 * contents are only meaningful inside one render call.
	 */
	private final Map<ModelGeometry, ModelPose[]> posesByGeometry = new WeakHashMap<>();
	/**
	 * Built the first time a geometry is seen; the humanoid flag comes from that first mob's
	 * profile and is kept for every later mob sharing the geometry.
	 */
	private final Map<ModelGeometry, HumanoidRetarget> retargetsByGeometry = new WeakHashMap<>();
	/**
	 * Scratch matrices and vectors reused by drawGeometry for every bone and vertex, so nothing is
	 * allocated per vertex.
	 */
	private final Matrix4f modelMatrix = new Matrix4f();
	private final Matrix3f normalMatrix = new Matrix3f();
	private final Matrix3f boneNormalMatrix = new Matrix3f();
	private final Vector3f scratchPosition = new Vector3f();
	private final Vector3f scratchNormal = new Vector3f();

	public ModelRenderer(EntityRendererProvider.Context context) {
		super(context);
		itemInHandRenderer = context.m_234598_();
	}

	@SubscribeEvent
	public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
		// Cached geometry is dropped whenever client resources reload.
		event.registerReloadListener((ResourceManagerReloadListener) manager -> ModelGeometry.clearCache());
	}

	/**
	 * Omen armour takes priority; otherwise the texture follows the profile id, and a mob with no
	 * profile gets the missing-texture sprite.
	 */
	public ResourceLocation m_5478_(Mob mob) {
		if (OmenArmor.active(mob))
			return ModelGeometry.textureFor("killingham_omen_armor1989", 0);
		CombatProfiles.Profile profile = CombatProfiles.forType(mob.m_6095_());
		return profile == null ? MissingTextureAtlasSprite.m_118071_() : ModelGeometry.textureFor(profile.id(), 0);
	}

	/**
	 * Widens culling for large models. When the base check rejects the mob, the m_20191_ box is
	 * grown by the model's largest extent in blocks; e.g. a model 48 units tall and 32 wide gives
	 * a margin of 48 / 16 = 3.
	 */
	public boolean m_5523_(Mob mob, Frustum frustum, double x, double y, double z) {
		if (super.m_5523_(mob, frustum, x, y, z))
			return true;
		CombatProfiles.Profile profile = CombatProfiles.forType(mob.m_6095_());
		ModelGeometry geometry = profile == null ? null : ModelGeometry.get(resolveModelName(mob, profile));
		if (geometry == null)
			return false;
		double radius = Math.max(Math.max(geometry.max[0] - geometry.min[0], geometry.max[2] - geometry.min[2]),
				geometry.max[1] - geometry.min[1]) / 16.0;
		return frustum.m_113029_(mob.m_20191_().m_82377_(radius, radius, radius));
	}

	/**
	 * Order matters here. Poses are computed before the stack is transformed. The model, held item
	 * and omen effects all draw inside one rotated, 1/16-scaled frame, and the base renderer runs
	 * only after that frame is removed.
	 */
	public void m_7392_(Mob mob, float yaw, float partialTick, PoseStack stack, MultiBufferSource source, int light) {
		CombatProfiles.Profile profile = CombatProfiles.forType(mob.m_6095_());
		ModelGeometry geometry = profile == null ? null : ModelGeometry.get(resolveModelName(mob, profile));
		if (geometry == null || !(mob instanceof AnimatedModel)) {
			super.m_7392_(mob, yaw, partialTick, stack, source, light);
			return;
		}
		AnimatedModel model = (AnimatedModel) mob;
		ModelPose[] poses = posesByGeometry.computeIfAbsent(geometry,
				key -> new ModelPose[] { new ModelPose(key.boneNames.length), new ModelPose(key.boneNames.length) });
		boolean posed = updatePoses(mob, model, profile, geometry, poses[0], poses[1], partialTick);
		stack.m_85836_();
		// The model is turned by 180 minus the body yaw; updatePoses measures head yaw relative to
		// this same value.
		float bodyYaw = Mth.m_14189_(partialTick, mob.f_20884_, mob.f_20883_);
		stack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
		// Without a death clip a dying mob is tipped over instead. The angle grows with the
		// f_20919_ counter and is capped at 90 degrees once m_14116_ reaches 1.
		if (mob.f_20919_ > 0 && !posed) {
			float roll = Mth.m_14116_((mob.f_20919_ + partialTick - 1.0F) / 20.0F * 1.6F);
			stack.m_252781_(Axis.f_252403_.m_252977_(Math.min(roll, 1.0F) * 90.0F));
		}
		// Model units are sixteenths of a block.
		stack.m_85841_(0.0625F, 0.0625F, 0.0625F);
		// Quads are skipped when m_20145_ is true, but the held item and effects are still offered
		// a draw.
		if (!mob.m_20145_())
			drawGeometry(geometry, poses[0], stack, source, light, LivingEntityRenderer.m_115338_(mob, 0.0F));
		if (CentaurVisual80.heldAllowed(profile.body(), CombatProfiles.Body.HUMANOID, geometry))
			renderHeldItem(mob, geometry, poses[0], stack, source, light);
		OmenEffects70.draw(mob, geometry, poses[0], stack, source, partialTick);
		stack.m_85849_();
		super.m_7392_(mob, yaw, partialTick, stack, source, light);
	}

	/**
	 * Maps each animation name to its length. Later sources overwrite earlier ones: first the
	 * shared biped set, then the profile's own set, then clips inside the geometry. Walk and
	 * sprint get a length of 1.0 only if no source defined them. A mob with no profile or model
	 * gets an empty map.
	 */
	public static Map<String, Float> getAnimationDefaults(Mob mob) {
		Map<String, Float> result = new HashMap<>();
		CombatProfiles.Profile profile = CombatProfiles.forType(mob.m_6095_());
		ModelGeometry geometry = profile == null ? null : ModelGeometry.get(resolveModelName(mob, profile));
		if (geometry == null)
			return result;
		if (profile.animationSet() != null) {
			ModelGeometry.loadAnimations(bipedAnimation).forEach((state, animation) -> result.put(state, animation.length));
			ModelGeometry.loadAnimations(new ResourceLocation("minepiece",
					"animations/" + profile.animationSet() + ".animation.json")).forEach((state, animation) -> result.put(state,
							animation.length));
		}
		geometry.animations.forEach((state, animation) -> result.put(state, animation.length));
		if (profile.walkAnimation() != null)
			result.putIfAbsent("walk", 1.0F);
		if (profile.sprintAnimation() != null)
			result.putIfAbsent("sprint", 1.0F);
		return result;
	}

	/**
	 * Picks the model in priority order: omen armour, then the entity's own override, then the
	 * variant from CombatProfiles.selectedModel if the profile still lists it, and otherwise the
	 * profile default.
	 */
	private static String resolveModelName(Mob mob, CombatProfiles.Profile profile) {
		if (OmenArmor.active(mob))
			return "killingham_omen_armor1989";
		String generated = mob instanceof AnimatedModel ? ((AnimatedModel) mob).modelOverride() : null;
		if (generated != null)
			return generated;
		String selected = CombatProfiles.selectedModel(mob.m_6095_());
		List<String> models = CombatProfiles.VARIANTS.get(profile.id());
		return selected == null || models == null || !models.contains(selected) ? CombatProfiles.defaultModel(profile.id())
				: selected;
	}
	/**
	 * Fills pose for this frame and clobbers blendPose. Returns true only when a death clip was
	 * applied, which makes the caller skip its tip-over.
	 */
	private boolean updatePoses(Mob mob, AnimatedModel model, CombatProfiles.Profile profile, ModelGeometry geometry,
			ModelPose pose, ModelPose blendPose, float partialTick) {
		HumanoidRetarget retarget = CentaurVisual80.retarget(retargetsByGeometry
				.computeIfAbsent(geometry,
						key -> new HumanoidRetarget(key, profile.body() == CombatProfiles.Body.HUMANOID)),
				geometry);
		// Manually posed models skip every animation layer and report not dead, so a dying one is
		// still tipped over.
		if (model.manualPose()) {
			pose.reset();
			CentaurVisual80.pose(mob, geometry, pose, partialTick);
			pose.finish(geometry, retarget);
			return false;
		}
		AnimationState state = model.getAnimationState();
		// Ticks plus partial tick over 20 gives seconds; every start time in AnimationState uses
		// this scale.
		float time = (mob.f_19797_ + partialTick) / 20.0F;
		boolean humanoid = profile.body() == CombatProfiles.Body.HUMANOID;
		boolean generated = profile.procedural();
		ResourceLocation external = profile.animationSet() == null ? null
				: new ResourceLocation("minepiece", "animations/" + profile.animationSet() + ".animation.json");
		// A mob is moving when m_267711_ exceeds 0.15, or, for flyers only, when
		// m_20184_().m_82556_() exceeds 0.004.
		boolean moving = mob.f_267362_.m_267711_(partialTick) > 0.15F
				|| profile.body() == CombatProfiles.Body.FLYER && mob.m_20184_().m_82556_() > 0.004;
		boolean sprinting = mob.m_5912_() || mob.m_20142_();
		// A moving mob gets sprint when it is sprinting and a sprint clip is named, and walk
		// otherwise; a still mob gets idle. A null target keeps the current state.
		String target = moving ? sprinting && profile.sprintAnimation() != null ? profile.sprintAnimation()
				: profile.walkAnimation() : profile.idleAnimation();
		// Procedural humanoids with an external set switch to guard under m_6144_ while standing
		// still or sprinting.
		if (generated && humanoid && external != null && mob.m_6144_() && (!moving || sprinting))
			target = "guard";
		// A new target starts a cross-fade. The old clip and its start time move to previous, and
		// both the new clip and the blend are timed from now. Repeating the same target leaves the
		// clocks alone, so a looping clip is not restarted.
		if (target != null && !target.equals(state.current)) {
			state.previous = state.current;
			state.previousStart = state.currentStart;
			state.current = target;
			state.currentStart = time;
			state.blendStart = time;
		}
		pose.reset();
		// Only sprint prefers the external clip over one built into the geometry.
		ModelAnimation animation = lookupAnimation(geometry, external, state.current, "sprint".equals(state.current));
		if (animation != null)
			pose.apply(geometry, animation, animation.wrapTime(time - state.currentStart), 1.0F, retarget);
		// blend runs from 0 at the switch to 1 after blendTime and is clamped at 0 if time is
		// before blendStart. Below 1 the previous clip is posed separately, mixed toward the new
		// pose and copied back. With no previous clip the new pose shows at full weight at once.
		float blend = (time - state.blendStart) / blendTime;
		if (blend < 1.0F) {
			ModelAnimation previous = lookupAnimation(geometry, external, state.previous, "sprint".equals(state.previous));
			if (previous != null) {
				blendPose.reset();
				blendPose.apply(geometry, previous, previous.wrapTime(time - state.previousStart), 1.0F, retarget);
				blendPose.blend(pose, Math.max(0.0F, blend));
				System.arraycopy(blendPose.values, 0, pose.values, 0, pose.values.length);
			}
		}
		boolean dead = false;
		if (mob.f_20919_ > 0) {
			// Death clips are looked up only for humanoids with an external set; the clip's time
			// is the f_20919_ counter in seconds.
			ModelAnimation death = external == null || !humanoid ? null
					: lookupAnimation(geometry, external, "death", true);
			if (death != null) {
				pose.apply(geometry, death, death.wrapTime((mob.f_20919_ + partialTick) / 20.0F), 1.0F, retarget);
				dead = true;
			}
		} else {
			// Actions advance only while alive, and the action clip is layered over the state
			// clip.
			updateAnimationState(mob, model, profile, geometry, external, state, time);
			if (state.action != null) {
				ModelAnimation attack = findAnimation(profile, geometry, external, state.action);
				if (attack != null)
					pose.apply(geometry, attack, attack.wrapTime(time - state.actionStart), 1.0F, retarget);
			}
		}
		CentaurVisual80.pose(mob, geometry, pose, partialTick);
		if (generated) {
			// Procedural models add head look on top of the clip. Yaw is head yaw minus body yaw
			// because the whole model is already turned by body yaw; e.g. head bone 4 edits values
			// 36 and 37.
			int head = geometry.boneIndex("head");
			if (head >= 0) {
				float yaw = Mth.m_14177_(Mth.m_14189_(partialTick, mob.f_20886_, mob.f_20885_)
						- Mth.m_14189_(partialTick, mob.f_20884_, mob.f_20883_));
				float pitch = Mth.m_14179_(partialTick, mob.f_19860_, mob.m_146909_());
				// nine values per bone; the first two are the x and y rotation
				pose.values[head * 9] += pitch;
				pose.values[head * 9 + 1] += yaw;
			}
		}
		// Every layer, external posing included, has been added by now; finish is the last step in
		// both branches.
		pose.finish(geometry, retarget);
		return dead;
	}

	/**
	 * Advances state.action. Procedural profiles follow the entity's named procedure, and other
	 * profiles start their attack clip when f_20911_ turns true.
	 */
	private static void updateAnimationState(Mob mob, AnimatedModel model, CombatProfiles.Profile profile,
			ModelGeometry geometry, ResourceLocation external, AnimationState state, float time) {
		if (profile.procedural()) {
			String procedure = model.getAnimationProcedure();
			if (procedure == null || procedure.equals("empty") || procedure.equals("undefined")) {
				state.action = null;
				return;
			}
			if (!procedure.equals(state.action)) {
				state.action = procedure;
				state.actionStart = time;
			}
			ModelAnimation attack = findAnimation(profile, geometry, external, procedure);
			// A missing clip, or a non-looping one that has played its full length, also clears
			// the procedure on the entity so it does not start again; e.g. a 1.5 s clip started at
			// t = 10 ends at t = 11.5.
			if (attack == null || attack.loop != ModelAnimation.Loop.LOOP && time - state.actionStart >= attack.length) {
				model.resetAnimationProcedure();
				state.action = null;
			}
			return;
		}
		boolean swinging = mob.f_20911_;
		// Only a rising edge starts the attack, so a flag held true over several frames does not
		// restart it.
		if (swinging && !state.wasSwinging && profile.attackAnimation() != null) {
			state.action = profile.attackAnimation();
			state.actionStart = time;
		}
		state.wasSwinging = swinging;
		if (state.action != null) {
			ModelAnimation attack = findAnimation(profile, geometry, external, state.action);
			// This branch ends the action through isFinished, not through the loop-and-length
			// check the procedural branch uses.
			if (attack == null || attack.isFinished(time - state.actionStart))
				state.action = null;
		}
	}

	/**
	 * Action clips come from the default model's own file first, then the shared NPC skills file,
	 * then the external and biped sets, and last the geometry. Because defaultModel is used, every
	 * variant of a profile reads the same action file.
	 */
	private static ModelAnimation findAnimation(CombatProfiles.Profile profile, ModelGeometry geometry,
			ResourceLocation external, String name) {
		ResourceLocation family = new ResourceLocation("demoniclegends",
				"animations/" + CombatProfiles.defaultModel(profile.id()) + ".animation.json");
		ModelAnimation animation = ModelGeometry.loadAnimations(family).get(name);
		if (animation == null)
			animation = ModelGeometry.loadAnimations(npcSkillsAnimation).get(name);
		return animation != null ? animation : lookupAnimation(geometry, external, name, true);
	}

	/**
	 * Returns null for a null key. With preferExternal false a clip built into the geometry wins.
	 * Otherwise the external set and then the biped set are tried first, and the geometry clip is
	 * the last resort; with no external set the geometry clip is returned either way.
	 */
	private static ModelAnimation lookupAnimation(ModelGeometry geometry, ResourceLocation external, String key,
			boolean preferExternal) {
		if (key == null)
			return null;
		ModelAnimation internal = geometry.animations.get(key);
		if (internal != null && !preferExternal)
			return internal;
		if (external != null) {
			ModelAnimation animation = ModelGeometry.loadAnimations(external).get(key);
			if (animation == null)
				animation = ModelGeometry.loadAnimations(bipedAnimation).get(key);
			if (animation != null)
				return animation;
		}
		return internal;
	}

	private void drawGeometry(ModelGeometry geometry, ModelPose pose, PoseStack stack, MultiBufferSource source,
			int light, int overlay) {
		// A successful GPU-cached draw ends here; otherwise every quad is transformed on the CPU.
		if (ModelGpuCache.render(geometry, pose, stack, source, light, overlay))
			return;
		PoseStack.Pose last = stack.m_85850_();
		// Each texture part gets its own buffer, and translucent geometry uses a different render
		// type for all its parts.
		for (int part = 0; part < geometry.textureCount; ++part) {
			VertexConsumer builder = source
					.m_6299_(geometry.translucent ? RenderType.m_110473_(geometry.texture(part))
							: RenderType.m_110458_(geometry.texture(part)));
			for (int bone = 0; bone < geometry.boneNames.length; ++bone) {
				float[] data = geometry.quads[bone][part];
				if (data.length == 0)
					continue;
				// Each bone's matrix is composed with the stack's current matrix. Normals use the
				// matching 3x3 part so they follow the bone's rotation, and they are renormalized
				// because scaling changes their length.
				modelMatrix.set(last.m_252922_()).mul(pose.matrices[bone]);
				normalMatrix.set(last.m_252943_()).mul(boneNormalMatrix.set(pose.matrices[bone]));
				// each quad is 23 floats: a normal, then four corners of position and uv
				for (int v = 0; v < data.length; v += 23) {
					normalMatrix.transform(data[v], data[v + 1], data[v + 2], scratchNormal);
					scratchNormal.normalize();
					for (int corner = 0; corner < 4; ++corner) {
						// Corner c starts at v + 3 + 5c and holds x, y, z, u, v; e.g. corner 2
						// reads v + 13 through v + 17.
						int index = v + 3 + corner * 5;
						modelMatrix.transformPosition(data[index], data[index + 1], data[index + 2], scratchPosition);
						// Vertex colour is fixed white; only position, uv, overlay, light and
						// normal vary.
						builder.m_5954_(scratchPosition.x, scratchPosition.y, scratchPosition.z, 1.0F, 1.0F, 1.0F,
								1.0F, data[index + 3], data[index + 4], overlay, light, scratchNormal.x,
								scratchNormal.y, scratchNormal.z);
					}
				}
			}
		}
	}

	/**
	 * KillinghamEquipment72 may draw the item itself and end the call. Otherwise the item hangs
	 * from the first bone found among right_hand, right_forearm and right_arm.
	 */
	private void renderHeldItem(Mob mob, ModelGeometry geometry, ModelPose pose, PoseStack stack,
			MultiBufferSource source, int light) {
		if (KillinghamEquipment72.held(mob, geometry, pose, stack, source, light, itemInHandRenderer))
			return;
		ItemStack held = mob.m_21205_();
		if (held.m_41619_())
			return;
		int bone = geometry.boneIndex("right_hand");
		if (bone < 0)
			bone = geometry.boneIndex("right_forearm");
		if (bone < 0)
			bone = geometry.boneIndex("right_arm");
		if (bone < 0)
			return;
		float[] box = geometry.boxes;
		int offset = bone * 6;
		// Boxes hold six floats per bone. A box whose first value exceeds its fourth marks a bone
		// with an explicit pivot, and the item goes 10 units below that pivot. Otherwise the item
		// is centred in x and z, 2 units above box[offset + 1]; e.g. x spanning 4 to 8 gives 6.
		boolean explicitPivot = box[offset] > box[offset + 3];
		float x = explicitPivot ? geometry.pivots[bone * 3] : (box[offset] + box[offset + 3]) / 2.0F;
		float y = explicitPivot ? geometry.pivots[bone * 3 + 1] - 10.0F : box[offset + 1] + 2.0F;
		float z = explicitPivot ? geometry.pivots[bone * 3 + 2] : (box[offset + 2] + box[offset + 5]) / 2.0F;
		stack.m_85836_();
		stack.m_252931_(pose.matrices[bone]);
		stack.m_252880_(x, y, z);
		// Tall models scale the item up: height 64 gives a factor of 2, so 32 overall. Models 32
		// units tall or shorter stay at 16, which cancels the 1/16 model scale.
		float scale = Math.max(1.0F, (geometry.max[1] - geometry.min[1]) / 32.0F);
		stack.m_85841_(16.0F * scale, 16.0F * scale, 16.0F * scale);
		// These turns and the small offset align the bone frame with the right-hand display
		// context passed below.
		stack.m_252781_(Axis.f_252403_.m_252977_(180.0F));
		stack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
		stack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
		stack.m_252880_(0.0625F, 0.125F, 0.0F);
		itemInHandRenderer.m_269530_(mob, held, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, false, stack, source,
				light);
		stack.m_85849_();
	}
}
