/*
 * Renders LegendEntity models by loading bone geometry once per model id into a static cache. Each
 * frame it poses every bone from RigPose samples and draws through ImuMeshCache or, when that
 * declines, a per-vertex fallback. Bone matrices, normals and visibility flags live in the cached
 * Model and are overwritten on each render, so entities sharing a model id share those arrays. The
 * held item and profile-specific effects are then drawn in bone or root space, before the base
 * renderer and LokiVisual73 run.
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
import com.obtevan.demoniclegends.update19522.client.CerberusMeshes19522;
import com.obtevan.demoniclegends.update19814.client.LokiVisual73;
import com.obtevan.demoniclegends.update19852.client.ThirdEye112;
import com.obtevan.demoniclegends.update19882.HybridGrip154;
import com.obtevan.demoniclegends.upgrade.UpgradeVisuals;
import com.obtevan.neronaimu.client.ImuMeshCache;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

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
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class LegendRenderer extends EntityRenderer<LegendEntity> {
	private static final Set<String> HIDDEN = Set.of("summoning_effect", "rune_ring", "pentagram", "sigil_motes");
	private static final Map<String, Model> MODELS = new HashMap<>();
	private final Vector4f vertex = new Vector4f();
	private final Vector3f normal = new Vector3f();
	private final Matrix3f boneNormal = new Matrix3f();

	public LegendRenderer(EntityRendererProvider.Context context) {
		super(context);
		f_114477_ = 1;
		// Loads each profile's model up front except RAGNIR, which is loaded on first request; a
		// failed load throws out of the constructor.
		for (Profile profile : Profile.values()) if (profile != Profile.RAGNIR) model(profile.id);
	}

	private static Model model(String id) {
		// If the loader throws, computeIfAbsent stores nothing, so a bad or absent file is retried
		// on each later request.
		return MODELS.computeIfAbsent(id, value -> {
			try {
				Geometry loaded = Geometry.read(Minecraft.m_91087_().m_91098_()
						.m_215593_(new ResourceLocation("demoniclegends", "models/entity/" + value + ".wgb")).m_215507_());
				Matrix4f[] matrices = new Matrix4f[loaded.bones.size()];
				Matrix3f[] normals = new Matrix3f[loaded.bones.size()];
				for (int i = 0; i < matrices.length; i++) {
					matrices[i] = new Matrix4f();
					normals[i] = new Matrix3f();
				}
				float[][] vertices = new float[loaded.bones.size()][];
				boolean[] light = new boolean[vertices.length];
				for (int i = 0; i < vertices.length; i++) {
					Geometry.Bone bone = loaded.bones.get(i);
					vertices[i] = bone.vertices();
					// Flags bones whose names contain lightning, eyes or flame; the fallback path
					// gives the same bones full brightness.
					light[i] = bone.name().contains("lightning") || bone.name().contains("eyes") || bone.name().contains("flame");
				}
				return new Model(loaded, new ResourceLocation("demoniclegends", "textures/entity/" + value + ".png"),
						matrices, normals, new RigPose.Buffer(), new ImuMeshCache(vertices, light), new boolean[vertices.length]);
			} catch (Exception exception) {
				throw new IllegalStateException("Cannot load supplied model " + value, exception);
			}
		});
	}

	public ResourceLocation getTextureLocation(LegendEntity entity) {
		return model(entity.modelId()).texture;
	}

	public void render(LegendEntity entity, float yaw, float ticks, PoseStack pose, MultiBufferSource source, int light) {
		if (entity.avatar() && entity.profile() == Profile.NIDHOGG && !FruitFormClient.renderingPlayerModel()) {
			LokiVisual73.render(entity, yaw, ticks, pose, source, light);
			return;
		}
		// When m_20145_ is true, only the base renderer and LokiVisual73 run and no bones are
		// drawn.
		if (entity.m_20145_()) {
			super.m_7392_(entity, yaw, ticks, pose, source, light);
			LokiVisual73.render(entity, yaw, ticks, pose, source, light);
			return;
		}
		// The mesh comes from CerberusMeshes19522.model, and render uses that model's texture
		// rather than the modelId lookup in getTextureLocation.
		Model model = model(CerberusMeshes19522.model(entity));
		// f_114477_ is reassigned every frame: 2 for dragons, 1.5 for LOKI, else 1, as in the
		// constructor.
		f_114477_ = entity.dragon() ? 2 : entity.profile() == Profile.LOKI ? 1.5F : 1;
		pose.m_85836_();
		UpgradeVisuals.scaleLegend(entity, pose);
		NidhoggMorphClient.apply(entity, ticks, pose);
		float body = Mth.m_14189_(ticks, entity.f_20884_, entity.f_20883_);
		pose.m_252781_(Axis.f_252436_.m_252977_(180 - body));
		// While f_20919_ is positive the body tips 4 degrees per tick, capped at 90. At f_20919_
		// 10 with ticks .5 that gives 42 degrees, and it lies flat from 22.5 on.
		if (entity.f_20919_ > 0) pose.m_252781_(Axis.f_252403_.m_252977_(Math.min(90, (entity.f_20919_ + ticks) * 4)));
		// age is in seconds; combatTime comes from PlayerDragonCombat while an action is set, else
		// from the entity.
		float age = (entity.f_19797_ + ticks) / 20, combatTime = entity.action() != 0
				? PlayerDragonCombat.animationTime(entity, ticks) : entity.combatTime(ticks);
		int item = -1, head = -1;
		Matrix4f rootPose = new Matrix4f(pose.m_85850_().m_252922_());
		Matrix3f rootNormal = new Matrix3f(pose.m_85850_().m_252943_());
		Matrix4f[] sampled = RigPose.sample(entity, ticks, false, model.pose);
		sampled = NidhoggMorphClient.pose(sampled, entity, ticks);
		for (int i = 0; i < model.geometry.bones.size(); i++) {
			Geometry.Bone bone = model.geometry.bones.get(i);
			// Each bone's matrix is the root pose times its sample; its normal matrix is the root
			// normal times the sample's normal matrix.
			model.positions[i].set(rootPose).mul(sampled[i]);
			model.normals[i].set(rootNormal).mul(sampled[i].normal(boneNormal));
			if (bone.name().equals("head")) head = i;
			// itemMainHand wins wherever it appears, since right_forearm is taken only while no
			// item bone is set. If neither exists, item stays -1 and no held item is drawn.
			if (bone.name().equals("itemMainHand") || (item < 0 && bone.name().equals("right_forearm"))) item = i;
		}
		int overlay = OverlayTexture.m_118093_(OverlayTexture.m_118088_(0), OverlayTexture.m_118096_(entity.f_20916_ > 0 || entity.f_20919_ > 0));
		boolean hammer = entity.m_21205_().m_150930_(DemonicLegends.HAMMER.get());
		boolean trident = entity.m_21205_().m_150930_(DemonicLegends.TRIDENT.get());
		for (int i = 0; i < model.geometry.bones.size(); i++) {
			String name = model.geometry.bones.get(i).name();
			// hammer_lightning bones show only in actions 3, 4 or 6 or while combatAnimating, and,
			// like all names starting with hammer, only when HAMMER is held. The trident bone
			// needs TRIDENT, and HIDDEN names never show.
			model.visible[i] = (!name.startsWith("hammer_lightning") || entity.action() == 3 || entity.action() == 4 || entity.action() == 6 || entity.combatAnimating()) && (!name.startsWith("hammer") || hammer)
					&& (!name.equals("trident") || trident) && !HIDDEN.contains(name);
		}
		ImuMeshCache mesh = model.mesh;
		ResourceLocation texture = model.texture;
		Matrix4f[] positions = model.positions;
		Matrix3f[] normals = model.normals;
		boolean[] visible = model.visible;
		ThirdEye112.legend(entity, model.geometry, model.positions, model.normals, source, light);
		// The per-vertex path runs only when renderFiltered returns false, applying the same
		// visibility and glow rules itself.
		if (!mesh.renderFiltered(texture, source, positions, normals, visible, light, overlay)) {
			VertexConsumer consumer = source.m_6299_(RenderType.m_110458_(model.texture));
			for (int i = 0; i < model.geometry.bones.size(); i++) if (model.visible[i]) {
				Geometry.Bone bone = model.geometry.bones.get(i);
				String name = bone.name();
				// glowing bones are drawn at full brightness
				int bonePacked = name.contains("lightning") || name.contains("eyes") || name.contains("flame") ? 15728880 : light;
				float[] vertices = bone.vertices();
				for (int j = 0; j < vertices.length; j += 8) {
					model.positions[i].transform(vertex.set(vertices[j], vertices[j + 1], vertices[j + 2], 1));
					// The normal is recomputed only when j is a multiple of 32, which is every
					// fourth vertex, so vertices 1 to 3 of each group reuse the first one's
					// normal. Because j restarts at 0 for each bone, no normal carries across
					// bones.
					if (j % (8 * 4) == 0) model.normals[i].transform(normal.set(vertices[j + 5], vertices[j + 6], vertices[j + 7]));
					consumer.m_5483_(vertex.x, vertex.y, vertex.z).m_6122_(255, 255, 255, 255).m_7421_(vertices[j + 3], vertices[j + 4])
							.m_86008_(overlay).m_85969_(bonePacked).m_5601_(normal.x, normal.y, normal.z).m_5752_();
				}
			}
		}
		// Needs a hand bone, a non-empty stack, approval from LokiVisual73.genericItem, and an
		// item that is not a LegendWeaponItem.
		if (item >= 0 && !entity.m_21205_().m_41619_() && LokiVisual73.genericItem(entity)
				&& !(entity.m_21205_().m_41720_() instanceof LegendWeaponItem)) {
			Geometry.Bone bone = model.geometry.bones.get(item);
			pose.m_85836_();
			pose.m_85850_().m_252922_().set(model.positions[item]);
			pose.m_85850_().m_252943_().set(model.normals[item]);
			pose.m_252880_(bone.x(), bone.y(), bone.z());
			// Only the right_forearm fallback gets this extra quarter-block drop.
			if (!bone.name().equals("itemMainHand")) pose.m_85837_(0, -.25, 0);
			if (entity.profile().demonicGiant()) pose.m_85841_(5.25F, 5.25F, 5.25F);
			ItemDisplayContext display = ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
			pose.m_252781_(Axis.f_252529_.m_252977_(-90));
			var itemId = ForgeRegistries.ITEMS.getKey(entity.m_21205_().m_41720_());
			if (entity.profile().demonicGiant() && itemId != null && itemId.m_135827_().equals("minepiece")
					&& (itemId.m_135815_().equals("big_sword") || itemId.m_135815_().equals("big_axe"))) {
				// Lifts big_sword by .5 + 8.5/16 = 1.03125 and big_axe by .5 + 8/16 = 1.0.
				pose.m_85837_(0, .5 + (itemId.m_135815_().equals("big_sword") ? 8.5 : 8) / 16, 0);
				display = ItemDisplayContext.NONE;
			} else if (entity.m_21205_().m_150930_(AceSword.item())) {
				pose.m_85837_(.0284987390041351F, .6019012480974197, 0.0000137388706207275390625);
				display = ItemDisplayContext.NONE;
			} else {
				pose.m_252781_(Axis.f_252436_.m_252977_(180));
				pose.m_85837_(-0.0625, 0.125, -0.625);
			}
			Minecraft.m_91087_().m_91291_().m_269491_(entity, entity.m_21205_(), display, false, pose,
					source, entity.m_9236_(), light, overlay, entity.m_19879_());
			pose.m_85849_();
		}
		// A dragon in action 2 grows an orb ahead of the head while combatTime is under 3. Its
		// size is .25 + 11.75 * charge², with charge = combatTime/3 clamped, so combatTime 1.5
		// gives 3.1875.
		if (entity.dragon() && entity.action() == 2 && combatTime < 3 && head >= 0) {
			pose.m_85836_();
			pose.m_85850_().m_252922_().set(model.positions[head]);
			pose.m_85850_().m_252943_().set(model.normals[head]);
			pose.m_252880_(0, 31, -62);
			float charge = Mth.m_14036_(combatTime / 3, 0, 1);
			EnergyOrbRenderer.render(pose, source, .25F + 11.75F * charge * charge, age * 2, charge, false);
			pose.m_85849_();
		}
		// The charge sits at the loki rig's hammer_head point in the first hammer bone's space;
		// without a hammer bone nothing is drawn.
		if (entity.profile() == Profile.LOKI && !entity.dragon() && entity.action() == 6 && combatTime < 3) {
			int bone = -1;
			for (int i = 0; i < model.geometry.bones.size(); i++) if (model.geometry.bones.get(i).name().equals("hammer")) {
				bone = i;
				break;
			}
			if (bone >= 0) {
				Vector3f tip = HybridGrip154.localPoint(SpecialRig.get("loki"), "hammer_head", entity);
				pose.m_85836_();
				pose.m_85850_().m_252922_().set(model.positions[bone]);
				pose.m_85850_().m_252943_().set(model.normals[bone]);
				pose.m_252880_(tip.x, tip.y, tip.z);
				EnergyOrbRenderer.lightningCharge(pose, source, Mth.m_14036_(combatTime / 3, 0, 1), age * 5);
				pose.m_85849_();
			}
		}
		if (entity.profile() == Profile.IMUKO && entity.action() == 5) {
			int bone = -1;
			for (int i = 0; i < model.geometry.bones.size(); i++) if (model.geometry.bones.get(i).name().equals("left_forearm")) {
				bone = i;
				break;
			}
			if (bone >= 0) {
				// The palm point goes through the unrooted sampled matrix, moves one unit along
				// -z, and is placed relative to rootPose instead of the bone's world matrix.
				Vector3f local = new Matrix4f(sampled[bone]).transformPosition(SpecialRig.get("imuko").localPoint("left_palm")).add(0, 0, -1);
				pose.m_85836_();
				pose.m_85850_().m_252922_().set(rootPose);
				pose.m_85850_().m_252943_().set(rootNormal);
				pose.m_85837_(local.x, local.y, local.z - 0);
				pose.m_252781_(Axis.f_252529_.m_252977_(90));
				PentagramRenderer.draw(pose, source, .48F, combatTime * 20, 120);
				pose.m_85849_();
			}
		}
		pose.m_85849_();
		super.m_7392_(entity, yaw, ticks, pose, source, light);
		LokiVisual73.render(entity, yaw, ticks, pose, source, light);
	}

	@Override
	public ResourceLocation m_5478_(LegendEntity entity) {
		return getTextureLocation(entity);
	}

	@Override
	public void m_7392_(LegendEntity entity, float yaw, float ticks, PoseStack pose, MultiBufferSource source, int light) {
		// render calls super.m_7392_, so this delegation does not loop back here.
		render(entity, yaw, ticks, pose, source, light);
	}

	/**
	 * positions, normals and visible are per-model scratch arrays overwritten every frame; pose is
	 * the buffer RigPose.sample fills.
	 */
	private record Model(Geometry geometry, ResourceLocation texture, Matrix4f[] positions, Matrix3f[] normals, RigPose.Buffer pose,
			ImuMeshCache mesh, boolean[] visible) {
	}
}
