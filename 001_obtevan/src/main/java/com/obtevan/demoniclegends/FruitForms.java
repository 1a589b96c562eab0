/*
 * Keeps a per-entity form state that overrides a player's hitbox, eye height and camera distance,
 * and keeps clients in step through FlameNetwork. On the server, update builds a State from the
 * form entity, skips states that have not changed, applies the state locally and sends it to the
 * player and to everyone tracking them. clear does the same with kind 0, which removes the entry.
 * The Size handler reads STATES to resize the entity, StartTracking resends the state to new
 * watchers, and encode/decode carry State as a packet.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.upgrade.NidhoggScaling;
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
     * Weak keys let an entry disappear once its entity is no longer referenced elsewhere. The
     * synchronized wrapper makes each single get, put or remove atomic.
     */
    private static final Map<Entity, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    public static State state(Entity entity) {
        return STATES.get(entity);
    }

    public static void apply(Player player, State state) {
        // A state carrying another player's UUID is ignored. Kind 0 removes the entry, so the
        // default size comes back.
        if (!player.m_20148_().equals(state.playerUUID)) return;
        if (state.kind == 0) STATES.remove(player); else STATES.put(player, state);
        // Recomputes the player's dimensions, which fires the Size event handled in size, so the
        // new state takes effect.
        player.m_6210_();
    }

    public static void update(ServerPlayer player, LivingEntity form) {
        EntityDimensions standing = form.m_6972_(Pose.STANDING);
        // kind 1 = Imu form, kind 2 = legend form
        int kind = form instanceof ImuEntity ? 1 : 2;
        // Only legend forms are scaled. Imu forms keep 1 here and use their own modelScale for eye
        // height.
        float scale = form instanceof LegendEntity legend ? NidhoggScaling.scale(legend) : 1;
        float eye = kind == 2 ? 35.0F * scale : 3.1F * ((ImuEntity) form).modelScale();
        // Imu camera distance grows with form height but never drops below 6: a 5-block form gives
        // 8.5, while a 3-block form gives 5.1, which is raised to 6. Legend forms use 38 times the
        // scale, so scale 1 gives 38.
        double camera = kind == 2 ? 38.0D * scale : Math.max(6.0D, standing.f_20378_ * 1.7D);
        State next = new State(player.m_19879_(), player.m_20148_(), kind, form.m_19879_(),
                standing.f_20377_, standing.f_20378_, eye, camera, FormSnapshot.capture(form));
        // Record equality compares every component, including the render tag, so an unchanged form
        // sends nothing.
        if (next.equals(state(player))) return;
        apply(player, next);
        // Reaches the player and every client already tracking them; clients that start watching
        // later get the state from track.
        FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), next);
    }

    public static void clear(ServerPlayer player) {
        // Kind 0 makes apply remove the entry on each side, so the size handler stops overriding
        // the player's size.
        State clear = new State(player.m_19879_(), player.m_20148_(), 0, -1, 0.6F, 1.8F, 1.62F, 4.0D);
        apply(player, clear);
        FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), clear);
    }

    /**
     * Lowest priority runs after other handlers, so this size is the one left on the event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void size(EntityEvent.Size event) {
        State held = state(event.getEntity());
        if (held == null) return;
        event.setNewSize(EntityDimensions.m_20395_(held.width, held.height));
        event.setNewEyeHeight(held.eye);
    }

    @SubscribeEvent
    public static void track(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        State held = state(event.getTarget());
        // Sends to the new watcher only, because update's broadcast reached only the clients that
        // were already tracking the target.
        if (held != null) FlameNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), held);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) FruitAbility.stop(player);
    }

    public record State(int playerId, UUID playerUUID, int kind, int rigId,
                        float width, float height, float eye, double camera,
                        CompoundTag render) {
        public State(int playerId, UUID playerUUID, int kind, int rigId,
                     float width, float height, float eye, double camera) {
            // States built without a snapshot carry an empty render tag, as clear's state does.
            this(playerId, playerUUID, kind, rigId, width, height, eye, camera, new CompoundTag());
        }

        public static void encode(State state, FriendlyByteBuf buf) {
            // The write order must match decode's read order exactly, or every following value
            // would be misread.
            buf.m_130130_(state.playerId); buf.m_130077_(state.playerUUID);
            buf.m_130130_(state.kind); buf.m_130130_(state.rigId);
            buf.writeFloat(state.width); buf.writeFloat(state.height);
            buf.writeFloat(state.eye); buf.writeDouble(state.camera);
            buf.m_130079_(state.render);
        }

        public static State decode(FriendlyByteBuf buf) {
            return new State(buf.m_130242_(), buf.m_130259_(), buf.m_130242_(), buf.m_130242_(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readDouble(),
                    buf.m_130260_());
        }
    }
}
