/*
 * Keeps each player's current fruit form on both sides and feeds it into size events. Servers
 * build a State from the rig the player controls, apply it locally and send it to the player and
 * everyone tracking them. Clients receive the same State and pass it to apply. Two weak maps hold
 * the state: STATES for forms that change size, CASTERS for casting without a size change. A
 * player is in at most one of them at a time.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.upgrade.NidhoggScaling;
import com.obtevan.demoniclegends.upgrade.ZoanForms;
import com.obtevan.neronaimu.ImuEntity;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class FruitForms {
	/**
	 * The render tag carries the rig's FormSnapshot capture.
	 */
	public record State(int playerId, UUID playerUUID, int kind, int rigId, float width, float height, float eye, double camera, CompoundTag render) {
		public State(int playerId, UUID playerUUID, int kind, int rigId, float width, float height, float eye, double camera) {
			this(playerId, playerUUID, kind, rigId, width, height, eye, camera, new CompoundTag());
		}

		/**
		 * Field order here must match the constructor argument order in decode, or every later
		 * field is read wrongly.
		 */
		public static void encode(State state, FriendlyByteBuf buffer) {
			buffer.m_130130_(state.playerId);
			buffer.m_130077_(state.playerUUID);
			buffer.m_130130_(state.kind);
			buffer.m_130130_(state.rigId);
			buffer.writeFloat(state.width);
			buffer.writeFloat(state.height);
			buffer.writeFloat(state.eye);
			buffer.writeDouble(state.camera);
			buffer.m_130079_(state.render);
		}

		public static State decode(FriendlyByteBuf buffer) {
			return new State(buffer.m_130242_(), buffer.m_130259_(), buffer.m_130242_(), buffer.m_130242_(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readDouble(), buffer.m_130260_());
		}
	}
	/**
	 * Weak keys drop an entry once its entity is no longer referenced elsewhere; the synchronized
	 * wrapper guards access from more than one thread.
	 */
	private static final Map<Entity, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());
	private static final Map<Entity, State> CASTERS = Collections.synchronizedMap(new WeakHashMap<>());
	public static State casting(Entity entity) {return CASTERS.get(entity);}
	public static State state(Entity entity) {return STATES.get(entity);}

	// Kinds: 0 clears the form, 1 is Imu, 2 is Nidhogg, 11 is casting without a size change.
	public static void apply(Player player, State state) {
		// A state whose UUID does not match the player is ignored, so a packet applied to the
		// wrong entity changes nothing.
		if (!player.m_20148_().equals(state.playerUUID())) return;
		State previous = STATES.get(player);
		if (state.kind() == 11) {
			STATES.remove(player);
			CASTERS.put(player, state);
			// Leaving a sized form for casting triggers a size refresh; with no STATES entry, the
			// size handler then leaves the default size in place.
			if (previous != null) player.m_6210_();
			return;
		}
		CASTERS.remove(player);
		if (state.kind() == 0) STATES.remove(player);
		else STATES.put(player, state);
		// Size is refreshed on a first form, on clearing, or when width, height or eye height
		// changes; a change to camera or render alone does not trigger it.
		if (previous == null || state.kind() == 0 || previous.width() != state.width() || previous.height() != state.height() || previous.eye() != state.eye()) player.m_6210_();
	}

	public static void update(ServerPlayer player, LivingEntity rig) {
		if (rig instanceof ImuEntity && PlayerMorphs.humanImu(player)) {
			State state = new State(player.m_19879_(), player.m_20148_(), 11, rig.m_19879_(), player.m_20205_(), player.m_20206_(), 1.62F, 4.0, FormSnapshot.capture(rig));
			// Records compare all fields including the render tag, so an unchanged rig sends
			// nothing.
			if (state.equals(CASTERS.get(player))) return;
			apply(player, state);
			FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), state);
			return;
		}
		// Rigs that are neither Imu nor a Nidhogg-profile LegendEntity are handed to ZoanForms
		// instead.
		if (!(rig instanceof ImuEntity) && (!(rig instanceof LegendEntity legend) || legend.profile() != Profile.NIDHOGG)) {
			ZoanForms.update(player, rig);
			return;
		}
		EntityDimensions dims = rig.m_6972_(Pose.STANDING);
		int kind = rig instanceof ImuEntity ? 1 : 2;
		float scale = rig instanceof LegendEntity legend ? NidhoggScaling.scale(legend) : 1F;
		float eye = kind == 2 ? 35F * scale : 3.1F * ((ImuEntity) rig).modelScale();
		// Nidhogg at scale 0.5 gets eye 17.5 and camera 19. An Imu rig 5 tall gets camera 8.5, but
		// one 3 tall gets 6, since 3 × 1.7 = 5.1 falls below the minimum.
		State state = new State(player.m_19879_(), player.m_20148_(), kind, rig.m_19879_(), dims.f_20377_, dims.f_20378_, eye, kind == 2 ? 38D * scale : Math.max(6D, dims.f_20378_ * 1.7D), FormSnapshot.capture(rig));
		if (state.equals(state(player))) return;
		apply(player, state);
		FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), state);
	}

	public static void clear(ServerPlayer player) {
		// The width, height and eye values travel with the packet, but kind 0 removes the entry,
		// so normal sizing takes over.
		State state = new State(player.m_19879_(), player.m_20148_(), 0, -1, 0.6F, 1.8F, 1.62F, 4.0);
		apply(player, state);
		FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), state);
	}

	/**
	 * Lowest priority lets this handler run after the others, so its size wins.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void size(EntityEvent.Size event) {
		State state = state(event.getEntity());
		if (state == null) return;
		event.setNewSize(EntityDimensions.m_20395_(state.width(), state.height()));
		event.setNewEyeHeight(state.eye());
	}

	@SubscribeEvent
	public static void track(PlayerEvent.StartTracking event) {
		if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) return;
		State state = state(event.getTarget());
		// A casting state is sent when there is no sized form, so a new observer sees either kind.
		if (state == null) state = casting(event.getTarget());
		if (state != null) FlameNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer), state);
	}

	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) FruitAbility.stop(player);
	}
}
