/*
 * Records where a charging entity's main-hand fist is in world space, measured while the entity
 * renders, and hands that point back through recent and charge. For GeckoLib entities, pre turns
 * on matrix tracking for the itemMainHand bone and post reads the bone's world position. For
 * players, beginHumanoid, captureHumanoid and endHumanoid keep a stack of base matrices and
 * measure the arm part against them. beginWorld and finishWorld bracket each rendered world pass:
 * points are captured only while inWorld is set, and finishWorld puts back every bone's tracking
 * flag. Captured points pass through remember into SOCKETS, which outlives the pass and loses
 * entries to clear, to ageing past 20 ticks or to eviction at 24 entries.
 */
package com.obtevan.demoniclegends.galaxy.client;

import com.obtevan.demoniclegends.galaxy.GalaxyMotion;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.event.GeoRenderEvent;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)

public final class GalaxyHand {

	/**
	 * A captured fist point with two stamps: the game time it was stored at, used for ageing, and
	 * the frame counter value, which lets charge tell whether the point came from the current
	 * pass.
	 */
	private record Socket(net.minecraft.world.phys.Vec3 position, long tick, long frame) {
	}

	/**
	 * The hand bone being tracked and its tracking flag from before pre switched it on, so the
	 * flag can be put back.
	 */
	private record Tracked(GeoBone bone, boolean previous) {
	}

	/**
	 * A copy of the pose matrix taken when the entity's humanoid render began; captureHumanoid
	 * measures the arm against it.
	 */
	private record Humanoid(Entity entity, Matrix4f base) {
	}

	/**
	 * Insertion order makes the first key the earliest inserted one, which remember evicts at 24
	 * entries; re-putting an existing key keeps its place.
	 */
	private static final Map<UUID, Socket> SOCKETS = new LinkedHashMap<>();
	/**
	 * Keyed by entity reference rather than equals.
	 */
	private static final Map<Entity, Tracked> TRACKING = new IdentityHashMap<>();
	private static final Deque<Humanoid> HUMANOIDS = new ArrayDeque<>();
	private static boolean inWorld;
	private static long frame;

	/**
	 * Calling finishWorld first undoes any pass that was never finished, so no bone stays in
	 * tracking mode; frame then advances by one per pass.
	 */
	public static void beginWorld() {
		finishWorld();

		inWorld = true;
		frame++;
	}

	public static void finishWorld() {
		inWorld = false;

		for (var t : TRACKING.values())
			t.bone.setTrackingMatrices(t.previous);

		TRACKING.clear();
		HUMANOIDS.clear();
	}

	public static void clear() {
		finishWorld();
		SOCKETS.clear();
	}

	/**
	 * Drops points with a non-finite axis and points too far from m_20182_. The limit is max(4, 2
	 * × m_20206_) squared, so with m_20206_ at 1.8 the bound is 4 and any squared distance above
	 * 16 is ignored.
	 */
	private static void remember(Entity entity, net.minecraft.world.phys.Vec3 fist) {
		if (!Double.isFinite(fist.f_82479_) || !Double.isFinite(fist.f_82480_) || !Double.isFinite(fist.f_82481_))
			return;

		double maxGap = Math.pow(Math.max(4.0F, entity.m_20206_() * 2.0F), 2.0D);
		if (fist.m_82557_(entity.m_20182_()) > maxGap)
			return;

		long gameTime = entity.m_9236_().m_46467_();
		// Stale entries are pruned first, so the size check below counts only points from the last
		// 20 ticks.
		SOCKETS.values().removeIf(socket -> gameTime - socket.tick > 20L);

		if (!SOCKETS.containsKey(entity.m_20148_()) && SOCKETS.size() >= 24)
			SOCKETS.remove(SOCKETS.keySet().iterator().next());

		SOCKETS.put(entity.m_20148_(), new Socket(fist, gameTime, frame));
	}

	/**
	 * Returns null when there is no client level, no socket, or a socket more than 5 ticks old: a
	 * point stored at 100 is returned through 105 and gives null at 106.
	 */
	public static net.minecraft.world.phys.Vec3 recent(UUID owner) {
		var level = net.minecraft.client.Minecraft.m_91087_().f_91073_;
		Socket socket = SOCKETS.get(owner);
		return level == null || socket == null || level.m_46467_() - socket.tick > 5L ? null : socket.position;
	}

	/**
	 * A point captured in the current pass wins. Otherwise a point is estimated from the
	 * interpolated position, raised by 0.68 × m_20206_, pushed sideways by max(0.28, 0.46 ×
	 * m_20205_) and moved 0.14 along m_20154_. With m_20205_ at 0.6 the side offset is 0.276,
	 * which is raised to 0.28.
	 */
	public static net.minecraft.world.phys.Vec3 charge(Entity entity, float partialTicks) {
		Socket socket = SOCKETS.get(entity.m_20148_());
		if (socket != null && socket.frame == frame)
			return socket.position;

		double r = Math.toRadians(entity.m_146908_());
		net.minecraft.world.phys.Vec3 right = new net.minecraft.world.phys.Vec3(-Math.cos(r), 0.0D, -Math.sin(r));
		net.minecraft.world.phys.Vec3 fwd = entity.m_20154_();
		return entity.m_20318_(partialTicks).m_82520_(0.0D, entity.m_20206_() * 0.68D, 0.0D)
				.m_82549_(right.m_82490_(Math.max(0.28D, entity.m_20205_() * 0.46D))).m_82549_(fwd.m_82490_(0.14D));
	}

	/**
	 * LOWEST priority lets higher-priority Pre listeners act first. If the entity already had an
	 * entry, that bone's flag is restored before the entry is replaced.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void pre(GeoRenderEvent.Entity.Pre event) {
		Entity entity = event.getEntity();
		if (!inWorld || !GalaxyClient.charging(entity))
			return;

		GeoBone hand = event.getModel().getBone("itemMainHand").orElse(null);
		if (hand == null)
			return;

		Tracked old = TRACKING.put(entity, new Tracked(hand, hand.isTrackingMatrices()));
		if (old != null)
			old.bone.setTrackingMatrices(old.previous);

		hand.setTrackingMatrices(true);
	}

	@SubscribeEvent
	public static void post(GeoRenderEvent.Entity.Post event) {
		Entity entity = event.getEntity();
		// Removing the entry pairs each pre with at most one post. The bone position is shifted by
		// the gap between the interpolated position and m_20182_, and finally restores the flag
		// even if remember throws.
		Tracked tracked = TRACKING.remove(entity);
		if (tracked == null)
			return;

		try {
			Vector3d p = tracked.bone.getWorldPosition();
			net.minecraft.world.phys.Vec3 fist = entity.m_20318_(event.getPartialTick()).m_82546_(entity.m_20182_());
			remember(entity, new net.minecraft.world.phys.Vec3(p.x, p.y, p.z).m_82549_(fist));
		} finally {
			tracked.bone.setTrackingMatrices(tracked.previous);
		}
	}

	public static void beginHumanoid(LivingEntity entity, PoseStack pose) {
		if (!inWorld || !(entity instanceof Player) || !GalaxyClient.charging(entity))
			return;

		// A nested call for the entity already on top reuses that entry's base, so the outer base
		// is kept. The matrix is copied so that later pose changes cannot alter it.
		Matrix4f base = HUMANOIDS.isEmpty() || HUMANOIDS.peek().entity != entity ? pose.m_85850_().m_252922_()
				: HUMANOIDS.peek().base;

		HUMANOIDS.push(new Humanoid(entity, new Matrix4f(base)));
	}

	public static void endHumanoid(LivingEntity entity) {
		// Pops only when the top belongs to this entity, so an end without a matching begin leaves
		// the stack as it is.
		if (!HUMANOIDS.isEmpty() && HUMANOIDS.peek().entity == entity)
			HUMANOIDS.pop();
	}

	public static void captureHumanoid(LivingEntity entity, EntityModel<?> model, PoseStack pose, float partialTick) {
		if (!inWorld || HUMANOIDS.isEmpty() || HUMANOIDS.peek().entity != entity)
			return;

		if (!(model instanceof HumanoidModel<?> humanoid))
			return;

		// The push, and the pop in finally, keep the f_102811_ part transform out of the caller's
		// pose, even when a step fails.
		pose.m_85836_();
		try {
			humanoid.f_102811_.m_104299_(pose);
			Vector4f p = GalaxyMotion.humanoidFist(HUMANOIDS.peek().base, pose.m_85850_().m_252922_());
			remember(entity, entity.m_20318_(partialTick).m_82520_(p.x, p.y, p.z));
		} finally {
			pose.m_85849_();
		}
	}

	private GalaxyHand() {
	}
}
