/*
 * Forwards the charge key state to the server once per client tick and draws Moon Breaker visuals
 * for charging entities. The world pass draws at most the four nearest charging entities, and for
 * each one it renders the moon mesh, fragment particles, lightning arcs and the shockwave. It gets
 * its timing from tick values stored in the entity's persistent data. draw poses a bone hierarchy
 * and reuses the static scratch buffers CHANNEL, VERTEX and NORMAL, so every call must run on the
 * render thread, one at a time.
 */
package com.obtevan.demoniclegends.fenrir.client;

import com.obtevan.demoniclegends.client.FlameControls;
import com.obtevan.demoniclegends.client.Geometry;
import com.obtevan.demoniclegends.fenrir.FenrirController;
import com.obtevan.demoniclegends.fenrir.FenrirEffects;
import com.obtevan.demoniclegends.fenrir.FenrirMove;
import com.obtevan.demoniclegends.fenrir.FenrirNetwork;
import com.obtevan.demoniclegends.fenrir.MoonBreaker;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.init.MinepieceModKeyMappings;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Client side of Moon Breaker: sends the charge key state to the server and renders the moon,
 *  its shatter particles, the charging lightning and the impact shockwave. */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class MoonBreakerClient {
	private static final ResourceLocation TEXTURE = new ResourceLocation(
			"demoniclegends", "textures/entity/fenrir_moon.png");
	/**
	 * Filled by FenrirMesh.sample: slots 0-2 are rotations in degrees about X, Y and Z, slots 3-5
	 * are translation, and slots 6-8 are scale. Each sample call overwrites it.
	 */
	private static final float[] CHANNEL = new float[9];
	private static final Vector3f VERTEX = new Vector3f(), NORMAL = new Vector3f();

	/**
	 * Charging state from the previous tick, used to detect press and release edges.
	 */
	private static boolean wasHeld;
	/**
	 * Ticks counted since load, used to pace the repeated charge packets.
	 */
	private static int clock;
	/** Shatter tick for which fragment particles were already spawned, per entity. */
	private static final Map<LivingEntity, Long> DISSOLVED = new WeakHashMap<>();

	@SubscribeEvent
	public static void input(TickEvent.ClientTickEvent event) {
		// Runs only in the END phase, so at most one packet is sent per tick for each edge.
		if (event.phase != TickEvent.Phase.END) return;
		Minecraft mc = Minecraft.m_91087_();
		LocalPlayer self = mc.f_91074_;
		// With no player, BEAST is not one of the four charge moves, so charging is false.
		FenrirMove selected = self == null ? FenrirMove.BEAST
				: FenrirMove.at(FenrirController.selected(self));
		boolean charging = self != null && mc.f_91073_ != null
				&& FenrirController.form(self) == 2
				&& FenrirController.fruit(self)
				&& (selected == FenrirMove.CHARGE || selected == FenrirMove.HOWL
				|| selected == FenrirMove.SHATTER || selected == FenrirMove.ULTIMATE)
				&& mc.f_91080_ == null
				&& (MinepieceModKeyMappings.KEY_START_TECHNIQUE.m_90857_()
				|| FlameControls.KEYS[1].m_90857_());
		// Sends true on the press edge, then every fourth tick while the key is held. SHATTER gets
		// only the press-edge packet. Example: held from clock 5 sends at 5, 8, 12 and so on.
		if (charging && (!wasHeld || (clock % 4) == 0 && selected != FenrirMove.SHATTER)) {
			FenrirNetwork.CHANNEL.sendToServer(new FenrirNetwork.ChargeInput(true));
		}
		// Sends a single false on release. It is skipped when there is no player.
		if (!charging && wasHeld && self != null) {
			FenrirNetwork.CHANNEL.sendToServer(new FenrirNetwork.ChargeInput(false));
		}
		wasHeld = charging;
		clock++;
	}

	public static void world(RenderLevelStageEvent event, Collection<Integer> ids) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null) return;
		Vec3 camera = event.getCamera().m_90583_();
		long now = mc.f_91073_.m_46467_();
		float delta = event.getPartialTick();
		ArrayList<LivingEntity> visible = new ArrayList<>();
		for (int id : ids) {
			// FenrirAction173 stores the move ordinal plus one, so 0 means no action. 16384 is 128
			// squared, which limits entities to 128 blocks from the camera.
			if (!(mc.f_91073_.m_6815_(id) instanceof LivingEntity living) || !living.m_6084_()
					|| FenrirController.form(living) != 2
					|| living.getPersistentData().m_128451_("FenrirAction173") != FenrirMove.CHARGE.ordinal() + 1
					|| living.m_20182_().m_82557_(camera) >= 16384.0) continue;
			visible.add(living);
		}
		visible.sort(Comparator.comparingDouble(entity -> entity.m_20182_().m_82557_(camera)));
		// Sorted nearest first, so trimming to four keeps the closest entities.
		if (visible.size() > 4) visible.subList(4, visible.size()).clear();
		PoseStack pose = event.getPoseStack();
		MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
		for (LivingEntity entity : visible) {
			CompoundTag actions = entity.getPersistentData();
			// Seconds since the action began, including the partial tick. Example: 30 ticks in
			// with delta 0.5 gives 1.525.
			float localFrame = (now - actions.m_128454_("FenrirActionStart173") + delta) / 20.0F;
			long shatteredAt = actions.m_128454_("FenrirMoonShatter181");
			// A stored shatter tick of 0 means not shattered, and -1 marks that case below.
			float crashFrame = shatteredAt > 0L ? (now - shatteredAt + delta) / 20.0F : -1.0F;
			Vec3 drawn = MoonBreaker.point(entity, "FenrirMoon");
			float drawnYaw = (float) actions.m_128459_("FenrirMoonYaw181");
			// Before the shatter it plays moon_form on the action clock. After the shatter it
			// plays moon_shatter on the crash clock until 1.4 seconds.
			if (crashFrame < 1.4F) {
				pose.m_85836_();
				pose.m_85837_(drawn.f_82479_ - camera.f_82479_, drawn.f_82480_ - camera.f_82480_,
						drawn.f_82481_ - camera.f_82481_);
				pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - drawnYaw));
				draw(FenrirMesh.get("fenrir_moon"), crashFrame < 0.0F ? "moon_form" : "moon_shatter",
						crashFrame < 0.0F ? localFrame : crashFrame, pose, buffers, 1.0F);
				pose.m_85849_();
			}
			// Spawns particles once for each shatter tick. A later shatter stores a different
			// tick, so it fires again. WeakHashMap entries go away with the entity.
			if (crashFrame >= 0.9F && crashFrame < 1.4F
					&& DISSOLVED.getOrDefault(entity, Long.MIN_VALUE) != shatteredAt) {
				DISSOLVED.put(entity, shatteredAt);
				FenrirMesh shards = FenrirMesh.get("fenrir_moon");
				int fragment = 0;
				for (Geometry.Bone bone : shards.geometry.bones) {
					if (!bone.name().startsWith("moon_fragment_")) continue;
					int index = fragment++;
					// Skips fragments 0, 3, 6 and so on. The rest alternate by parity: 1 is dark,
					// 2 is red, 4 is red, 5 is dark.
					if (index % 3 == 0) continue;
					shards.sample("moon_shatter", bone.name(), crashFrame, CHANNEL);
					// Fragment position is the bone pivot plus its sampled translation, turned by
					// the same yaw as the moon mesh.
					Vector3f voxel = new Vector3f(bone.x() + CHANNEL[3], bone.y() + CHANNEL[4],
							bone.z() + CHANNEL[5]).rotateY((float) Math.toRadians(180.0F - drawnYaw));
					mc.f_91073_.m_7106_(index % 2 == 0 ? FenrirEffects.RED : FenrirEffects.DARK,
							drawn.f_82479_ + voxel.x, drawn.f_82480_ + voxel.y,
							drawn.f_82481_ + voxel.z, 0.0, 0.02, 0.0);
				}
			}
			if (shatteredAt == 0L && localFrame < 3.5F) {
				// The pulse advances every 4 ticks and is offset by entity id so entities flicker
				// out of step. The two arcs sit pi apart on a circle of radius 7.
				int pulse = (int) ((now + entity.m_19879_()) / 4L);
				for (int arc = 0; arc < 2; arc++) {
					double angle = pulse * 0.71 + arc * 3.14;
					Vec3 point = entity.m_20182_().m_82520_(Math.cos(angle) * 7.0, 0.0, Math.sin(angle) * 7.0);
					pose.m_85836_();
					pose.m_85837_(point.f_82479_ - camera.f_82479_, point.f_82480_ - camera.f_82480_,
							point.f_82481_ - camera.f_82481_);
					pose.m_85841_(0.35F, 0.75F, 0.35F);
					// 15728880 is packed full-bright light.
					FenrirClient.effect("lightning", pose, buffers, 15728880);
					pose.m_85849_();
				}
			}
			// Flat shockwave at the impact point that widens and fades out.
			if (crashFrame >= 0.0F && crashFrame < 0.85F) {
				Vec3 impact = MoonBreaker.point(entity, "FenrirImpact");
				pose.m_85836_();
				pose.m_85837_(impact.f_82479_ - camera.f_82479_, impact.f_82480_ + 0.08
						- camera.f_82480_, impact.f_82481_ - camera.f_82481_);
				// Widens from 0.30 at impact to 12.2 at 0.85 seconds. The alpha drops linearly
				// from 1 to 0 over the same span.
				float swell = 0.30F + crashFrame * 14.0F;
				pose.m_85841_(swell, 1.0F, swell);
				draw(FenrirMesh.get("fenrir_moon_shock"), "idle", 0.0F, pose, buffers,
						Math.max(0.0F, 1.0F - crashFrame / 0.85F));
				pose.m_85849_();
			}
		}
	}

	/** Poses the mesh bones from the given animation and draws it full-bright with the moon texture. */
	public static void draw(FenrirMesh mesh, String animation, float seconds, PoseStack pose,
			MultiBufferSource buffers, float alpha) {
		draw(mesh, animation, seconds, pose, buffers, alpha, TEXTURE);
	}

	/** Same renderer with an explicit texture; falls back to per-vertex drawing when the mesh can't render itself. */
	public static void draw(FenrirMesh mesh, String animation, float seconds, PoseStack pose,
			MultiBufferSource buffers, float alpha, ResourceLocation texture) {
		Matrix4f root = pose.m_85850_().m_252922_();
		// Each bone reads mesh.pose[parent] from this same pass, so parents must come before their
		// children in the bone list.
		for (int i = 0; i < mesh.pose.length; i++) {
			Geometry.Bone bone = mesh.geometry.bones.get(i);
			mesh.sample(animation, bone.name(), seconds, CHANNEL);
			// Cloud bones also spin 12 degrees per second about Z on top of the animation.
			if (bone.name().startsWith("moon_cloud_")) CHANNEL[2] += seconds * 12.0F;
			Matrix4f local = mesh.pose[i];
			if (bone.parent() < 0) local.set(root);
			else local.set(mesh.pose[bone.parent()]);
			// Rotates and scales about the bone pivot: move to the pivot plus offset, apply Z, Y
			// and X rotations, then scale. The scale is clamped above zero so the matrix stays
			// invertible for the normal matrix.
			local.translate(CHANNEL[3] + bone.x(), CHANNEL[4] + bone.y(), CHANNEL[5] + bone.z())
					.rotateZ((float) Math.toRadians(CHANNEL[2]))
					.rotateY((float) Math.toRadians(CHANNEL[1]))
					.rotateX((float) Math.toRadians(CHANNEL[0]))
					.scale(Math.max(0.0001F, CHANNEL[6]), Math.max(0.0001F, CHANNEL[7]),
							Math.max(0.0001F, CHANNEL[8]))
					.translate(-bone.x(), -bone.y(), -bone.z());
			local.normal(mesh.normal[i]);
			// A bone whose X scale has collapsed to 0.001 or less is hidden in the per-vertex
			// pass.
			mesh.visible[i] = CHANNEL[6] > 0.001;
		}
		// If the mesh renders itself, the per-vertex pass below is skipped.
		if (mesh.render(texture, buffers, 15728880,
				OverlayTexture.f_118083_, true, alpha)) return;
		VertexConsumer vertices = buffers.m_6299_(RenderType.m_110473_(texture));
		for (int index = 0; index < mesh.pose.length; index++) {
			if (!mesh.visible[index]) continue;
			float[] vertex = mesh.geometry.bones.get(index).vertices();
			// Vertex stride is 8 floats: position xyz, then uv, then normal xyz.
			for (int corner = 0; corner < vertex.length; corner += 8) {
				mesh.pose[index].transformPosition(vertex[corner], vertex[corner + 1], vertex[corner + 2], VERTEX);
				mesh.normal[index].transform(vertex[corner + 5], vertex[corner + 6],
						vertex[corner + 7], NORMAL);
				// White vertex color with the given alpha, full-bright light and the default
				// overlay.
				vertices.m_5483_(VERTEX.x, VERTEX.y, VERTEX.z).m_6122_(255, 255, 255,
						(int) (255.0F * alpha)).m_7421_(vertex[corner + 3], vertex[corner + 4])
						.m_86008_(OverlayTexture.f_118083_)
						.m_85969_(15728880).m_5601_(NORMAL.x,
						NORMAL.y, NORMAL.z).m_5752_();
			}
		}
	}
	private MoonBreakerClient() { }
}
