/*
 * Keeps per-player form state that overrides a player's size and eye height. On the server, update
 * picks one of three paths from the rig entity: a kind 11 casting state, a kind 1 or 2 sized
 * state, or a hand-off to ZoanForms. clear resets the player to kind 0. Each new state goes
 * through apply, which files it in STATES or CASTERS, and is then sent to the player and to
 * everyone tracking them. The size handler reads STATES, so apply calls m_6210_ after any change
 * that alters its answer.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.performance.FormSyncBudget;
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
     * Sized states, kinds other than 0 and 11, with weak entity keys so entries go away with the
     * entity; the size handler reads only this map.
     */
    private static final Map<Entity, State> STATES =
            Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Kind 11 casting states; after apply an entity sits in at most one of the two maps.
     */
    private static final Map<Entity, State> CASTERS =
            Collections.synchronizedMap(new WeakHashMap<>());

    public static State casting(Entity player) {
        return CASTERS.get(player);
    }

    public static State state(Entity player) {
        return STATES.get(player);
    }

    public static void apply(Player player, State state) {
        // A state whose UUID differs from the player's is dropped, so a packet aimed at another
        // entity changes nothing.
        if (!player.m_20148_().equals(state.playerUUID)) return;
        State previous = STATES.get(player);
        // A casting state drops the sized entry and runs m_6210_ only if one existed, so the size
        // handler stops overriding.
        if (state.kind == 11) {
            STATES.remove(player);
            CASTERS.put(player, state);
            if (previous != null) player.m_6210_();
            return;
        }
        CASTERS.remove(player);
        if (state.kind == 0) STATES.remove(player); else STATES.put(player, state);
        // Refresh when nothing was stored, when resetting, or when width, height or eye changed; a
        // change in camera or render alone keeps the current size.
        if (previous == null || state.kind == 0
                || previous.width != state.width || previous.height != state.height
                || previous.eye != state.eye) {
            player.m_6210_();
        }
    }

    public static void update(ServerPlayer player, LivingEntity rig) {
        if (rig instanceof ImuEntity && PlayerMorphs.humanImu(player)) {
            State state = new State(player.m_19879_(), player.m_20148_(), 11,
                    rig.m_19879_(), player.m_20205_(), player.m_20206_(), 1.62F, 4.0,
                    FormSnapshot.capture(rig));
            // Record equality includes the captured render tag, so a changed snapshot is resent
            // while an identical one is skipped.
            if (state.equals(CASTERS.get(player))) return;
            apply(player, state);
            FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), state);
            return;
        }
        if (!(rig instanceof ImuEntity)
                && !(rig instanceof LegendEntity legend && legend.profile() == Profile.NIDHOGG)) {
            ZoanForms.update(player, rig);
            return;
        }
        // FormSyncBudget can veto this resync, leaving the last sent state in place.
        if (!FormSyncBudget.update(player, rig)) return;
        EntityDimensions dimensions = rig.m_6972_(Pose.STANDING);
        int kind = rig instanceof ImuEntity ? 1 : 2;
        float nidhoggScale = rig instanceof LegendEntity legend ? NidhoggScaling.scale(legend) : 1.0F;
        // Example: a NIDHOGG legend scaled 2.0 gives eye 70 and camera 76; an ImuEntity of
        // standing height 3 gives 5.1, raised to camera 6.
        float eye = kind == 2 ? 35.0F * nidhoggScale : 3.1F * ((ImuEntity) rig).modelScale();
        State state = new State(player.m_19879_(), player.m_20148_(), kind, rig.m_19879_(),
                dimensions.f_20377_, dimensions.f_20378_, eye,
                kind == 2 ? 38.0 * nidhoggScale : Math.max(6.0, dimensions.f_20378_ * 1.7),
                FormSnapshot.capture(rig));
        if (state.equals(state(player))) return;
        apply(player, state);
        FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), state);
    }

    public static void clear(ServerPlayer player) {
        // Kind 0 makes apply clear both maps and refresh; the packet makes clients reset the same
        // way.
        State state = new State(player.m_19879_(), player.m_20148_(), 0, -1, 0.6F, 1.8F, 1.62F, 4.0);
        apply(player, state);
        FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), state);
    }

    /**
     * Lowest priority lets the stored state override other size handlers; casters are not in
     * STATES, so they keep their normal size.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void size(EntityEvent.Size event) {
        State state = state(event.getEntity());
        if (state == null) return;
        event.setNewSize(EntityDimensions.m_20395_(state.width, state.height));
        // A ViewEye188 value in the render tag replaces the stored eye height.
        event.setNewEyeHeight(state.render.m_128441_("ViewEye188") ? (float) state.render.m_128459_("ViewEye188") : state.eye);
    }

    @SubscribeEvent
    public static void track(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A newly tracking player gets the target's current state once, the sized state first and
        // the casting state otherwise.
        State state = state(event.getTarget());
        if (state == null) state = casting(event.getTarget());
        if (state != null) FlameNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), state);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            FruitAbility.stop(player);
        }
    }

    public record State(int playerId, UUID playerUUID, int kind, int rigId, float width, float height, float eye, double camera, CompoundTag render) {
        public State(int playerId, UUID playerUUID, int kind, int rigId, float width, float height, float eye, double camera) {
            this(playerId, playerUUID, kind, rigId, width, height, eye, camera, new CompoundTag());
        }
        /**
         * The write order must match decode, which reads in constructor argument order, evaluated
         * left to right.
         */
        public static void encode(State state, FriendlyByteBuf buffer) {
            buffer.m_130130_(state.playerId); buffer.m_130077_(state.playerUUID); buffer.m_130130_(state.kind);
            buffer.m_130130_(state.rigId);
            buffer.writeFloat(state.width); buffer.writeFloat(state.height); buffer.writeFloat(state.eye);
            buffer.writeDouble(state.camera); buffer.m_130079_(state.render);
        }
        public static State decode(FriendlyByteBuf buffer) {
            return new State(buffer.m_130242_(), buffer.m_130259_(), buffer.m_130242_(),
                    buffer.m_130242_(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(),
                    buffer.readDouble(), buffer.m_130260_());
        }
    }
}
