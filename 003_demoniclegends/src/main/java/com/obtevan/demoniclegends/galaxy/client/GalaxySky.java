/*
 * Holds the galaxy skies reported over the network and draws the nearest ones. accept turns each
 * state tag into a Sky keyed by owner and seed, or marks skies aborted; tick drops skies whose
 * phase, impact or abort window has run out. render makes phase-0 skies follow their owner, then
 * draws at most the two nearest within 128 blocks, the farther one first. Each drawn sky gets a
 * disk from GalaxyDisk, which is flushed at once, and backdrop quads from its GalaxyScene, spread
 * over nine texture render types and flushed together at the end.
 */
package com.obtevan.demoniclegends.galaxy.client;

import com.obtevan.demoniclegends.galaxy.GalaxyBurst;
import com.obtevan.demoniclegends.galaxy.GalaxyDisk;
import com.obtevan.demoniclegends.galaxy.GalaxyMotion;
import com.obtevan.demoniclegends.galaxy.GalaxyNetwork;
import com.obtevan.demoniclegends.galaxy.GalaxyScene;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

final class GalaxySky {

	/**
	 * Equality uses both fields, so a new seed from the same owner opens a separate sky.
	 */
	private record Key(UUID owner, long seed) {
	}

	private static final class Sky {

		final Key key;
		final GalaxyScene scene;

		int phase;
		int id;
		long received;
		/**
		 * -1 marks impact and aborted as not yet set.
		 */
		long impact = -1L;
		long aborted = -1L;
		float power;
		float yaw;
		double minimumY;
		Vec3 position;

		/**
		 * The scene seed XORs both UUID halves with the key's seed, so a sky that is evicted and
		 * created again gets the same scene seed.
		 */
		Sky(Key key) {
			this.key = key;
			this.scene = new GalaxyScene(
					key.owner.getMostSignificantBits() ^ key.owner.getLeastSignificantBits() ^ key.seed);
		}

		Vec3 center() {
			return this.position;
		}

		/**
		 * Only phase 0 moves, and the UUID check ignores an entity id that now belongs to a
		 * different entity. Each axis is interpolated between its f_1985x field and current value:
		 * 10 and 12 with partialTicks 0.25 give 10.5.
		 */
		void follow(float partialTicks) {
			if (this.phase != 0)
				return;

			Entity tracked = Minecraft.m_91087_().f_91073_.m_6815_(this.id);
			if (tracked == null || !tracked.m_20148_().equals(this.key.owner))
				return;

			double x = tracked.f_19854_ + (tracked.m_20185_() - tracked.f_19854_) * partialTicks;
			double y = tracked.f_19855_ + (tracked.m_20186_() - tracked.f_19855_) * partialTicks;
			double z = tracked.f_19856_ + (tracked.m_20189_() - tracked.f_19856_) * partialTicks;
			double[] backdrop = GalaxyMotion.backdrop(x, y, z, tracked.m_20206_(), this.yaw, this.minimumY);
			this.position = new Vec3(backdrop[0], backdrop[1], backdrop[2]);
		}

		/**
		 * An abort wins over an impact and fades linearly to zero over 8 ticks: aborted at 100,
		 * the value at 104 with partialTicks 0 is 0.5. With neither set, fade is 1.
		 */
		float fade(long gameTime, float partialTicks) {
			if (this.aborted >= 0L)
				return GalaxyScene.clamp(1.0F - (gameTime - this.aborted + partialTicks) / 8.0F, 0.0F, 1.0F);

			return this.impact < 0L ? 1.0F : GalaxyBurst.fade(gameTime - this.impact + partialTicks);
		}

		/**
		 * Any one window ends the sky: 22 ticks since the last state in phase 0, 100 in phase 1,
		 * 52 after impact, or 8 after an abort, when the abort fade has just reached zero.
		 */
		boolean expired(long gameTime) {
			return this.phase == 0 && gameTime - this.received > 22L
					|| this.phase == 1 && gameTime - this.received > 100L
					|| this.impact >= 0L && gameTime - this.impact > 52L
					|| this.aborted >= 0L && gameTime - this.aborted > 8L;
		}
	}

	/**
	 * The first key is the earliest inserted, which accept evicts once 24 skies exist.
	 */
	private static final Map<Key, Sky> SKIES = new LinkedHashMap<>();
	/**
	 * Nine render types, one per scene texture. GalaxyScene.TEXTURES needs at least nine entries,
	 * and the backdrop's part index must stay below nine.
	 */
	private static final net.minecraft.client.renderer.RenderType[] TYPES = new net.minecraft.client.renderer.RenderType[9];
	private static final net.minecraft.client.renderer.RenderType DISK = GalaxyRenderType
			.smooth(new ResourceLocation("demoniclegends", "textures/galaxy/solid.png"));

	static {
		for (int i = 0; i < TYPES.length; i++)
			TYPES[i] = GalaxyRenderType
					.smooth(new ResourceLocation("demoniclegends", "textures/galaxy/" + GalaxyScene.TEXTURES[i] + ".png"));
	}

	private GalaxySky() {
	}

	/**
	 * Phase -1 aborts the state owner's phase-0 skies, and phase -2 aborts skies that match the
	 * tag's seed and ownerUUID. A phase above 2, a non-finite coordinate or yaw, or a UUID that
	 * cannot be parsed drops the whole message.
	 */
	static void accept(GalaxyNetwork.State state, long receivedGameTime) {
		CompoundTag tag = state.data();
		int phase = tag.m_128451_("phase");
		if (phase < 0) {
			for (Sky sky : SKIES.values()) {
				if (phase == -1 && sky.phase == 0 && sky.key.owner.equals(state.uuid())
						|| phase == -2 && sky.key.seed == tag.m_128454_("seed")
								&& sky.key.owner.toString().equals(tag.m_128461_("ownerUUID")))
					sky.aborted = receivedGameTime;
			}
			return;
		}
		if (phase > 2)
			return;

		for (String axis : new String[] { "skyX", "skyY", "skyZ", "skyMinimumY" })
			if (!Double.isFinite(tag.m_128459_(axis)))
				return;

		if (!Float.isFinite(tag.m_128457_("skyYaw")))
			return;

		UUID owner;
		try {
			owner = UUID.fromString(tag.m_128461_("ownerUUID"));
		} catch (IllegalArgumentException ignored) {
			return;
		}

		Key key = new Key(owner, tag.m_128454_("seed"));
		Sky sky = SKIES.get(key);
		if (sky == null) {
			if (SKIES.size() >= 24)
				SKIES.remove(SKIES.keySet().iterator().next());
			sky = new Sky(key);
			SKIES.put(key, sky);
		}

		// A fresh state clears any abort. impact is set only in phase 2 and is never cleared.
		sky.phase = phase;
		sky.aborted = -1L;
		sky.id = tag.m_128451_("ownerId");
		sky.received = receivedGameTime;
		sky.power = GalaxyScene.clamp(tag.m_128457_("power"), 0.0F, 5.0F);
		sky.yaw = tag.m_128457_("skyYaw");
		sky.minimumY = tag.m_128459_("skyMinimumY");
		sky.position = new Vec3(tag.m_128459_("skyX"), tag.m_128459_("skyY"), tag.m_128459_("skyZ"));
		if (phase == 2)
			sky.impact = tag.m_128454_("start");
	}

	static void tick(long gameTime) {
		SKIES.values().removeIf(sky -> sky.expired(gameTime));
	}

	static void clear() {
		SKIES.clear();
	}

	/**
	 * follow runs before the distance test so each center is current; the 128-block limit is
	 * compared squared, against 16384.
	 */
	static void render(RenderLevelStageEvent event) {
		Minecraft minecraft = Minecraft.m_91087_();
		long gameTime = minecraft.f_91073_.m_46467_();
		float partialTicks = event.getPartialTick();
		Vec3 camera = event.getCamera().m_90583_();

		List<Sky> skies = new ArrayList<>();
		for (Sky sky : SKIES.values()) {
			sky.follow(partialTicks);
			if (sky.center().m_82557_(camera) <= 128.0D * 128.0D)
				skies.add(sky);
		}
		skies.sort(Comparator.comparingDouble(sky -> sky.center().m_82557_(camera)));

		PoseStack pose = event.getPoseStack();
		MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
		boolean[] used = new boolean[TYPES.length];

		// Counting down from min(2, size) - 1 draws the farther of the two skies first and the
		// nearest last.
		for (int draw = Math.min(2, skies.size()) - 1; draw >= 0; draw--) {
			Sky sky = skies.get(draw);
			Vec3 center = sky.center();
			Vec3 local = center.m_82546_(camera);

			pose.m_85836_();
			pose.m_85837_(local.f_82479_, local.f_82480_, local.f_82481_);
			pose.m_252781_(event.getCamera().m_253121_());
			Matrix4f matrix = pose.m_85850_().m_252922_();

			// Subtracting the seed from game time gives the age that drives both emitters.
			long age = gameTime - sky.key.seed;
			float fade = sky.fade(gameTime, partialTicks);
			float power = sky.power;
			VertexConsumer burstBuffer = buffers.m_6299_(DISK);
			// Shine is clamped to 0..1 before scaling, so a shine of 1.4 gives alpha 255.
			GalaxyDisk.emit(age + partialTicks, power, fade, (x, y, z, shine, red, green, blue) -> burstBuffer
					.m_252986_(matrix, x, y, z).m_6122_(red, green, blue,
							(int) (255.0F * GalaxyScene.clamp(shine, 0.0F, 1.0F)))
					.m_7421_(0.5F, 0.5F).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
					.m_5601_(0.0F, 0.0F, 1.0F).m_5752_());
			// The disk batch ends here, before this sky's backdrop quads are added.
			buffers.m_109912_(DISK);

			// Only the nearest sky, and only within 64 blocks, gets 64 in place of 24.
			boolean nearby = draw <= 0 && !(center.m_82557_(camera) > 64.0D * 64.0D);
			sky.scene.emitBackdrop(age + partialTicks, power, fade,
					nearby ? 64 : 24,
					(part, x, y, z, u, v, size, alpha, red, green, blue) -> {
						// used records which texture types received quads, so the closing loop
						// flushes only those.
						used[part] = true;
						VertexConsumer buffer = buffers.m_6299_(TYPES[part]);
						GalaxyClient.quad(buffer, matrix, x, y, z, u, v, size, alpha, red, green, blue);
					});

			pose.m_85849_();
		}

		for (int i = 0; i < TYPES.length; i++)
			if (used[i])
				buffers.m_109912_(TYPES[i]);
	}
}
