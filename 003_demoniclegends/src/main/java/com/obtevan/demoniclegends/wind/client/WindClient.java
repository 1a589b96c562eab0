/*
 * Keeps a client-side copy of each entity's wind technique state and draws it. Server sync
 * messages are merged into living entities' persistent data by apply. Messages for entities not
 * yet loaded wait in PENDING and are retried at each tick end until they apply or age out. KNOWN
 * lists the entity ids that have received data, and the world render, camera shake and stormDim
 * read only those entities. The tick handler sends the technique key state to the server, and
 * attack turns a left click into a melee message while the sword is held.
 */
package com.obtevan.demoniclegends.wind.client;

import com.obtevan.demoniclegends.client.FlameControls;
import com.obtevan.demoniclegends.fenrir.client.FenrirMesh;
import com.obtevan.demoniclegends.fenrir.client.MoonBreakerClient;
import com.obtevan.demoniclegends.wind.WindController;
import com.obtevan.demoniclegends.wind.WindMove;
import com.obtevan.demoniclegends.wind.WindNetwork;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mcreator.minepiece.entity.SaboEntity;
import net.mcreator.minepiece.init.MinepieceModKeyMappings;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client side of the wind techniques: applies synced entity data, sends held input,
 * and renders the technique meshes, the sword and the camera shake.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class WindClient {

	private static final ResourceLocation TEXTURE = new ResourceLocation("demoniclegends", "textures/entity/wind.png");
	/**
	 * Entity id to the UUID seen when its sync was applied; comparing UUIDs keeps a reused id from
	 * showing another entity's effects. Entries whose id is no longer in the level are pruned
	 * every 80 ticks.
	 */
	private static final Map<Integer, UUID> KNOWN = new HashMap<>();
	/**
	 * Latest undelivered sync per entity id; new ids are only accepted while fewer than 256 are
	 * waiting.
	 */
	private static final Map<Integer, WindNetwork.Sync> PENDING = new HashMap<>();
	/**
	 * Clock value when each pending id's current message was stored, used to drop it after 80
	 * ticks.
	 */
	private static final Map<Integer, Integer> PENDING_SINCE = new HashMap<>();
	/**
	 * Key state from the previous tick, so a release is sent once, on the down-to-up edge.
	 */
	private static boolean held;
	/**
	 * Counts end-of-tick calls while a level exists; drives the 4-tick resend and the 80-tick
	 * cleanup. It is not reset when the level is left.
	 */
	private static int clock;

	private WindClient() {
	}

	public static void apply(WindNetwork.Sync message) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null)
			return;
		Entity entity = mc.f_91073_.m_6815_(message.id());
		// A missing entity or a UUID mismatch queues the message. An id already waiting always
		// takes the newer message, even at the cap. PENDING_SINCE is reset only when the stored
		// object changes, so retrying the same message from tick does not refresh its age, and
		// stale entries still expire.
		if (!(entity instanceof LivingEntity living) || !living.m_20148_().equals(message.uuid())) {
			// Entity not loaded yet; the sync is retried every tick
			if ((PENDING.size() < 256 || PENDING.containsKey(message.id())) && PENDING.put(message.id(), message) != message)
				PENDING_SINCE.put(message.id(), clock);
			return;
		}
		CompoundTag data = living.getPersistentData();
		// Read before the merge so the animation choice below can tell what changed.
		int oldAction = data.m_128451_("WindAction183");
		long oldSwingTime = data.m_128454_("WindSwordSwing183");
		// Merging keeps keys the message does not carry.
		data.m_128391_(message.data());
		KNOWN.put(message.id(), message.uuid());
		PENDING.remove(message.id());
		PENDING_SINCE.remove(message.id());
		int currentAction = data.m_128451_("WindAction183");
		// With an action running, phase 183 forces the vertical sword clip, a countered reversal
		// uses the release clip, and otherwise the move's own clip plays (action stores ordinal +
		// 1; 0 means none). With no action, a changed swing time starts the combo. Idle or empty
		// is set only just after an action ends, or over an empty, undefined or idle clip, so
		// other clips are not cut off.
		if (living instanceof SaboEntity sabo) {
			if (currentAction > 0)
				sabo.setAnimationProcedure(data.m_128451_("WindPhase183") == 183 ? "wind_sword_vertical"
						: currentAction == WindMove.REVERSAL.ordinal() + 1 && data.m_128471_("WindCountered183") ? "wind_reversal_release" : WindMove.at(currentAction - 1).clip());
			else if (oldSwingTime != data.m_128454_("WindSwordSwing183"))
				sabo.setAnimationProcedure("wind_sword_combo");
			else if (oldAction > 0 || sabo.animationprocedure == null || sabo.animationprocedure.equals("empty")
					|| sabo.animationprocedure.equals("undefined") || sabo.animationprocedure.equals("wind_awaken_idle"))
				sabo.setAnimationProcedure(WindController.awake(living) ? "wind_awaken_idle" : "empty");
		}
	}

	/**
	 * Missing keys read as 0, so an absent point comes back as the origin.
	 */
	public static Vec3 point(CompoundTag tag, String prefix) {
		return new Vec3(tag.m_128459_(prefix + "X"), tag.m_128459_(prefix + "Y"), tag.m_128459_(prefix + "Z"));
	}

	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent event) {
		// Only the END phase, so the work runs once per tick.
		if (event.phase != TickEvent.Phase.END)
			return;
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null) {
			// Leaving the level drops all per-entity state, since ids from the old level mean
			// nothing in a new one.
			KNOWN.clear();
			PENDING.clear();
			PENDING_SINCE.clear();
			held = false;
			return;
		}
		// Iterates a copy because a successful apply removes the entry from PENDING.
		for (WindNetwork.Sync pending : new ArrayList<>(PENDING.values()))
			apply(pending);
		LocalPlayer player = mc.f_91074_;
		boolean now = player != null && WindController.fruit(player) && mc.f_91080_ == null
				&& (MinepieceModKeyMappings.KEY_START_TECHNIQUE.m_90857_() || FlameControls.KEYS[1].m_90857_());
		// While held, an Input(true) goes out only on ticks where clock is a multiple of 4, not
		// every tick.
		if (now && clock % 4 == 0)
			WindNetwork.CHANNEL.sendToServer(new WindNetwork.Input(true));
		if (!now && held)
			WindNetwork.CHANNEL.sendToServer(new WindNetwork.Input(false));
		held = now;
		clock++;
		if (clock % 80 == 0) {
			KNOWN.entrySet().removeIf(entry -> mc.f_91073_.m_6815_(entry.getKey()) == null);
			// An id with no start entry counts as age 0 and is kept. Example: stored at clock 100,
			// it survives the cleanup at 160 (age 60) and is removed at 240 (age 140).
			PENDING.keySet().removeIf(id -> clock - PENDING_SINCE.getOrDefault(id, clock) >= 80);
			// Drops start entries whose message was just removed.
			PENDING_SINCE.keySet().retainAll(PENDING.keySet());
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void attack(InputEvent.InteractionKeyMappingTriggered event) {
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		// HIGHEST priority lets this cancel the attack and the hand swing before other listeners
		// see it. It applies only with the fruit, the sword held and no screen open.
		if (player != null && event.isAttack() && WindController.fruit(player) && WindController.sword(player) && Minecraft.m_91087_().f_91080_ == null) {
			event.setCanceled(true);
			event.setSwingHand(false);
			WindNetwork.CHANNEL.sendToServer(new WindNetwork.Melee());
		}
	}

	private static void draw(String mesh, PoseStack pose, MultiBufferSource buffers, float seconds, float opacity) {
		// Uses the mesh's "flow" animation tag.
		draw(mesh, "flow", pose, buffers, seconds, opacity);
	}

	private static void draw(String mesh, String tag, PoseStack pose, MultiBufferSource buffers, float seconds, float opacity) {
		// Zero or negative opacity draws nothing; values above 1 are clamped.
		if (opacity <= 0)
			return;
		MoonBreakerClient.draw(FenrirMesh.get(mesh), tag, seconds, pose, buffers, Math.min(1, opacity), TEXTURE);
	}

	/**
	 * The pose is camera-relative, so the world position is offset by the camera; the push and pop
	 * keep the transform from leaking into later draws.
	 */
	private static void model(String mesh, Vec3 world, Vec3 camera, PoseStack pose, MultiBufferSource buffers, float seconds, float scale, float opacity) {
		pose.m_85836_();
		pose.m_85837_(world.f_82479_ - camera.f_82479_, world.f_82480_ - camera.f_82480_, world.f_82481_ - camera.f_82481_);
		pose.m_85841_(scale, scale, scale);
		draw(mesh, pose, buffers, seconds, opacity);
		pose.m_85849_();
	}

	/**
	 * Rotates the mesh's +Z axis onto vector, then scales per axis, so z stretches the mesh along
	 * the direction. A near-zero vector is skipped because it has no direction to normalize.
	 */
	private static void aimed(String mesh, Vec3 start, Vec3 vector, Vec3 camera, PoseStack pose, MultiBufferSource buffers, float seconds, float x, float y, float z, float opacity) {
		if (vector.m_82556_() < 1.0E-8)
			return;
		pose.m_85836_();
		pose.m_85837_(start.f_82479_ - camera.f_82479_, start.f_82480_ - camera.f_82480_, start.f_82481_ - camera.f_82481_);
		Vec3 direction = vector.m_82541_();
		pose.m_252781_(new Quaternionf().rotationTo(new Vector3f(0, 0, 1), new Vector3f((float) direction.f_82479_, (float) direction.f_82480_, (float) direction.f_82481_)));
		pose.m_85841_(x, y, z);
		draw(mesh, pose, buffers, seconds, opacity);
		pose.m_85849_();
	}

	@SubscribeEvent
	public static void world(RenderLevelStageEvent event) {
		// Drawn once per frame after entities.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES)
			return;
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null)
			return;
		long time = mc.f_91073_.m_46467_();
		float partial = event.getPartialTick();
		Vec3 camera = event.getCamera().m_90583_();
		List<LivingEntity> entities = new ArrayList<>();
		// Candidates must be alive, match their stored UUID and lie within 128 blocks (16384 is
		// 128 squared). The nearest 8 are kept.
		for (Map.Entry<Integer, UUID> known : KNOWN.entrySet())
			if (mc.f_91073_.m_6815_(known.getKey()) instanceof LivingEntity entity && entity.m_6084_()
					&& entity.m_20148_().equals(known.getValue()) && entity.m_20182_().m_82557_(camera) < 16384)
				entities.add(entity);
		entities.sort(Comparator.comparingDouble(entity -> entity.m_20182_().m_82557_(camera)));
		if (entities.size() > 8)
			entities.subList(8, entities.size()).clear();
		PoseStack pose = event.getPoseStack();
		MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
		// domains caps large area effects (dome, grasp and cataclysm) at 3 across all entities;
		// shots caps projectiles at 32 overall.
		int domains = 0;
		int shots = 0;
		for (LivingEntity living : entities) {
			CompoundTag data = living.getPersistentData();
			int action = data.m_128451_("WindAction183");
			// Seconds since the action started. Example: start 100, time 130, partial 0.5 gives
			// 1.525.
			float age = (time - data.m_128454_("WindStart183") + partial) / 20f;
			float shader = (time + partial) / 20f;
			Vec3 base = living.m_20182_();
			Vec3 body = base.m_82520_(0, living.m_20206_() * 0.85, 0).m_82549_(living.m_20154_().m_82490_(0.4));
			Vec3 noru = point(data, "WindCenter");
			if (WindController.awake(living)) {
				double yaw = Math.toRadians(living.f_20885_), pitch = Math.toRadians(living.m_146909_());
				// Direction from head yaw and pitch, used to set the eye glow 0.28 ahead of the
				// eyes.
				Vec3 look = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
				aimed("wind_eye_glow", living.m_146892_().m_82549_(look.m_82490_(0.28)), look, camera, pose, buffers, shader, 1, 1, 1, 0.7f);
				aimed("wind_awaken", base, living.m_20154_().m_82542_(1, 0, 1), camera, pose, buffers, shader, 1, 1, 1, 0.8f);
				if (!living.m_20096_())
					model("wind_tornado", base.m_82520_(0, -0.8, 0), camera, pose, buffers, shader, 0.15f, 0.45f);
			}
			// The post-increment runs only when a dome is active, so the first three active domes
			// draw.
			if (data.m_128454_("WindDomainUntil183") > time && domains++ < 3)
				model("wind_dome", base, camera, pose, buffers, shader, 1, 0.45f);
			if (action <= 0)
				continue;
			WindMove move = WindMove.at(action - 1);
			switch (move) {
			case ZEPHYR -> {
				// The sword mesh uses age rather than world time, so its "form" animation plays
				// from the action's start for 0.7 s.
				if (age < 0.7f) {
					pose.m_85836_();
					Vec3 sword = base.m_82520_(0, living.m_20206_() * 0.6, 0).m_82549_(living.m_20154_().m_82490_(0.7));
					pose.m_85837_(sword.f_82479_ - camera.f_82479_, sword.f_82480_ - camera.f_82480_, sword.f_82481_ - camera.f_82481_);
					draw("wind_sword", "form", pose, buffers, age, 0.9f);
					pose.m_85849_();
				}
			}
			case DRAGON -> {
				if (age < 1) {
					// Both meshes face WindAim. Example at age 0.5: shield scale 0.75 across, 1
					// deep; the dragon appears after 0.4 s, here at scale 0.35.
					aimed("wind_shield", body, point(data, "WindAim"), camera, pose, buffers, shader, Math.max(0.1f, age * 1.5f), Math.max(0.1f, age * 1.5f), 1, 0.65f);
					if (age > 0.4f)
						aimed("wind_dragon", body, point(data, "WindAim"), camera, pose, buffers, shader, age * 0.7f, age * 0.7f, age * 0.7f, 0.7f);
				}
			}
			case GALE -> model("wind_shield", base.m_82520_(0, 0.2, 0), camera, pose, buffers, shader, 0.5f, 0.65f);
			case ROAR, JUDGMENT -> {
				float begin = move == WindMove.ROAR ? 1f : 1.2f;
				// ROAR beams show from 1 to 3 s, JUDGMENT from 1.2 to 5.2 s; z scale is the
				// distance from the beam origin to WindEnd.
				if (age >= begin && age < begin + (move == WindMove.ROAR ? 2 : 4)) {
					Vec3 start = WindController.beamOrigin(living, move);
					Vec3 vector = point(data, "WindEnd").m_82546_(start);
					aimed(move == WindMove.ROAR ? "wind_roar" : "wind_judgment", start, vector, camera, pose, buffers, shader, 2, 2, (float) vector.m_82553_(), 0.82f);
				}
				if (move == WindMove.JUDGMENT)
					aimed("wind_rings", base.m_82546_(living.m_20154_().m_82490_(1.5)).m_82520_(0, living.m_20206_() * 0.6, 0), living.m_20154_(), camera, pose, buffers, shader, 1, 1, 1, 0.8f);
			}
			case GRASP -> {
				if (domains++ < 3)
					model("wind_tornado", noru, camera, pose, buffers, shader, Math.min(1.5f, age * 2.1f), 0.8f);
			}
			case COLLAPSE -> {
				// Shrinks from 1.5; the 0.12 floor is reached at age 2.2, leaving scale 0.18.
				float scale = Math.max(0.12f, 1 - age / 2.5f);
				model("wind_pressure", noru.m_82520_(0, 1, 0), camera, pose, buffers, shader, scale * 1.5f, 0.75f);
			}
			case REVERSAL -> aimed("wind_shield", body.m_82549_(living.m_20154_().m_82490_(1)), living.m_20154_(), camera, pose, buffers, shader, 1, 1, 1, data.m_128471_("WindCountered183") ? 0.9f : 0.6f);
			case CATACLYSM -> {
				if (domains++ < 3) {
					// Phases: the shield grows for 3 s, the cataclysm mesh plays from its own
					// start until 8 s, a full tornado holds until 8.4 s, then scale and opacity
					// fall to zero at 9.5 s. Example at age 9: scale 1, opacity 0.5. After 9.5,
					// opacity 0 makes draw skip it.
					if (age < 3)
						model("wind_shield", base.m_82520_(0, 0.1, 0), camera, pose, buffers, shader, Math.max(0.1f, age * 3f), 0.6f);
					else if (age < 8)
						model("wind_cataclysm", noru, camera, pose, buffers, age - 3, 1.5f, 0.75f);
					else if (age < 8.4f)
						model("wind_tornado", noru, camera, pose, buffers, shader, 2, 0.85f);
					else
						model("wind_tornado", noru, camera, pose, buffers, shader, Math.max(0.001f, 2 * (9.5f - age)), Math.max(0, 9.5f - age));
				}
			}
			default -> {
			}
			}
			// Type 10 selects compound entries; index and the global shots counter advance
			// together.
			ListTag projectiles = data.m_128437_("WindShots183", 10);
			for (int index = 0; index < projectiles.size() && shots < 32; index++, shots++) {
				CompoundTag shot = projectiles.m_128728_(index);
				String mesh = switch (shot.m_128451_("Kind")) {
				case 1 -> "wind_fang";
				case 2 -> "wind_scar";
				case 3 -> "wind_dragon";
				case 4 -> "wind_roar";
				default -> "wind_scythe";
				};
				Vec3 start = point(shot, "Pos"), velocity = point(shot, "Dir");
				// Ticks since the last shot update, clamped to 0 to 3. Shots with negative Impact
				// are pushed forward by Dir times Speed times that age between syncs; others draw
				// at their stored position.
				float visibleAge = Math.max(0, Math.min(3, time - data.m_128454_("WindTime183") + partial));
				if (shot.m_128451_("Impact") < 0)
					start = start.m_82549_(velocity.m_82490_(shot.m_128459_("Speed") * visibleAge));
				// 1.6, or 1.76 while awake.
				float size = (WindController.awake(living) ? 1.1f : 1) * 1.6f;
				aimed(mesh, start, velocity, camera, pose, buffers, (shot.m_128451_("Age") + partial) / 20f, size, size, size, 0.85f);
			}
		}
	}

	@SubscribeEvent
	public static void sword(RenderPlayerEvent.Post event) {
		Player player = event.getEntity();
		if (!WindController.sword(player))
			return;
		PoseStack pose = event.getPoseStack();
		pose.m_85836_();
		// Turns to the body yaw and flips into model space so the model part f_102811_ can apply
		// its current pose. The offset then moves to the sword's grip, and the second flip
		// restores the mesh's orientation.
		pose.m_252781_(Axis.f_252436_.m_252977_(180 - player.f_20883_));
		pose.m_85837_(0, 1.5, 0);
		pose.m_85841_(1, -1, -1);
		(event.getRenderer().m_7200_()).f_102811_.m_104299_(pose);
		pose.m_85837_(-0.06, 0.55, 0);
		pose.m_85841_(1, -1, -1);
		draw("wind_sword", pose, event.getMultiBufferSource(), (player.f_19797_ + event.getPartialTick()) / 20f, 0.95f);
		pose.m_85849_();
	}

	@SubscribeEvent
	public static void firstPersonSword(RenderHandEvent event) {
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		if (player == null || event.getHand() != InteractionHand.MAIN_HAND || !WindController.sword(player))
			return;
		// Cancels the vanilla main hand so only the sword mesh is drawn.
		event.setCanceled(true);
		PoseStack pose = event.getPoseStack();
		pose.m_85836_();
		// Mirrors the offsets and the yaw for a left main arm.
		float side = player.m_5737_() == HumanoidArm.RIGHT ? 1 : -1;
		// Rises from 0 to 1 at progress 0.25 and returns to 0 at 1. At the peak the yaw is 90
		// degrees and the pitch is -53.
		float swing = (float) Math.sin(Math.PI * Math.sqrt(event.getSwingProgress()));
		pose.m_85837_(side * (0.42 - swing * 0.12), -0.48 + Math.sin(swing) * 0.08, -0.7);
		pose.m_252781_(Axis.f_252436_.m_252977_(-side * (25 + swing * 65)));
		pose.m_252781_(Axis.f_252529_.m_252977_(-15 - swing * 38));
		pose.m_85841_(0.65f, 0.65f, 0.65f);
		draw("wind_sword", pose, event.getMultiBufferSource(), (player.f_19797_ + event.getPartialTick()) / 20f, 0.95f);
		pose.m_85849_();
	}

	@SubscribeEvent
	public static void camera(ViewportEvent.ComputeCameraAngles event) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null)
			return;
		long time = mc.f_91073_.m_46467_();
		float shake = 0;
		for (int id : KNOWN.keySet()) {
			Entity entity = mc.f_91073_.m_6815_(id);
			// Strength falls off linearly to 0 at 32 blocks and keeps the strongest source.
			// Example: 8 blocks gives 0.75, so pitch sways by up to 0.225 degrees and roll by up
			// to 0.15 degrees.
			if (entity != null && entity.getPersistentData().m_128454_("WindShake183") > time)
				shake = Math.max(shake, (float) Math.max(0, 1 - entity.m_20182_().m_82554_(event.getCamera().m_90583_()) / 32));
		}
		// Local value built from world time; it hides the tick counter field.
		float clock = (float) (time + event.getPartialTick());
		event.setPitch(event.getPitch() + (float) Math.sin(clock * 1.9) * shake * 0.3f);
		event.setRoll(event.getRoll() + (float) Math.cos(clock * 1.6) * shake * 0.2f);
	}

	/**
	 * Returns 0 to 1 for a point, the highest value over all cataclysm actions. Each is a linear
	 * falloff to 0 at 64 blocks, times a fade in over the first second and a fade out ending at
	 * 9.5 s. Example: 16 blocks away at age 5 gives 0.75.
	 */
	public static float stormDim(Vec3 point, float partial) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null)
			return 0;
		float result = 0;
		for (int id : KNOWN.keySet()) {
			Entity entity = mc.f_91073_.m_6815_(id);
			if (entity == null || entity.getPersistentData().m_128451_("WindAction183") != WindMove.CATACLYSM.ordinal() + 1)
				continue;
			float age = (mc.f_91073_.m_46467_() - entity.getPersistentData().m_128454_("WindStart183") + partial) / 20f;
			result = Math.max(result, (float) Math.max(0, 1 - entity.m_20182_().m_82554_(point) / 64)
					* Math.min(1, age) * Math.min(1, Math.max(0, 9.5f - age)));
		}
		return result;
	}

	@SubscribeEvent
	public static void hud(RenderGuiEvent.Post event) {
	}
}
